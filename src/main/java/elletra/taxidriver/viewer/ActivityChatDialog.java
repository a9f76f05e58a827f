/*
 * Builds a dialog-styled activity from the shared activity_dialog layout and relabels its two
 * buttons for the chat. The open button starts ActivityMain and then shows the chat through the
 * static ActivityMain.holderChat, so that holder must already exist. The close button and the
 * delayed finish both just end the activity.
 */
package elletra.taxidriver.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;

/**
 * Dispatcher's chat message shown while the app is in the background, with a way into the chat.
 * Closes by itself after perf_chat_dialog_time.
 */
public class ActivityChatDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is created with the dialog style.
        setTheme(android.R.style.Theme_DeviceDefault_Dialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        setTitle(R.string.chat_head);
        TextView dialog_text = findViewById(R.id.dialog_text);
        dialog_text.setText(getIntent().getStringExtra("text"));
        Button yes = findViewById(R.id.dialog_yes);
        Button no = findViewById(R.id.dialog_no);
        yes.setText(R.string.chat_open);
        no.setText(R.string.dialog_close);
        yes.setOnClickListener(v -> {
            startActivity(new Intent(this, ActivityMain.class));
            // The chat holder is shown only if it is not already visible, so tapping open never
            // calls show on a chat that is already shown.
            if (!ActivityMain.holderChat.isShow()) ActivityMain.holderChat.show();
            finish();
        });
        no.setOnClickListener(v -> finish());
        // The auto-close is posted on the text view, so it runs on the UI thread after
        // perf_chat_dialog_time milliseconds.
        dialog_text.postDelayed(this::finish, VarApplication.perf_chat_dialog_time);
    }
}
