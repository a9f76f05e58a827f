/*
 * Switches the profile to panel 1 through goto_step, which also saves the step and sets the
 * greeting title.
 */
package elletra.taxidriver.viewer;

import android.view.View;

class Step1ClickListener implements View.OnClickListener {
    final ActivityProfile activity;
    Step1ClickListener(ActivityProfile activity) { this.activity = activity; }
    public void onClick(View v){
        activity.goto_step(1);
    }
}
