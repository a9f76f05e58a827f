/*
 * Ignores clicks; ActivityProfile gives it to ScrollView1, the last slot in its paired id and
 * listener arrays.
 */
package elletra.taxidriver.viewer;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final ActivityProfile activity;
    NoOpClickListener(ActivityProfile activity) { this.activity = activity; }
    public void onClick(View v){}
}
