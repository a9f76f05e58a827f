/*
 * Switches the profile to panel 2 through goto_step, which hides the other panels, highlights
 * text2 and saves step 2.
 */
package elletra.taxidriver.viewer;

import android.view.View;

class Step2ClickListener implements View.OnClickListener {
    final ActivityProfile activity;
    Step2ClickListener(ActivityProfile activity) { this.activity = activity; }
    public void onClick(View v){
        activity.goto_step(2);
    }
}
