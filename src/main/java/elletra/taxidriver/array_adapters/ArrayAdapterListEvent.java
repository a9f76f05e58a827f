/*
 * Lists events as a yellow star and the event text, recycling rows through a ViewHolder stored as
 * the view's tag.
 */
package elletra.taxidriver.array_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elletra.taxidriver.objects.ObjectEvent;
import elletra.taxipr.viewer.R;

import java.util.ArrayList;

/**
 * Needs an Activity rather than a plain Context, which it uses to get the inflater.
 */
public class ArrayAdapterListEvent extends ArrayAdapter<ObjectEvent> {
    private final Activity activity;
    private final ArrayList<ObjectEvent> entries;

    public ArrayAdapterListEvent(Activity context, int resource, final ArrayList<ObjectEvent> objects){
        super(context, resource, objects);
        activity = context;
        entries = objects;

    }

    private static class ViewHolder {
        public ImageView imageView;
        public TextView text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A holder is created only on first inflation; reused views give theirs back through
        // getTag.
        if(convertView == null){
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.rowlayoutevent, parent, false);
            holder.text = (TextView)convertView.findViewById(R.id.text);
            holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }
        final ObjectEvent event = entries.get(position);
        if (event != null) {
            // Every event shows the same star icon, so only the text differs between rows.
            holder.imageView.setImageResource(R.drawable.star_yellow);
            holder.text.setText(event.getText());
        }
        return convertView;
    }

}
