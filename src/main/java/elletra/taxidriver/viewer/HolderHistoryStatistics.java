/*
 * Drives a slide-up statistics panel that spans the stored screen width. The constructor calls
 * init, which binds the views, starts the panel hidden and wires the close control to the animated
 * hide(). show() acts as a toggle: a second call closes the panel without animation, while a first
 * call hides other views, asks NotificationService for history statistics for the stored client_id
 * and animates the panel in. The list is filled only by update(), which builds its adapter from
 * VarApplication.showHistoryStatistics.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.array_adapters.ArrayAdapterListHistoryStatistics;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;

public class HolderHistoryStatistics {
    private View rootView;
    private FrameLayout view;
    private ListView history_statistics_list;
    private TextView history_statistics_title;
    private LinearLayout close_history_statistics;

    /**
     * True between a show() that opens the panel and the next hide; show() reads it to decide
     * whether to open or close.
     */
    private boolean is_show = false;

    public HolderHistoryStatistics(View rootView) {
        this.init(rootView);
    }

    public void init(View rootView)  {

        this.rootView = rootView;
        this.view = this.rootView.findViewById(R.id.view_history_statistics);
        history_statistics_list = this.rootView.findViewById(R.id.history_statistics_list);
        close_history_statistics = this.rootView.findViewById(R.id.close_history_statistics);
        ViewGroup.LayoutParams params = this.view.getLayoutParams();
        // Width comes from the stored "screen_x" setting and falls back to 0 when that key has
        // never been saved.
        params.width = VarApplication.ds_main_settings.getConf("screen_x" , 0);
        this.view.setLayoutParams(params);
        history_statistics_title = this.rootView.findViewById(R.id.history_statistics_title);
        view.setVisibility(View.GONE);

        close_history_statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public boolean isShow() {
        return this.is_show;
    }

    public void show() {
        if (this.is_show) {
            // The second show() closes without the roll-down animation, unlike the close control,
            // which animates.
            hide(false);
            return;
        }
        ActivityMain.hideViews();
        this.is_show = true;
        // Only the request is sent here; the list keeps its old adapter until update() runs.
        NotificationService.getHistoryStatistics(VarApplication.ds_main_settings.getConf("client_id", 0));
        Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up);
        this.view.setVisibility(View.VISIBLE);
        this.view.startAnimation(animation);
    }

    public void hide() {
        this.hide(true);
    }

    public void hide(boolean ani) {
        this.is_show = false;
        if (ani) {
            Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down);
            this.view.startAnimation(animation);
        }
        // Visibility changes to GONE at once, whether or not the roll-down animation was started.
        this.view.setVisibility(View.GONE);
    }

    public void update() {
        // A new adapter is built on every call, so the list shows whatever
        // VarApplication.showHistoryStatistics holds at that moment.
        ArrayAdapterListHistoryStatistics includeAdapter = new ArrayAdapterListHistoryStatistics(VarApplication.context, R.layout.fragment_history_statistics, VarApplication.showHistoryStatistics);
        history_statistics_list.setAdapter(includeAdapter);
        history_statistics_title.setText("Статистика");
    }
}
