/*
 * Runs a two-level chat panel: the group list, and once a group is chosen, that group's messages,
 * its fixed message and an input row. The group field decides which level update() draws.
 * openGroup sets or clears it, the close row clears it inside a group, and hide(…, true) resets
 * it. Text and voice both go through send(), which builds a JSON message and passes it to
 * NotificationService.emit_chat_send. Recording spans two taps and a callback: the first tap asks
 * ActivityMain for permission, ActivityMain then calls startRec or notRec, and the next tap calls
 * sendRec.
 */
package elletra.taxidriver.viewer;

import android.media.MediaRecorder;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.api.AsyncTaskChatFixedMessage;
import elletra.taxidriver.array_adapters.ArrayAdapterListChat;
import elletra.taxidriver.array_adapters.ArrayAdapterListChatGroups;
import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.objects.ObjectModel;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Chat of the driver's groups: the group list, then one group's messages with its fixed message,
 * a text field and voice recording. Sent messages come back from the server as chat_send_message.
 */
public class HolderChat {

    private FrameLayout view;
    private TextView chat_title;
    private TextView chat_fixed;
    private ListView chat_groups_list;
    private ListView chat_list;
    private LinearLayout chat_input;
    private EditText chat_text;
    private Button btn_chat_rec;
    private boolean is_show = false;
    /**
     * The open group, or null while the group list is shown; send() needs it to be set.
     */
    private ObjectModel group;
    /**
     * Non-null only while a recording runs; the record button uses it to choose between starting
     * and sending.
     */
    private MediaRecorder recorder;
    /**
     * Set by startRec and read back by sendRec.
     */
    private File rec_file;

    public HolderChat(View rootView) {
        init(rootView);
    }

    private void init(View rootView) {
        view = rootView.findViewById(R.id.view_chat);
        chat_title = rootView.findViewById(R.id.chat_title);
        chat_fixed = rootView.findViewById(R.id.chat_fixed);
        chat_groups_list = rootView.findViewById(R.id.chat_groups_list);
        chat_list = rootView.findViewById(R.id.chat_list);
        chat_input = rootView.findViewById(R.id.chat_input);
        chat_text = rootView.findViewById(R.id.chat_text);
        btn_chat_rec = rootView.findViewById(R.id.btn_chat_rec);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        view.setVisibility(View.GONE);
        // Inside a group the close row goes back to the group list.
        rootView.findViewById(R.id.close_chat).setOnClickListener(v -> {
            if (group != null) openGroup(null);
            else hide();
        });
        chat_groups_list.setOnItemClickListener((parent, v, position, id) -> openGroup((ObjectModel) parent.getItemAtPosition(position)));
        rootView.findViewById(R.id.btn_chat_send).setOnClickListener(v -> {
            String text = chat_text.getText().toString().trim();
            // After trimming, blank input is ignored and the field keeps its text.
            if (text.isEmpty()) return;
            send(text, "text", "");
            chat_text.setText("");
        });
        // The first tap asks for RECORD_AUDIO (ActivityMain then calls startRec or notRec), the
        // second stops and sends the recording.
        btn_chat_rec.setOnClickListener(v -> {
            if (recorder == null) ActivityMain.getInstance().requestAudioPermissions();
            else sendRec();
        });
    }

    private void openGroup(ObjectModel g) {
        group = g;
        if (g != null) {
            // The group is marked read locally, then its fixed message is requested. update() runs
            // straight after, without waiting for that task, so the fixed message shown comes from
            // whatever chatFixedMessages already holds.
            g.set_data("read", 1);
            g.set_data("unread", 0);
            new AsyncTaskChatFixedMessage(g.get_data("id", 0)).execute();
        }
        update();
    }

