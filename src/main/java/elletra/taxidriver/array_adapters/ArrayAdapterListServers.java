/*
 * Lists servers as rows of rowlayoutserver, showing each ObjectServer's name and city name. Row
 * views are recycled through a ViewHolder kept in the view tag.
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

import elletra.taxidriver.objects.ObjectServer;
import elletra.taxipr.viewer.R;

import java.util.ArrayList;

public class ArrayAdapterListServers extends ArrayAdapter<ObjectServer> {
    private final Activity activity;
    private final ArrayList<ObjectServer> entries;

    /**
     * Takes an Activity rather than a plain Context, and uses it to reach the layout inflater.
     */
    public ArrayAdapterListServers(Activity context, int textViewResourceId, ArrayList<ObjectServer> entries) {
        super(context, textViewResourceId, entries);
        this.activity = context;
        this.entries = entries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder viewHolder = null;
        // The child views are looked up once, when a row is first inflated, and stored in the tag.
        // Later binds cast the tag back instead of searching the view tree.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.rowlayoutserver, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.taxiName = (TextView) rowView.findViewById(R.id.taxiName);
            viewHolder.cityName = (TextView) rowView.findViewById(R.id.cityName);
            viewHolder.poz = (TextView) rowView.findViewById(R.id.poz);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        final ObjectServer objectitem = entries.get(position);
        // A null entry leaves the row as it was. Otherwise the name and city are written, and the
        // city size is set to 20 scaled pixels, the unit setTextSize(float) uses, on every bind.
        if (objectitem != null) {
            viewHolder.taxiName.setText(objectitem.getName());
            viewHolder.cityName.setTextSize(20);
            viewHolder.cityName.setText(objectitem.getCity_name());
        }
        return rowView;
    }

    private static class ViewHolder {
        public TextView taxiName;
        public TextView cityName;
        public TextView poz;
        public ImageView icon;
    }


}
