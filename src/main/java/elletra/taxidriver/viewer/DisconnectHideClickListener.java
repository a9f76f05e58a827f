/*
 * Hides the disconnect button and stores manual_connect as "1", the opposite of the value
 * ConnectHideClickListener writes when it hides the connect button.
 */
package elletra.taxidriver.viewer;

import android.view.View;

import elletra.taxidriver.R;
import elletra.taxidriver.main.VarApplication;

class DisconnectHideClickListener implements View.OnClickListener {
    final ActivityProfile activity;
    DisconnectHideClickListener(ActivityProfile activity) { this.activity = activity; }
    public void onClick(View v){
        activity.findViewById(R.id.btn_disconnect).setVisibility(View.GONE);
        VarApplication.ds_main_settings.saveStr("manual_connect", "1");
    }
}
