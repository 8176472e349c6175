/*
 * Reacts to camera controller events for the main screen by updating the tracking UI and showing
 * banners. onCaptureDone stops capture and reports the code unless it is 700. onModeChanged resets
 * controller state, reveals the tracking view for any mode but 600 and records the mode. It then
 * either starts tracking or shows a banner chosen by mode, with a bracketed resume label in front
 * when resumeMode is not -1.
 */
package com.torrodor.integration;

import com.torrodor.camare.CameraHelper;
import com.torrodor.camera.CameraController;
import com.torrodor.ui.R;

/**
 * Camera controller callbacks for the main screen. Titles are shown as a title string, a subtitle
 * string and a drawable passed to Main.showBanner.
 */
final class CameraEventListener implements CameraController.CameraListener {
    final Main activity;

    CameraEventListener(Main main) {
        this.activity = main;
    }

    @Override
    public final void showManualModeTitle() {
        Main.showBanner(this.activity, this.activity.getString(R.string.Manual_Mode), this.activity.getString(R.string.Exit_manual_mode_by_taking_picture), R.drawable.allproj_menu_03_hover_selfie);
    }

    @Override
    public final void onCaptureDone(int errorCode) {
        // An errorCode of 700 is ignored entirely: capture keeps running and nothing is shown.
        if (errorCode != 700) {
            this.activity.stopCapture();
            Main.showModeOrError(this.activity, errorCode, false);
        }
    }

    @Override
    public final void onModeChanged(int mode, int resumeMode) {
        // cameraController may be null here, so the reset is guarded; the rest of the method does
        // not depend on it.
        if (this.activity.cameraController != null) {
            this.activity.cameraController.resetState();
        }
        if (mode != 600) {
            // 8 and 0 are View.GONE and View.VISIBLE; the view is only revealed, selected and
            // tagged when it was hidden, so an already visible view keeps its current tag.
            if (this.activity.trackingView.getVisibility() == 8) {
                this.activity.trackingView.setVisibility(0);
                this.activity.showTrackingView();
                this.activity.trackingToggle.setSelected(true);
                this.activity.trackingView.setTag("FaceTracking");
            }
            // showModeOrError gets true for mode changes here and false for capture errors in
            // onCaptureDone.
            Main.showModeOrError(this.activity, mode, true);
            this.activity.currentMode = mode;
        }
        // Mode 600 never starts tracking. For any other mode with tracking inactive, tracking is
        // started and no banner is shown, so the switches below only run when tracking was already
        // active or the mode is 600. Example: mode 501 with tracking off calls startTracking and
        // returns; with tracking on and resumeMode -1 it shows the single-face banner.
        if (!this.activity.isTrackingActive() && mode != 600) {
            this.activity.startTracking();
        } else if (resumeMode == -1) {
            switch (mode) {
                case 501:
                    Main.showBanner(this.activity, this.activity.getString(R.string.Single_Mode), this.activity.getString(R.string.Auto_tracking_single_face), R.drawable.gw_face_tracking_single);
                    return;
                case 502:
                    Main.showBanner(this.activity, this.activity.getString(R.string.Couple_Mode), this.activity.getString(R.string.Auto_tracking_couple_face), R.drawable.gw_face_tracking_double);
                    return;
                case 503:
                    Main.showBanner(this.activity, this.activity.getString(R.string.Auto_Mode), this.activity.getString(R.string.Auto_tracking_multiple_face), R.drawable.gw_face_tracking_multi);
                    return;
                case 504:
                    // Mode 504 shows its banner only while CameraHelper reports it is not running;
                    // otherwise the change is silent.
                    if (!CameraHelper.getInstance().isRunning()) {
                        Main.showBanner(this.activity, this.activity.getString(R.string.Tracking_Mode), this.activity.getString(R.string.Tracking_single_face_only), R.drawable.gw_face_tracking_no_take);
                        return;
                    }
                    return;
                case 600:
                    Main.showBanner(this.activity, this.activity.getString(R.string.IR_Mode), this.activity.getString(R.string.Auto_tracking_remotes_IR), R.drawable.gw_face_tracking_ir);
                    return;
                default:
                    return;
            }
        } else {
            // Any resumeMode other than -1 lands here; titles are built as the Resume string in
            // parentheses followed directly by the mode title, with no space between them.
            switch (mode) {
                case 501:
                    Main.showBanner(this.activity, "(" + this.activity.getString(R.string.Resume) + ")" + this.activity.getString(R.string.Single_Mode), this.activity.getString(R.string.Auto_tracking_single_face), R.drawable.gw_face_tracking_single);
                    return;
                case 502:
                    Main.showBanner(this.activity, "(" + this.activity.getString(R.string.Resume) + ")" + this.activity.getString(R.string.Couple_Mode), this.activity.getString(R.string.Auto_tracking_couple_face), R.drawable.gw_face_tracking_double);
                    return;
                case 503:
                    Main.showBanner(this.activity, "(" + this.activity.getString(R.string.Resume) + ")" + this.activity.getString(R.string.Auto_Mode), this.activity.getString(R.string.Auto_tracking_multiple_face), R.drawable.gw_face_tracking_multi);
                    return;
                case 504:
                    Main.showBanner(this.activity, "(" + this.activity.getString(R.string.Resume) + ")" + this.activity.getString(R.string.Tracking_Mode), this.activity.getString(R.string.Tracking_single_face_only), R.drawable.gw_face_tracking_no_take);
                    return;
                case 600:
                    Main.showBanner(this.activity, "(" + this.activity.getString(R.string.Resume) + ")" + this.activity.getString(R.string.IR_Mode), this.activity.getString(R.string.Auto_tracking_remotes_IR), R.drawable.gw_face_tracking_ir);
                    return;
                default:
                    return;
            }
        }
    }
}
