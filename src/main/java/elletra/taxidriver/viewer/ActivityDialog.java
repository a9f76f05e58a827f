package elletra.taxidriver.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.objects.ObjectModel;

/**
 * Offer of an online order over other apps: accept or refuse as HolderButtons does, closing by
 * itself after perf_online_dialog_time. The order id comes as the extra "order_id" or, from
 * ActivityMain, in VarApplication.dialogOrderId.
 */
public class ActivityDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_DeviceDefault_Dialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        setTitle(R.string.dialog_order);
        int id = getIntent().getIntExtra("order_id", VarApplication.dialogOrderId);
        ObjectModel order = VarApplication.orders_online.get(id);
        String text = getIntent().getStringExtra("text");
        TextView dialog_text = findViewById(R.id.dialog_text);
        dialog_text.setText(text != null ? text : order != null ? order.toString() : "");
        findViewById(R.id.dialog_yes).setOnClickListener(v -> {
            if (order != null) ActivityMain.holderButtons.order_accept(order, 0);
            finish();
        });
        findViewById(R.id.dialog_no).setOnClickListener(v -> {
            NotificationService.emit_order_refuse(id);
            VarApplication.deleteOrder(id, 14);
            finish();
        });
        dialog_text.postDelayed(this::finish, VarApplication.perf_online_dialog_time);
    }
}
