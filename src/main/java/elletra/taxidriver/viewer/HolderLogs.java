/*
 * Slides a log panel, as wide as the stored screen width, in and out and fills its list from the
 * application's shared log array. The constructor looks up the panel views once and starts the
 * panel hidden. show() toggles: if the panel is open it closes it, otherwise it calls
 * ActivityMain.hideViews() and rebuilds the list before rolling the panel up. hide() clears the
 * flag and collapses the panel, with or without animation.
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

import elletra.taxidriver.array_adapters.ArrayAdapterLogs;
import elletra.taxidriver.main.VarApplication;

public class HolderLogs {

    private View rootView;
    private FrameLayout view;
    private ListView logs_list;
    /**
     * Drives show()'s toggle; show() sets it true when opening and every hide sets it false,
     * animated or not.
     */
    private boolean is_show = false;
    private LinearLayout close_logs;
    private TextView logs_title;

    public HolderLogs(View view_by) {
        init(view_by);
    }

    private void init(View rootView) {
        this.rootView = rootView;
        this.view = rootView.findViewById(R.id.view_logs);
        this.logs_list = this.rootView.findViewById(R.id.logs_list);
        this.close_logs = this.rootView.findViewById(R.id.close_logs);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The panel width is taken from the stored "screen_x" setting, and the default 0 applies
        // when nothing is stored.
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        this.logs_title = this.rootView.findViewById(R.id.logs_title);
        this.view.setVisibility(View.GONE);
        this.close_logs.setOnClickListener(new View.OnClickListener() {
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

        // A second show() while the panel is open closes it, without the roll-down animation.
        if (this.is_show) {
            hide(false);
            return;
        }

        ActivityMain.hideViews();

        this.is_show = true;

        update();

        Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    public void hide() {
        hide(true);
    }

    public void hide(boolean isAnim) {
        this.is_show = false;
        if (isAnim) {
            Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down);
            view.startAnimation(animation);
        }
        view.setVisibility(View.GONE);
    }


    public void update() {
        // A new adapter is built on every call, so the list matches VarApplication.array_logs as
        // it is at that moment; show() calls this each time the panel opens.
        ArrayAdapterLogs adapter = new ArrayAdapterLogs(VarApplication.context, android.R.layout.simple_list_item_1, VarApplication.array_logs);
        logs_list.setAdapter(adapter); // Присвоение адаптера списку
    }

}
