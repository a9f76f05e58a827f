/*
 * Drives a debug panel that shows track, point and object counts, the transmit and receive markers
 * of the active order, and every queued order with its status. Its clear button empties the stored
 * queue and pending last-order lists, saves the last order id as 0 and drops the in-memory active
 * order. show() toggles the panel and calls update() before the roll-up animation. The close row
 * or hide() rolls it down.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.R;
import elletra.taxidriver.main.BaseActivity;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectModel;

import java.util.List;

public class HolderDebugQueue {
    private View rootView;
    private FrameLayout view;
    private LinearLayout close_debug_queue;
    private TextView btn_clear_queue;
    private TextView text_debug_queue;
    private boolean is_show = false;

    public HolderDebugQueue(View v) {
        init(v);
    }

    private void init(View v) {
        rootView = v;
        view = rootView.findViewById(R.id.view_debug_queue);
        close_debug_queue = rootView.findViewById(R.id.close_debug_queue);
        btn_clear_queue = rootView.findViewById(R.id.btn_clear_queue);
        // As in the other panels, the width is the saved "screen_x" value, or 0 if that value was
        // never saved.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        text_debug_queue = rootView.findViewById(R.id.text_debug_queue);
        view.setVisibility(View.GONE);

        close_debug_queue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Both stored lists are removed and last_order_id is saved as 0 before lastOrder is nulled
        // and the status action is sent. Code that reads any of these after the action therefore
        // finds no active order.
        btn_clear_queue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VarApplication.ds_objects.deleteAll("last_order");
                VarApplication.ds_objects.deleteAll("orders_queue");
                VarApplication.ds_main_settings.saveStr("last_order_id", 0);
                VarApplication.lastOrder = null;
                BaseActivity.sendOrderStatusAction(VarApplication.context);
            }
        });
    }

    public boolean isShow() {
        return is_show;
    }

    /**
     * A call while the panel is open closes it without animation instead of reopening it.
     */
    public void show() {
        if (is_show) {
            hide(false);
            return;
        }
        ActivityMain.hideViews();
        is_show = true;
        update();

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
     * Builds the text from fresh counts on each call. Order ids and markers default to 0 when
     * absent, and each of the arrive, ride and complete lines shows the tx and rx values stored on
     * lastOrder side by side. The selected and active blocks are skipped entirely when their order
     * is null.
     */
    public void update() {
        String str = "";
        str += "Треки: "+VarApplication.ds_track.count()+"\r\n";
        str += "Точки: "+VarApplication.ds_tracker.count()+"\r\n";
        str += "DB ALL: "+VarApplication.ds_objects.count()+"\r\n";
        str += "DB очередь заказов: "+VarApplication.ds_objects.countList("orders_queue")+"\r\n";
        str += "DB ожидает отправки: "+VarApplication.ds_objects.countList("last_order")+"\r\n";
        str += "\r\n";
        if (VarApplication.selectedOrder != null) {
            str += "Выбранный заказ: "+VarApplication.selectedOrder.get_data("id", 0)+"\r\n";
        }
        if (VarApplication.lastOrder != null) {
            str += "Активный заказ: "+VarApplication.lastOrder.get_data("id", 0)+"\r\n";
            str += "ПРИБЫЛ TX: "+VarApplication.lastOrder.get_data("tx_arrive", 0)+" / RX: "+VarApplication.lastOrder.get_data("rx_arrive", 0)+"\r\n";
            str += "С КЛИЕНТОМ TX: "+VarApplication.lastOrder.get_data("tx_ride", 0)+" / RX: "+VarApplication.lastOrder.get_data("rx_ride", 0)+"\r\n";
            str += "ВЫПОЛНИЛ TX: "+VarApplication.lastOrder.get_data("tx_complite", 0)+" / RX: "+VarApplication.lastOrder.get_data("rx_complite", 0)+"\r\n";
        }
        str += "\r\n";
        // Each queued object prints as "id: status", in the order getAllObjects returns them. For
        // example, two entries give a count of 2 followed by two such lines, and an empty list
        // prints only the count 0.
        List<ObjectModel> list = VarApplication.ds_objects.getAllObjects("orders_queue");
        str += "Заказы в очереди: "+list.size()+"\r\n";
        for (int i = 0; i < list.size(); i++) {
            str += list.get(i).get_data("id")+": "+list.get(i).get_data("status")+"\r\n";
        }
        str += "\r\n";

        text_debug_queue.setText(str);
    }
}
