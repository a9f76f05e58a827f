/*
 * Marks the next capture as pasp2.jpg of type "driver" and opens the standard camera. The result
 * is saved under d<driver_id>, uploaded to drivers/<driver_id>/, and shown in photo_p2.
 */
package elletra.taxidriver.viewer;

import android.view.View;

import elletra.taxidriver.main.VarApplication;

class Passport2ClickListener implements View.OnClickListener {
    final ActivityProfile activity;
    Passport2ClickListener(ActivityProfile activity) { this.activity = activity; }
    public void onClick(View v) {
        VarApplication.ds_main_settings.saveStr("photo_name", "pasp2.jpg");
        VarApplication.ds_main_settings.saveStr("photo_type", "driver");
        activity.startImageCapture();
    }
}
