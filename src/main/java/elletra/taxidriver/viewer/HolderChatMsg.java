/*
 * Pops up the newest entry of VarApplication.chatMessages, showing the sender's nickname and the
 * message text. Each show() restarts a timer posted on the view, and hide() cancels it. A tap
 * closes the pop-up without animation and opens HolderChat.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectModel;

/**
 * Pop-up of the last chat message over the map. It closes by itself after perf_chat_dialog_time;
 * a tap opens the chat.
 */
public class HolderChatMsg {

    private LinearLayout view;
    private TextView chat_msg_name;
    private TextView chat_msg_text;
    /**
     * A single Runnable instance is kept so that removeCallbacks can find the one postDelayed
     * queued.
     */
    private final Runnable autoHide = () -> hide(true);

    public HolderChatMsg(View rootView) {
        view = rootView.findViewById(R.id.view_chat_msg);
        chat_msg_name = rootView.findViewById(R.id.chat_msg_name);
        chat_msg_text = rootView.findViewById(R.id.chat_msg_text);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        view.setVisibility(View.GONE);
        view.setOnClickListener(v -> {
            hide(false);
            ActivityMain.holderChat.show();
        });
    }

    public void show() {
        // With no messages, nothing changes, and any pop-up already shown keeps its text and
        // timer.
        if (VarApplication.chatMessages.isEmpty()) return;
        ObjectModel msg = VarApplication.chatMessages.get(VarApplication.chatMessages.size() - 1);
        // The name comes from chatClients matched by client_id, falling back to the message's own
        // name field.
        ObjectModel client = VarApplication.getModelBy(VarApplication.chatClients, "client_id", msg.get_data("client_id", "0"), false);
        chat_msg_name.setText(client != null ? client.get_data("nickname", "") : msg.get_data("name", ""));
        chat_msg_text.setText(msg.get_data("message", ""));
        // Each new message restarts the countdown. With perf_chat_dialog_time at 5000 ms, a second
        // message arriving after 3 s keeps the pop-up up until 8 s.
        view.removeCallbacks(autoHide);
        // Already visible: only the texts change, and the slide-up does not replay.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up));
        }
        view.postDelayed(autoHide, VarApplication.perf_chat_dialog_time);
    }

    public void hide(boolean isAnim) {
        view.removeCallbacks(autoHide);
        // Hiding animates only a visible view, so hiding an already hidden pop-up does not play
        // the slide-down.
        if (isAnim && view.getVisibility() == View.VISIBLE) view.startAnimation(AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down));
        view.setVisibility(View.GONE);
    }
}
