/*
 * Builds rows for options, each with an icon, a name, a cost with the currency setting appended
 * and a yellow marker. The same row is used for spinner drop-downs and the closed view.
 */
package elletra.taxidriver.array_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectOption;
import elletra.taxipr.viewer.R;

import java.util.List;

public class ArrayAdapterOption extends ArrayAdapter<ObjectOption> {

    private Context context;
    private List<ObjectOption> objects;

    public ArrayAdapterOption(Context context, int textViewResourceId, List<ObjectOption> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Returns the count held by ArrayAdapter, which is the size of the list given to the
     * constructor.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * A new list_item_option row is inflated for every position, and convertView is not reused.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.list_item_option, parent, false);

        ImageView icon = row.findViewById(R.id.picker_image);
        icon.setImageResource(objects.get(position).getImageResource());
        TextView label = row.findViewById(R.id.name);
        TextView info = row.findViewById(R.id.info);
        TextView cost = row.findViewById(R.id.cost);
        View selected = row.findViewById(R.id.selected);
        label.setText(objects.get(position).getName());
        // The cost string is parsed as a float only to decide whether to show it. "150" shows
        // "150" plus a space and the currency setting, while "0" or a negative value shows
        // nothing. A non-numeric cost throws NumberFormatException out of this method.
        if (Float.parseFloat(objects.get(position).getCost())>0) {
            cost.setText(objects.get(position).getCost() + " " + VarApplication.ds_main_settings.getConf("currency", ""));
        }else{
            cost.setText("");
        }
        info.setText("");

        // The marker is set yellow on every row, whatever the option.
        selected.setBackground(context.getDrawable(R.color.yellow));

        return row;
    }
}
