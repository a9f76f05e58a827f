/*
 * Adapter for log entries, usable in a list or a spinner drop-down. Its rows show each entry's
 * "time" and "text" values, read through ObjectModel.get_data.
 */
package elletra.taxidriver.array_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elletra.taxidriver.objects.ObjectModel;
import elletra.taxipr.viewer.R;

import java.util.List;

public class ArrayAdapterLogs extends ArrayAdapter<ObjectModel> {

    private Context context;
    // log entries with "time" and "text" data
    private List<ObjectModel> objects;

    public ArrayAdapterLogs(Context context, int textViewResourceId, List<ObjectModel> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
    }

    /**
     * Both the drop-down and the main view go through getCustomView, so a spinner's open list and
     * its closed view look the same.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a new list_logs_item on every call and ignores convertView. A missing key falls
     * back to the empty string passed as the default to get_data.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.list_logs_item, parent, false);
        TextView log_time = (TextView) row.findViewById(R.id.log_time);
        TextView log_text = (TextView) row.findViewById(R.id.log_text);
        log_time.setText(objects.get(position).get_data("time",""));
        log_text.setText(objects.get(position).get_data("text",""));
        return row;
    }
}
