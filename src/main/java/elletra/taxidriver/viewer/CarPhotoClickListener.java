/*
 * Marks the next capture as the car photo auto.jpg of type "car" and opens the standard camera.
 * The result is saved under c<car_id>, uploaded to cars/<car_id>/, and shown in photo_car.
 */
package elletra.taxidriver.viewer;

import android.view.View;

import elletra.taxidriver.main.VarApplication;

class CarPhotoClickListener implements View.OnClickListener {
    final ActivityProfile activity;
    CarPhotoClickListener(ActivityProfile activity) { this.activity = activity; }
    public void onClick(View v) {
        VarApplication.ds_main_settings.saveStr("photo_name", "auto.jpg");
        VarApplication.ds_main_settings.saveStr("photo_type", "car");
        activity.startImageCapture();
    }
}
