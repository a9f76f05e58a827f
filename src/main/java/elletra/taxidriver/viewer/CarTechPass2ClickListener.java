/*
 * Marks the next capture as tpass2.jpg of type "car" and opens the standard camera. The result is
 * saved under c<car_id>, uploaded to cars/<car_id>/, and shown in photo_tp2.
 */
package elletra.taxidriver.viewer;

import android.view.View;

import elletra.taxidriver.main.VarApplication;

class CarTechPass2ClickListener implements View.OnClickListener {
    final ActivityProfile activity;
    CarTechPass2ClickListener(ActivityProfile activity) { this.activity = activity; }
    public void onClick(View v) {
        VarApplication.ds_main_settings.saveStr("photo_name", "tpass2.jpg");
        VarApplication.ds_main_settings.saveStr("photo_type", "car");
        activity.startImageCapture();
    }
}