    private void send(String message, String payload_type, String payload) {
        ObjectModel msg = new ObjectModel();
        // group_id is taken as a number. client_id is a string that falls back to "0".
        msg.set_data("group_id", group.get_data("id", 0));
        msg.set_data("client_id", VarApplication.ds_main_settings.getConf("client_id", "0"));
        msg.set_data("datetime", Utils.getDateTime());
        msg.set_data("message", message);
        msg.set_data("payload_type", payload_type);
        msg.set_data("payload", payload);
        NotificationService.emit_chat_send(msg.get_json());
    }

    public void startRec() {
        // The panel may have been closed while the permission was asked.
        if (group == null) return;
        // Each recording reuses the same file name in the app's files directory, overwriting the
        // previous one.
        rec_file = new File(VarApplication.context.getFilesDir(), "chat_rec.3gp");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(rec_file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            btn_chat_rec.setText(R.string.chat_rec_stop);
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    public void notRec() {
        VarApplication.toast_long("Нет разрешения на запись звука");
    }

    private void stopRec() {
        try {
            // MediaRecorder.stop throws a RuntimeException when nothing valid was captured, for
            // example right after start. Catching it lets the release below still run.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        btn_chat_rec.setText(R.string.chat_rec);
    }

    // The recording travels in the message itself as a data URI.
    private void sendRec() {
        stopRec();
        // The whole file is read into one array sized from its length. Base64 with NO_WRAP keeps
        // the URI on one line. A 3000-byte recording becomes 4000 characters, since every 3 bytes
        // encode to 4.
        try (RandomAccessFile f = new RandomAccessFile(rec_file, "r")) {
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            send(VarApplication.context.getString(R.string.chat_voice), "audio", "data:audio/3gpp;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShow() {
        return is_show;
    }

    public void show() {
        // Unlike HolderCars, a second show() closes the panel without animation and keeps the open
        // group.
        if (is_show) {
            hide(false, false);
            return;
        }
        ActivityMain.hideViews();
        is_show = true;
        // Opening the panel resets the unread counter before the lists are drawn.
        VarApplication.new_message_count = 0;
        update();
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up));
    }

    public void hide() {
        hide(true, false);
    }

    /**
     * With reset the open group is closed, so the next show() starts at the group list. A running
     * recording is dropped either way.
     */
    public void hide(boolean isAnim, boolean reset) {
        is_show = false;
        // An ongoing recording is stopped and released without being sent.
        if (recorder != null) stopRec();
        if (reset) group = null;
        if (isAnim) view.startAnimation(AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down));
        view.setVisibility(View.GONE);
    }

    public void update() {
        boolean in_group = group != null;
        chat_groups_list.setVisibility(in_group ? View.GONE : View.VISIBLE);
        chat_list.setVisibility(in_group ? View.VISIBLE : View.GONE);
        chat_input.setVisibility(in_group ? View.VISIBLE : View.GONE);
        // The fixed message starts hidden on each redraw and reappears below only when one exists
        // for the group.
        chat_fixed.setVisibility(View.GONE);
        if (!in_group) {
            chat_title.setText(R.string.chat_head);
            chat_groups_list.setAdapter(new ArrayAdapterListChatGroups(VarApplication.context, R.layout.row_chat_group, VarApplication.chatGroups));
            return;
        }
        String id = group.get_data("id", "0");
        chat_title.setText(group.get_data("name", "-"));
        // VarApplication.refreshChatMessages is called with this group's id before chat_messages
        // is handed to the adapter.
        VarApplication.refreshChatMessages(id, false);
        chat_list.setAdapter(new ArrayAdapterListChat(VarApplication.context, R.layout.row_chat, VarApplication.chat_messages));
        // Looks up the fixed message whose group_id equals the open group's id.
        ObjectModel fixed = VarApplication.getModelBy(VarApplication.chatFixedMessages, "group_id", id, false);
        if (fixed != null) {
            chat_fixed.setText(fixed.get_data("message", ""));
            chat_fixed.setVisibility(View.VISIBLE);
        }
    }
}
