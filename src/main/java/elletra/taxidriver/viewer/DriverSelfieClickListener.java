/*
 * Marks the next capture as photo.jpg of type "driver" but opens the selfie camera. The result
 * shares the request code, so it is saved, uploaded and shown in photo_driver like the other
 * driver photos.
 */
package elletra.taxidriver.viewer;

import android.view.View;

import elletra.taxidriver.main.VarApplication;

class DriverSelfieClickListener implements View.OnClickListener {
    final ActivityProfile activity;
    DriverSelfieClickListener(ActivityProfile activity) { this.activity = activity; }
    public void onClick(View v) {
        VarApplication.ds_main_settings.saveStr("photo_name", "photo.jpg");
        VarApplication.ds_main_settings.saveStr("photo_type", "driver");
        activity.startImageCaptureSelfie();
    }
}
