package com.torrodor.camera;

/**
 * State changes of the live upload, reported by CameraView.
 */
public interface LiveStateListener {
    void onStart();

    void onNetworkOutage(String message);

    void onReStarting();

    void onNetworkInstability(String message);

    void onReStart();
}
