/*
 * Stores open_taxometer as "1" in the shared settings and then finishes the profile activity, so
 * the flag remains set after this screen closes.
 */
package elletra.taxidriver.viewer;

import android.view.View;

import elletra.taxidriver.main.VarApplication;

class OpenTaxometerClickListener implements View.OnClickListener {
    final ActivityProfile activity;
    OpenTaxometerClickListener(ActivityProfile activity) { this.activity = activity; }
    public void onClick(View v){
        VarApplication.ds_main_settings.saveStr("open_taxometer", "1");
        activity.finish();
    }
}
