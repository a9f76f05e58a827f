/*
 * Switches the profile to panel 3 through goto_step, which hides the other panels, highlights
 * text3 and saves step 3.
 */
package elletra.taxidriver.viewer;

import android.view.View;

class Step3ClickListener implements View.OnClickListener {
    final ActivityProfile activity;
    Step3ClickListener(ActivityProfile activity) { this.activity = activity; }
    public void onClick(View v){
        activity.goto_step(3);
    }
}
