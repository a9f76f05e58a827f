/*
 * Shows GPS track entries as rows. Each row gives a status icon and label chosen from the entry's
 * sent state, the start time as hours and minutes, the status text and the track's string form. A
 * new row_tax_history view is inflated on every call, and convertView is never reused.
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

import elletra.taxidriver.objects.ObjectGPSTrack;
import elletra.taxipr.viewer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ArrayAdapterListTaxHistory extends ArrayAdapter<ObjectGPSTrack> {
    private final Activity activity;

    private final ArrayList<ObjectGPSTrack> entries;
    public ArrayAdapterListTaxHistory(Activity context, int textViewResourceId, ArrayList<ObjectGPSTrack> entries) {
        super(context, textViewResourceId, entries);
        this.activity = context;
        this.entries = entries;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = null;
        final ObjectGPSTrack objectitem = entries.get(position);

        // A new row and holder are built on every call. The holder is set as the tag but is only
        // used within this call.
        if (objectitem != null) {
            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_tax_history, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.datetime = (TextView) rowView.findViewById(R.id.datetime);
            viewHolder.sender = (TextView) rowView.findViewById(R.id.sender);
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.text = (TextView) rowView.findViewById(R.id.text);
            viewHolder.imageView = (ImageView) rowView.findViewById(R.id.icon);

            rowView.setTag(viewHolder);


            // getSended picks one of four icon and label pairs, for the values 1, 0, 2 and 3. Any
            // other value leaves the icon and label as the layout defines them.
            if (objectitem.getSended() == 1) {
                viewHolder.imageView.setImageResource(R.drawable.server_ok);
                viewHolder.sender.setText("Отправлен");
            } else if (objectitem.getSended() == 0) {
                viewHolder.imageView.setImageResource(R.drawable.server_add);
                viewHolder.sender.setText("Будет отправлен");
            }else if (objectitem.getSended() == 2) {
                viewHolder.imageView.setImageResource(R.drawable.server_id_card);
                viewHolder.sender.setText("Текущий трек");
            }else if (objectitem.getSended() == 3) {
                viewHolder.imageView.setImageResource(R.drawable.server_view);
                viewHolder.sender.setText("Суммарный трек");
            }

            // getStart_time is taken as Unix seconds and multiplied by 1000L in long arithmetic to
            // get Date's milliseconds. For example, 3600 becomes 3,600,000 ms, one hour past the
            // epoch, and is shown as 24-hour HH:mm in the device's default time zone.
            Date date = new Date(objectitem.getStart_time() * 1000L);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            viewHolder.datetime.setText(formatter.format(date));

            // getStatusText fills the name field and toString fills the text field.
            viewHolder.name.setText(objectitem.getStatusText());
            viewHolder.text.setText(objectitem.toString());
        }
        return rowView;
    }

    private static class ViewOrderHolder {
        public TextView datetime;
        public TextView sender;
        public TextView name;
        public TextView text;
        public ImageView imageView;
    }

    private static class ViewHolder {
        public TextView datetime;
        public TextView sender;
        public TextView name;
        public TextView text;
        public ImageView imageView;
    }

}
