package com.torrodor.camera.animation;

/**
 * Start, cancel and end of a screen animation.
 */
public interface AnimationListener {
    void onAnimationStart();

    void onAnimationCancel();

    void onAnimationEnd();
}
