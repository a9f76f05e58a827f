/*
 * Builds tariff rows with an icon, a name, a cost and a full description, marking the tariff now
 * in use and the driver's own tariff. Both markers come from comparing ids with
 * VarApplication.current_tariff and VarApplication.my_tariff. The rows therefore reflect whatever
 * those shared fields hold when the list redraws.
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
import elletra.taxidriver.objects.ObjectTarif;
import elletra.taxipr.viewer.R;

import java.util.List;

public class ArrayAdapterTarif extends ArrayAdapter<ObjectTarif> {

    private Context context;
    private List<ObjectTarif> objects;

    public ArrayAdapterTarif(Context context, int textViewResourceId, List<ObjectTarif> objects) {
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

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Inflates a fresh list_item_tarif on each call. The drop-down and the main view share this
     * code.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.list_item_tarif, parent, false);

        ImageView icon = row.findViewById(R.id.picker_image);
        icon.setImageResource(objects.get(position).getImageResource());
        TextView label = row.findViewById(R.id.name);
        TextView info = row.findViewById(R.id.info);
        TextView tarif_state = row.findViewById(R.id.tarif_state);
        TextView cost = row.findViewById(R.id.cost);
        View selected = row.findViewById(R.id.selected);
        label.setText(objects.get(position).toString());
        cost.setText(objects.get(position).toCostString());
        info.setText(objects.get(position).toStringTarifAll());
        // selected - цвет выбора тарифа
        if (VarApplication.context!=null) {
            // Ids are compared with ==. The row whose id equals current_tariff's id is yellow, and
            // every other row is transparent.
            if (VarApplication.current_tariff.getId() == objects.get(position).getId()) {
                selected.setBackground(VarApplication.context.getResources().getDrawable(R.color.yellow));
            } else {
                selected.setBackground(VarApplication.context.getResources().getDrawable(R.color.transparent));
            }
        }

        // tarif_state shows only on the row whose id equals my_tariff's. Other rows hide it with
        // GONE, so it takes no space.
        if (VarApplication.my_tariff.getId()==objects.get(position).getId()){
            tarif_state.setVisibility(View.VISIBLE);
        } else {
            tarif_state.setVisibility(View.GONE);
        }

        return row;
    }
}
