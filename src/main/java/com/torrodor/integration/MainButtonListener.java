/*
 * Central click handler for the main screen, dispatching on view id. Capture, gallery, settings
 * and timer act directly. Any other id first clears the tracking view and overlay, stops capture
 * unless a burst is running, and resets CameraHelper before its own action. Capture, timer,
 * tracking and info also log events with the device type.
 */
package com.torrodor.integration;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.torrodor.camare.CameraHelper;
import com.torrodor.common.EventLogger;
import com.torrodor.common.FeatureFlags;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.util.ConfigReader;
import com.galnovio.wonderfie.util.SystemUtils;

final class MainButtonListener implements View.OnClickListener {
    final Main activity;

    MainButtonListener(Main main) {
        this.activity = main;
    }

    @Override
    public final void onClick(View v) {
        // front becomes the camera flag for the event log. It stays true only when getCameraId() is 1.
        boolean front = true;
        // Menus are hidden first for every button, including clicks that end up doing nothing.
        this.activity.hideMenus();
        int id = v.getId();
        if (id == R.id.capture_button) {
            Main.takePicture(this.activity);
            int deviceType = this.activity.deviceView.getDeviceType();
            if (this.activity.cameraController.getCameraId() != 1) {
                front = false;
            }
            EventLogger.logCapture(deviceType, front);
        } else if (id == R.id.gallery_button) {
            Main.openNewest(this.activity);
        } else if (id == R.id.settings_button) {
            Main.openSettings(this.activity);
        } else if (id == R.id.settings_menu_item) {
            Main.openSettings(this.activity);
        } else if (id == R.id.timer_button) {
            // The timer value is fixed at 10 here; the log uses the same front-camera test as
            // capture.
            Main.startTimer(this.activity, 10);
            int deviceType = this.activity.deviceView.getDeviceType();
            if (this.activity.cameraController.getCameraId() != 1) {
                front = false;
            }
            EventLogger.logTimer(deviceType, front);
        } else {
            // Every id not matched above runs this cleanup, even one that matches none of the
            // branches below, so an unknown button still clears the views and stops capture.
            this.activity.trackingView.removeAllViews();
            this.activity.clearOverlay();
            // A running burst is left to toggleBurst, which stops it.
            if (id != R.id.burst_button || this.activity.burstTotal == 0) {
                this.activity.stopCapture();
            }
            CameraHelper.getInstance().reset();
            if (id == R.id.tracking_button) {
                Main.toggleTracking(this.activity);
                // The toggle is read after toggleTracking runs, so the current mode is re-applied
                // only if that call leaves it selected.
                if (this.activity.trackingToggle.isSelected()) {
                    Main.sendMode(this.activity, this.activity.currentMode);
                }
                // The logged state is read after the toggle, so it records the new selection.
                EventLogger.logTracking(this.activity.deviceView.getDeviceType(), this.activity.trackingToggle.isSelected());
            } else if (id == R.id.panorama_button) {
                Main.startPanorama(this.activity);
            } else if (id == R.id.video_button) {
                Main.toggleRecording(this.activity);
            } else if (id == R.id.burst_button) {
                Main.toggleBurst(this.activity);
            } else if (id == R.id.zoom_button) {
                Main.nextZoom(this.activity);
            } else if (id == R.id.live_button) {
                Main.showLivePicker(this.activity);
                this.activity.overlayPanel.close();
            } else if (id == R.id.other_app_button) {
                Main main = this.activity;
                // All four values come from the OtherApp config section; with no package
                // configured the button does nothing.
                String pkg = ConfigReader.getInstance().getString("OtherApp", "AppPackage");
                String url = ConfigReader.getInstance().getString("OtherApp", "AppUrl");
                String schemas = ConfigReader.getInstance().getString("OtherApp", "AppScheme");
                String aty = ConfigReader.getInstance().getString("OtherApp", "Activity");
                if (!TextUtils.isEmpty(pkg)) {
                    Intent intent = new Intent();
                    // If the package is installed, an explicit component is launched unless a
                    // scheme is set, in which case the scheme is opened as a VIEW URI; if not
                    // installed, the configured URL is opened. Example: an installed package with
                    // an empty scheme starts the configured Activity of that package.
                    if (SystemUtils.isAppInstalled(main, pkg)) {
                        if (TextUtils.isEmpty(schemas)) {
                            intent.setPackage(pkg);
                            intent.setClassName(pkg, aty);
                        } else {
                            Uri uri = Uri.parse(schemas);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(uri);
                        }
                    } else {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                    }
                    // Launch failures, such as no activity resolving the intent, are caught and
                    // printed so the click does not crash the screen.
                    try {
                        main.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (id == R.id.feature_toggle) {
                // With the toggle flag off, the click is ignored, though the shared cleanup above
                // has already run.
                if (FeatureFlags.isToggleEnabled()) {
                    this.activity.featureToggle.setSelected(!this.activity.featureToggle.isSelected());
                    this.activity.overlayPanel.refresh();
                    this.activity.showPanelContent();
                    Main.toggleSelected(this.activity.indicator);
                }
            } else if (id == R.id.info_button) {
                Main.showDeviceInfo(this.activity);
                EventLogger.logInfo(this.activity.deviceView.getDeviceType());
            } else if (id == R.id.about_button) {
                Main.showAbout(this.activity);
            }
        }
    }
}
