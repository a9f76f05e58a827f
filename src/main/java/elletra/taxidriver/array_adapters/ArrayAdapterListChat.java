/*
 * Builds one chat message row per getView call, picking the layout from the message's
 * payload_type, then filling the fields that every row type shares. The sender's nickname and
 * position come from VarApplication.chatClients, and the sent or read mark comes from the
 * message's flags. Own messages are detected against the client_id setting and get their own
 * background and end alignment. Avatars and chat images are cached under the app's files
 * directory, and DownloadImageTask fetches them when the file is missing. Audio rows drive the
 * static player and timer, and a tap pauses the playing row through performClick before it starts
 * a new player.
 */
package elletra.taxidriver.array_adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.main.BaseActivity;
import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.DownloadImageTask;
import elletra.taxidriver.objects.ObjectModel;
import elletra.taxidriver.viewer.ActivityMain;
import elletra.taxipr.viewer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * List adapter for chat messages. The row layout is picked per message from its payload_type, and
 * unknown types fall back to the plain text row. Playback state (play_sec, play_timer,
 * mediaPlayer, playing_pause) is static rather than per row or adapter, so all audio rows, also of
 * an adapter the list replaced, share one player and one seconds counter.
 */
public class ArrayAdapterListChat extends ArrayAdapter<ObjectModel> {
    /**
     * Context used to get the inflater service in getView.
     */
    private final Context activity;
    /**
     * The list handed to the superclass; getView reads the message for each position from it.
     */
    private final ArrayList<ObjectModel> entries;
    /**
     * Seconds shown while audio plays: reset to 0 on each play and raised by the timer task once
     * per tick.
     */
    public static int play_sec=0;
    /**
     * Ticks play_sec; pause cancels it and sets it to null, and each new play replaces it.
     */
    public static Timer play_timer;
    /**
     * Pause releases the player and sets this to null, and each tap on an audio row creates a new
     * one.
     */
    private static MediaPlayer mediaPlayer;
    private static View playing_pause;      // pause button of the audio row that plays


    public ArrayAdapterListChat(Context context, int resource, final ArrayList<ObjectModel> objects){
        super(context, resource, objects);
        activity = context;
        entries = objects;

    }

    /**
     * Views of one chat row, stored as the view's tag; every getView call makes a new one.
     */
    private static class ViewHolder {
        public LinearLayout lay_chat_item;
        public ImageView imageView;
        public ImageView image_msg;
        public ImageView sent_status;
        public ImageView btn_audio_play;
        public ImageView btn_audio_pause;
        public ImageView btn_geo_marker;
        public TextView datetime;
        public TextView text;
        public TextView sender;
        public TextView name;
        public LinearLayout lay_chat_back;
    }
    private static class ViewOrderHolder {
        public ImageView imageView;
        public TextView text;
        public TextView datetime;
        public TextView sender;
        public TextView name;
    }



