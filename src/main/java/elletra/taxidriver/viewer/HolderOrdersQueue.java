/*
 * Runs a full-width slide-up panel that lists the orders in VarApplication.orders_queue through
 * the history adapter. show() and hide() toggle it the same way as the other panels, using is_show
 * and ActivityMain.hideViews(). The list content changes only when update() is called, because
 * show() does not rebuild it.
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

import elletra.taxidriver.array_adapters.ArrayAdapterListHistory;
import elletra.taxidriver.main.VarApplication;

import java.util.ArrayList;

public class HolderOrdersQueue {

    private View rootView;
    private FrameLayout view;
    private ListView orders_queue_list;
    private TextView orders_queue_title;
    private LinearLayout close_orders_queue;
    private boolean is_show = false;

    public HolderOrdersQueue(View rootView) {
        init(rootView);
    }


    private void init( View _rootView) {

        rootView = _rootView;

        view = (FrameLayout) rootView.findViewById(R.id.view_orders_queue);
        orders_queue_list = (ListView) rootView.findViewById(R.id.orders_queue_list);
        close_orders_queue = (LinearLayout) rootView.findViewById(R.id.close_orders_queue);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The width comes from the screen_x setting, which defaults to 0 when absent.
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        orders_queue_title = (TextView) rootView.findViewById(R.id.orders_queue_title);
        // The panel starts hidden, so the first show() opens it.
        view.setVisibility(View.GONE);

        close_orders_queue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

    }

    public boolean isShow() {
        return is_show;
    }
    public void show() {
        // Calling show() while the panel is open hides it without animation.
        if (is_show) {
            hide(false);
        } else {
            // Other panels are closed before this one is marked shown.
            ActivityMain.hideViews();
            is_show = true;

            Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);
        }
    }
    public void hide() {
        hide(true);
    }

    public void hide(boolean animation) {
        is_show = false;
        if (animation) {
            Animation anim = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down);
            view.startAnimation(anim);
        }
        view.setVisibility(View.GONE);

    }

    /**
     * Copies the queue map's values into a new list and binds a new adapter, so later map changes
     * appear only after the next call; the title is reset each time.
     */
    public void update() {
        ArrayAdapterListHistory adapter;
        adapter = new ArrayAdapterListHistory(VarApplication.context, R.layout.fragment_order, new ArrayList<>(VarApplication.orders_queue.values()));
        orders_queue_list.setAdapter(adapter);

        orders_queue_title.setText("Очередь заказов");

    }
}
