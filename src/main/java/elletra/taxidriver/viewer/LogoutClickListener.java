/*
 * Stores authorized as "0" in the shared settings and then finishes the profile activity,
 * returning to whatever screen started it.
 */
package elletra.taxidriver.viewer;

import android.view.View;

import elletra.taxidriver.main.VarApplication;

class LogoutClickListener implements View.OnClickListener {
    final ActivityProfile activity;
    LogoutClickListener(ActivityProfile activity) { this.activity = activity; }
    public void onClick(View v){
        VarApplication.ds_main_settings.saveStr("authorized", "0");
        activity.finish();
    }
}
