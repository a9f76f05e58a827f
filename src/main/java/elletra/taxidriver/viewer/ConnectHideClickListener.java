/*
 * Hides the connect button and stores manual_connect as "0". Picking a car in ActivityProfile's
 * list makes the button visible again.
 */
package elletra.taxidriver.viewer;

import android.view.View;

import elletra.taxidriver.R;
import elletra.taxidriver.main.VarApplication;

class ConnectHideClickListener implements View.OnClickListener {
    final ActivityProfile activity;
    ConnectHideClickListener(ActivityProfile activity) { this.activity = activity; }
    public void onClick(View v){
        activity.findViewById(R.id.btn_connect).setVisibility(View.GONE);
        VarApplication.ds_main_settings.saveStr("manual_connect", "0");
    }
}
