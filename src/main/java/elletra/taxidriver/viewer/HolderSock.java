/*
 * Shows connection figures: the host and port from the settings, the online state from
 * VarApplication.SERVER, and the traffic counters. The text is a snapshot taken by update(), which
 * show() calls on each opening. show() toggles like HolderProfile.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;

/**
 * Connection panel: server, socket state and the traffic counters of VarApplication.
 */
public class HolderSock {

    private FrameLayout view;
    private LinearLayout close_sock;
    private TextView sock_server, sock_state, sock_info;
    private boolean is_show = false;

    public HolderSock(View rootView) {
        init(rootView);
    }

    private void init(View rootView) {
        view = rootView.findViewById(R.id.view_sock);
        close_sock = rootView.findViewById(R.id.close_sock);
        sock_server = rootView.findViewById(R.id.sock_server);
        sock_state = rootView.findViewById(R.id.sock_state);
        sock_info = rootView.findViewById(R.id.sock_info);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        view.setVisibility(View.GONE);
        close_sock.setOnClickListener(v -> hide());
    }

    public boolean isShow() {
        return is_show;
    }

    public void show() {
        if (is_show) {
            hide(false);
            return;
        }
        ActivityMain.hideViews();
        is_show = true;
        update();
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up));
    }

    public void hide() {
        hide(true);
    }

    public void hide(boolean isAnim) {
        is_show = false;
        if (isAnim) view.startAnimation(AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down));
        view.setVisibility(View.GONE);
    }

    public void update() {
        // The port falls back to "3000" when udp_port is not saved.
        sock_server.setText(VarApplication.ds_main_settings.getConf("host", "") + ":" + VarApplication.ds_main_settings.getConf("udp_port", "3000"));
        // Only SERVER_ONLINE counts as connected; any other value shows the danger colour.
        boolean online = VarApplication.SERVER == VarApplication.SERVER_ONLINE;
        sock_state.setText(online ? "Подключено" : "Нет соединения");
        sock_state.setTextColor(VarApplication.context.getResources().getColor(online ? R.color.success : R.color.danger));
        sock_info.setText("Подключений: " + VarApplication.sock_connect_count
                + "\nОтправлено команд: " + VarApplication.cmd_count_tx
                + "\nПолучено команд: " + VarApplication.cmd_count_rx
                + "\nПоследняя команда: " + (VarApplication.cmd_last_rx == 0 ? "-" : Utils.secondsToString((new Date().getTime() - VarApplication.cmd_last_rx) / 1000) + " назад")
                + "\nЗапросов API: " + VarApplication.url_count
                + "\nОшибок API: " + VarApplication.url_errors);
    }
}