    /**
     * Every call inflates a new view and never reuses convertView, so all row state (buttons,
     * listeners, text) is rebuilt from the model. A null model yields a null view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Cached files live under the app's private files dir. Chat images go in
        // elletra/chat/<group_id>/ and avatars in elletra/users/.
        final String dest_dir = ActivityMain.getInstance().getFilesDir().getAbsolutePath()+"/elletra/";
        final ObjectModel model = entries.get(position);
        View view_li = null;
        if (model != null) {
            LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each branch compares payload_type against one known value; a missing key gives ""
            // and lands in the plain row_chat branch at the end.
            if(model.get_data("payload_type","").equals("order")) {
                holder = new ViewHolder();
                view_li = inflator.inflate(R.layout.row_chat_order, parent, false);
            } else if(model.get_data("payload_type","").equals("debug")) {
                holder = new ViewHolder();
                view_li = inflator.inflate(R.layout.row_chat_debug, parent, false);
            } else if(model.get_data("payload_type","").equals("text")) {
                holder = new ViewHolder();
                view_li = inflator.inflate(R.layout.row_chat, parent, false);
            } else if(model.get_data("payload_type","").equals("geoposition")) {
                holder = new ViewHolder();
                view_li = inflator.inflate(R.layout.row_chat_geoposition, parent, false);
                holder.lay_chat_item = (LinearLayout)view_li.findViewById(R.id.lay_chat_item);
                // Tapping a geoposition row hands the raw payload string to
                // BaseActivity.sendGeoPosition with the application context.
                holder.lay_chat_item.setOnClickListener(v -> BaseActivity.sendGeoPosition(VarApplication.context, model.get_data("payload", "")));
            } else if(model.get_data("payload_type","").equals("image")) {
                holder = new ViewHolder();
                view_li = inflator.inflate(R.layout.row_chat_image, parent, false);
                holder.image_msg = (ImageView)view_li.findViewById(R.id.image_msg);
                // The cache file name is the last path segment of the payload URL. For example,
                // ".../chat/7/pic.jpg" is stored as elletra/chat/<group_id>/pic.jpg, so images
                // with the same name in one group share a file.
                String url = model.get_data("payload", "");
                String[] parts = url.split("\\.");
                String[] parts_parts = url.split("/");
                String ext = parts[parts.length-1];
                String image_name = parts_parts[parts_parts.length-1];
                // The chat directory is created before the per-group one; mkdirs also creates any
                // missing parents.
                File check = new File(dest_dir+"chat/");
                if(!check.exists()){
                    check.mkdirs();
                }
                // A missing group_id puts the image in the chat/0/ directory.
                check = new File(dest_dir+"chat/"+model.get_data("group_id", "0"));
                if(!check.exists()){
                    check.mkdirs();
                }
                String image_url = dest_dir+"chat/"+model.get_data("group_id", "0")+"/"+image_name;
                File file = new File(image_url);
                // With no cached file, DownloadImageTask receives the image view, the flag true
                // and the cache path, and it runs on the thread pool executor with the payload
                // URL.
                if (!file.exists()) {
                    new DownloadImageTask(holder.image_msg, true, image_url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, model.get_data("payload", ""));
                } else {

                   // A cached image is decoded from disk on the calling thread.
                   holder.image_msg.setImageDrawable(Drawable.createFromPath(image_url));

                }
            } else if(model.get_data("payload_type","").equals("audio")) {
                holder = new ViewHolder();
                view_li = inflator.inflate(R.layout.row_chat_audio, parent, false);
                holder.btn_audio_play = (ImageView)view_li.findViewById(R.id.btn_audio_play);
                holder.btn_audio_pause = (ImageView)view_li.findViewById(R.id.btn_audio_pause);
                // Each new audio row starts with play visible and pause hidden, whatever the
                // static player is doing.
                holder.btn_audio_pause.setVisibility(View.GONE);
                // Pause releases the player of the row that plays, then drops the timer so the
                // next play starts a new one.
                holder.btn_audio_pause.setOnClickListener(v -> {
                   holder.btn_audio_play.setVisibility(View.VISIBLE);
                   holder.btn_audio_pause.setVisibility(View.GONE);
                   if(mediaPlayer!=null) mediaPlayer.release();
                   mediaPlayer = null;
                   if(play_timer!=null){
                       play_timer.cancel();
                   }
                   play_timer = null;
                });
                holder.lay_chat_item = view_li.findViewById(R.id.lay_chat_item);
                // plays the voice message and shows the elapsed seconds in the text field
                holder.lay_chat_item.setOnClickListener(v -> {
                    // The row that plays, if any, is paused first, so its player and timer end.
                    if (playing_pause != null) playing_pause.performClick();
                    // Records this row's pause button so the next tap on any audio row can stop
                    // this one first.
                    playing_pause = holder.btn_audio_pause;
                    holder.btn_audio_play.setVisibility(View.GONE);
                    holder.btn_audio_pause.setVisibility(View.VISIBLE);
                    // The payload holds the audio URL given to setDataSource.
                    String url = model.get_data("payload");
                    // Each tap creates a new player in place of the one released above.
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        // A failing setDataSource goes to the catch below, which clicks pause to
                        // restore the buttons and release the player.
                        mediaPlayer.setDataSource(url);

                        VarApplication.log("Play " + url);
                        // Playback starts only once asynchronous preparation ends.
                        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                        mediaPlayer.prepareAsync(); // buffers off the UI thread
                        play_sec=0;
                        play_timer = new Timer();
                        // The first run comes at once (delay 0), then one run every 1000 ms, so
                        // play_sec is 1 right away and 3 after two seconds.
                        play_timer.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        play_sec++;
                                        // TimerTask runs on a timer thread, so the text change is
                                        // posted to ActivityMain's UI thread.
                                        ActivityMain.getInstance().runOnUiThread(() -> holder.text.setText(Utils.secondsToString(play_sec)));
                                    }
                                },
                                0,
                                1000);
                        // On natural completion the timer stops and the row shows the message text
                        // again instead of the counter.
                        mediaPlayer.setOnCompletionListener(mp -> {
                            play_timer.cancel();
                            holder.text.setText(model.get_data("message"));
                            holder.btn_audio_play.setVisibility(View.VISIBLE);
                            holder.btn_audio_pause.setVisibility(View.GONE);
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // performClick runs the pause listener right away, undoing the button swap
                        // and releasing the player.
                        holder.btn_audio_pause.performClick();
                    }

                });
            } else {
                holder = new ViewHolder();
                view_li = inflator.inflate(R.layout.row_chat, parent, false);
            }

            // Every row layout inflated above is expected to have these ids; sent_status,
            // lay_chat_back, lay_chat_item and text are used below without null checks.
            holder.datetime = (TextView) view_li.findViewById(R.id.datetime);
            holder.sender = (TextView) view_li.findViewById(R.id.sender);
            holder.name = (TextView) view_li.findViewById(R.id.name);
            holder.text = (TextView) view_li.findViewById(R.id.text);
            holder.imageView = (ImageView) view_li.findViewById(R.id.icon);
            holder.sent_status = (ImageView) view_li.findViewById(R.id.sent_status);
            holder.lay_chat_item = (LinearLayout) view_li.findViewById(R.id.lay_chat_item);
            holder.lay_chat_back = (LinearLayout) view_li.findViewById(R.id.lay_chat_back);
            // The status mark is cleared first, and read is checked after sent, so a message with
            // both flags shows checkmark_read.
            holder.sent_status.setImageResource(android.R.color.transparent);
            if (model.get_data("sent",0) == 1) {
                holder.sent_status.setImageResource(R.drawable.checkmark);
            }
            if (model.get_data("read",0) == 1) {
                holder.sent_status.setImageResource(R.drawable.checkmark_read);
            }
            // Compares the sender id as an int with the client_id setting (default -1) to give own
            // messages their background.
            if(model.get_data("client_id",0)==VarApplication.ds_main_settings.getConf("client_id",-1)){
                holder.lay_chat_back.setBackgroundResource(R.drawable.d_row_chat_my);
            }
            view_li.setTag(holder);
            // The sender is looked up in chatClients by the message's client_id; if none is found,
            // the name shows "?".
            ObjectModel client = VarApplication.getModelBy(VarApplication.chatClients, "client_id", model.get_data("client_id", "0"), false);
            if (client != null) {
                holder.name.setText(client.get_data("nickname", ""));
                // The position label appears only when poz is non-empty and above zero; ch "5" and
                // poz "12" show "5-12".
                if (!client.get_data("poz", "").equals("") && !(client.get_data("poz", 0) <= 0)) {
                    holder.sender.setText(client.get_data("ch", "") + "-" + client.get_data("poz", ""));
                }
            } else {
                holder.name.setText("?");

            }
            holder.datetime.setText(Utils.getShortTime2(model.get_data("datetime","")));
            // Text size comes from the chat_font_size setting (default 30), passed to Utils.map
            // with the ranges 0–100 and 14–30.
            holder.text.setTextSize(Utils.map(VarApplication.ds_main_settings.getConf("chat_font_size",30), 0, 100, 14, 30));
            holder.text.setText(model.get_data("message",""));
            // The same ownership test, done on strings here, aligns own messages to the end.
            if(model.get_data("client_id","0").equals(VarApplication.ds_main_settings.getConf("client_id",""))) {
                holder.lay_chat_item.setGravity(Gravity.END);
            };

            // Makes sure elletra/ and elletra/users/ exist before the avatar path is used;
            // failures are printed and skipped.
            try {
                File check = new File(dest_dir);
                if (!check.exists()) {
                    check.mkdirs();
                }
                check = new File(dest_dir+"users/");
                if(!check.exists()){
                    check.mkdirs();
                }
            } catch ( Exception e) {
                e.printStackTrace();
            }
            // Debug rows get no avatar.
            if(!model.get_data("payload_type","").equals("debug")) {
                // One avatar file per client_id, ava_<id>.png, shared by all rows of that client.
                String url = dest_dir+"users/ava_"+ model.get_data("client_id", "0")+".png";
                File file = new File(url);
                if (!file.exists()) {
                    // The download URL is built from the host setting, the client id and the
                    // start_random setting passed as r.
                    new DownloadImageTask(holder.imageView, true, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://" + VarApplication.ds_main_settings.getConf("host", "") + "/images/client.php?id=" + model.get_data("client_id", "0") + "&type=s&r=" + VarApplication.ds_main_settings.getConf("start_random", ""));
                } else {
                    // A cached avatar is read from disk on the calling thread.
                    holder.imageView.setImageDrawable(Drawable.createFromPath(url));

                }
            }
        }
        // Null when the message at this position is null.
        return view_li;
    }



}
