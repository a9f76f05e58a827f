/*
 * Lists chat types as an icon and a title. Rows are recycled: a ViewHolder is made only when
 * convertView is null and is read back from the tag otherwise.
 */
package elletra.taxidriver.array_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elletra.taxidriver.objects.ObjectChatType;
import elletra.taxipr.viewer.R;

import java.util.ArrayList;

public class ArrayAdapterListChatTypes extends ArrayAdapter<ObjectChatType> {
    private final Context activity;
    private final ArrayList<ObjectChatType> entries;


    public ArrayAdapterListChatTypes(Context context, int resource, final ArrayList<ObjectChatType> objects){
        super(context, resource, objects);
        activity = context;
        entries = objects;

    }

    private static class ViewHolder {
        public ImageView type_icon;
        public TextView type_text;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // The holder is stored as the tag only on first inflation, so a reused view always carries
        // one.
        if(convertView==null){
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_message_type, parent, false);
            holder.type_icon = (ImageView)convertView.findViewById(R.id.type_icon);
            holder.type_text = (TextView)convertView.findViewById(R.id.type_text);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }
        final ObjectChatType chattype = entries.get(position);
        if (chattype != null) {
            // Ids 0, 1 and 2 pick the room, camera and place-marker icons; any other id sets no
            // icon, so a reused row keeps its previous one.
            if(chattype.getId()==0){
                holder.type_icon.setImageResource(R.drawable.chat_room);
            } else if(chattype.getId()==1){
                holder.type_icon.setImageResource(R.drawable.camera);
            } else if(chattype.getId()==2){
                holder.type_icon.setImageResource(R.drawable.place_marker);
            }
            holder.type_text.setText(chattype.getTitle());
            // Size is set on every bind, so reused rows always show 20.
            holder.type_text.setTextSize(20);
        }
        return convertView;
    }

}
