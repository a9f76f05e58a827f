/*
 * Shows a list of past orders in a slide-up panel. update() binds VarApplication.showHistory to a
 * new adapter, titles the panel with the period in showHistoryText and the order count, and jumps
 * to the end of the list. The close row and hide() roll the panel down, and show() toggles it as
 * the other panels do.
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

import elletra.taxidriver.R;
import elletra.taxidriver.array_adapters.ArrayAdapterListHistory;
import elletra.taxidriver.main.VarApplication;

public class HolderHistory {
    private View rootView;
    private FrameLayout view;
    private TextView history_title;
    private ListView history_list;
    private LinearLayout close_history;
    private boolean is_show = false;

    public HolderHistory(View v) {
        init(v);
    }

    private void init(View v) {
        rootView = v;
        view = rootView.findViewById(R.id.view_history);
        history_list = rootView.findViewById(R.id.history_list);
        close_history = rootView.findViewById(R.id.close_history);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        history_title = rootView.findViewById(R.id.history_title);
        view.setVisibility(View.GONE);

        close_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public boolean isShow() {
        return is_show;
    }

    /**
     * A call while the panel is open closes it without animation.
     */
    public void show() {
        if (is_show) {
            hide(false);
            return;
        }
        ActivityMain.hideViews();
        is_show = true;

        Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    public void hide() { hide(true); }

    public void hide(boolean with_anim) {
        is_show = false;
        if (with_anim) {
            Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down);
            view.startAnimation(animation);
        }
        view.setVisibility(View.GONE);
    }

    /**
     * Each call builds a new adapter over the current showHistory list, so showHistory and
     * showHistoryText must be set before the call. showHistoryText must not be null, because a
     * switch on a null String throws NullPointerException.
     */
    public void update() {
        ArrayAdapterListHistory adapter = new ArrayAdapterListHistory(VarApplication.context, R.layout.fragment_order, VarApplication.showHistory);
        history_list.setAdapter(adapter);
        // The keys day, current_month and previous_month choose their titles, and any other value
        // gets the archive title. For example, 5 orders under current_month give the month-start
        // title ending in "- 5".
        switch (VarApplication.showHistoryText) {
            case "day": {
                history_title.setText("Заказы за день - " + VarApplication.showHistory.size());
                break;
            }
            case "current_month": {
                history_title.setText("Заказы с начала месяца - " + VarApplication.showHistory.size());
                break;
            }
            case "previous_month": {
                history_title.setText("Прошлый месяц - " + VarApplication.showHistory.size());
                break;
            }
            default: {
                history_title.setText("Архив заказов - " + VarApplication.showHistory.size());
                break;
            }
        }
        // Selecting the position equal to the item count brings the end of the list into view
        // after each update.
        history_list.setSelection(history_list.getCount());
    }
}
