/*
 * Builds one chat group row per getView call, always inflating a new view. The row shows the group
 * name and its unread counter, plus a pin for fixed groups. A preview of the group's last message,
 * with its sender's nickname, comes from VarApplication.chatMessages and chatClients. The avatar
 * comes from the same users/ava_<id>.png cache the chat adapter uses, and DownloadImageTask
 * fetches it when missing.
 */
package elletra.taxidriver.array_adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.DownloadImageTask;
import elletra.taxidriver.objects.ObjectModel;
import elletra.taxidriver.viewer.ActivityMain;
import elletra.taxipr.viewer.R;

import java.io.File;
import java.util.ArrayList;

public class ArrayAdapterListChatGroups extends ArrayAdapter<ObjectModel> {
    private final Context activity;
    private final ArrayList<ObjectModel> entries;


    public ArrayAdapterListChatGroups(Context context, int resource, final ArrayList<ObjectModel> objects){
        super(context, resource, objects);
        activity = context;
        entries = objects;

    }

    private static class ViewHolder {
        public LinearLayout lay_chat_group_item;
        public ImageView static_pin;
        public ImageView imageView;
        public TextView text;
        public TextView name;
        public TextView unread;
        public TextView nick;

    }

    /**
     * convertView is ignored; a null group yields a null view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        final ObjectModel model = entries.get(position);
        View view_li = null;
        if (model != null) {
            LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            view_li = inflator.inflate(R.layout.row_chat_group, parent, false);

            holder.name = (TextView) view_li.findViewById(R.id.name);
            holder.nick = (TextView) view_li.findViewById(R.id.nick);
            holder.unread = (TextView) view_li.findViewById(R.id.unread);
            holder.text = (TextView) view_li.findViewById(R.id.text);
            holder.imageView = (ImageView) view_li.findViewById(R.id.icon);
            holder.static_pin = (ImageView) view_li.findViewById(R.id.static_pin);
            holder.lay_chat_group_item = (LinearLayout) view_li.findViewById(R.id.lay_chat_group_item);
            view_li.setTag(holder);
            holder.name.setText(model.get_data("name",  "-"));
            // The counter text is set even when hidden; a missing count shows "0".
            holder.unread.setText(model.get_data("unread",  "0"));
            // The default of 1 means a group without a read key hides the badge, and only read ==
            // 0 shows it.
            if (model.get_data("read",1) == 0) {
                holder.unread.setVisibility(View.VISIBLE);
            } else {
                holder.unread.setVisibility(View.GONE);
            }

            // Only fixed == 1 shows the pin; a missing key counts as 0.
            if (model.get_data("fixed",0) == 1) {
                holder.static_pin.setVisibility(View.VISIBLE);
            } else {
                holder.static_pin.setVisibility(View.GONE);
            }
            holder.text.setTextSize(Utils.map(VarApplication.ds_main_settings.getConf("chat_font_size",30), 0, 100, 14, 30));
            // The nickname is cleared first, so it stays empty when no message or no sender is
            // found.
            holder.nick.setText("");
            // Finds the message whose group_id matches this group's id; the group's own id is
            // given as the group_id value.
            ObjectModel last_message = VarApplication.getModelBy(VarApplication.chatMessages, "group_id", model.get_data("id",  "0"), true);
            String last_text = "";
            if(last_message!=null){
                last_text = last_message.get_data("message","");

                ObjectModel last_client = VarApplication.getModelBy(VarApplication.chatClients, "client_id", last_message.get_data("client_id","0"), false);
                if(last_client!=null){
                    // Fallback text used when the sender has no nickname.
                    holder.nick.setText(last_client.get_data("nickname", "без имени"));
                }
            } else {
                // Placeholder text shown when the group has no messages.
                last_text = "нет сообщений";
            }
            holder.text.setText(last_text);

            // Creates elletra/ and elletra/users/ before the avatar path is used; errors are
            // printed and the row is still built.
            final String dest_dir = ActivityMain.getInstance().getFilesDir().getAbsolutePath()+"/elletra/";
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
            // The avatar is chosen by the group's client_id, default "0", so groups without one
            // share ava_0.png.
            String url = dest_dir+"users/ava_"+ model.get_data("client_id", "0")+".png";
            File file = new File(url);
            if (!file.exists()) {
                // With no cached file, the avatar is fetched from the host setting's client image
                // URL with the start_random setting as r.
                new DownloadImageTask(holder.imageView, true, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://" + VarApplication.ds_main_settings.getConf("host", "") + "/images/client.php?id=" + model.get_data("client_id", "0") + "&type=s&r=" + VarApplication.ds_main_settings.getConf("start_random", ""));
            } else {
                holder.imageView.setImageDrawable(Drawable.createFromPath(url));

            }
        }
        return view_li;
    }



}
