/*
 * Shows order history rows with the fragment_order layout, handing each order to
 * HolderOrderItem.draw_order. A HolderOrderItem is built once per inflated view and kept as its
 * tag.
 */
package elletra.taxidriver.array_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import elletra.taxidriver.objects.ObjectModel;
import elletra.taxidriver.viewer.HolderOrderItem;
import elletra.taxipr.viewer.R;

import java.util.ArrayList;

public class ArrayAdapterListHistory extends ArrayAdapter<ObjectModel> {

    private final Context activity;
    private final ArrayList<ObjectModel> entries;



    public ArrayAdapterListHistory(Context context, int resource, final ArrayList<ObjectModel> objects){
        super(context, resource, objects);
        activity = context;
        entries = objects;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        HolderOrderItem holder;

        // A new view and holder are made only when there is nothing to recycle; otherwise the
        // holder comes back from the tag.
        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_order, parent, false);
            holder = new HolderOrderItem(convertView);

            convertView.setTag(holder);

        } else {

            holder = (HolderOrderItem) convertView.getTag();

        }
        ObjectModel orderitem = entries.get(position);
        // The same holder redraws whichever order now sits at this position.
        holder.draw_order(orderitem);

        return convertView;
    }

}
