/*
 * Starts the add-car request on an AsyncTaskAddCar, switches the profile to panel 2, and shows a
 * progress dialog that cannot be cancelled. The dialog is stored on the activity so ABR_AddCar or
 * onDestroy can dismiss it.
 */
package elletra.taxidriver.viewer;

import android.app.ProgressDialog;
import android.view.View;

import elletra.taxidriver.R;
import elletra.taxidriver.api.AsyncTaskAddCar;

class AddCarClickListener implements View.OnClickListener {
    final ActivityProfile activity;
    AddCarClickListener(ActivityProfile activity) { this.activity = activity; }
    public void onClick(View v){
        // Any dialog still showing is dismissed first, because the field is overwritten below and
        // the old dialog would otherwise stay on screen.
        if (activity.progressDialog!=null && activity.progressDialog.isShowing()) {activity.progressDialog.dismiss();}

        String msg_loading = activity.getString( R.string.create_car );
        new AsyncTaskAddCar().execute();
        activity.goto_step(2);

        activity.progressDialog = ProgressDialog.show(activity,
                null,            // заголовок
                msg_loading   // сообщение
        );
        activity.progressDialog.setCanceledOnTouchOutside(false);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }
}
