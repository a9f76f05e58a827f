/*
 * Binds ObjectModel orders to rows of fragment_order. Each row owns a HolderOrderItem kept in the
 * view tag, which redraws it with the entry at its position whenever the list scrolls.
 */
package elletra.taxidriver.array_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectModel;
import elletra.taxidriver.viewer.HolderOrderItem;
import elletra.taxipr.viewer.R;

import java.util.ArrayList;

public class ArrayAdapterListOrder extends ArrayAdapter<ObjectModel> {
    private final Context activity;
    private final ArrayList<ObjectModel> entries;

    /**
     * The same fragment_order layout is given to ArrayAdapter and inflated in getView. The list
     * size is logged when the adapter is built.
     */
    public ArrayAdapterListOrder(Context context,  ArrayList<ObjectModel> entries) {
        super(context, R.layout.fragment_order, entries);
        VarApplication.log("init ArrayAdapterListOrder entries.count:"+entries.size());
        this.activity = context;
        this.entries = entries;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        HolderOrderItem item = null;
        // Only first-time rows are inflated and logged, so the log shows how many row views the
        // list actually creates. Recycled rows just fetch their holder and redraw.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(R.layout.fragment_order, parent, false);
            item = new HolderOrderItem(view);
            view.setTag(item);
            VarApplication.log("getView() position="+position+" view "+view.getId());
        } else {
            item = (HolderOrderItem) view.getTag();
        }
        item.draw_order(entries.get(position));
        return view;
    }
}
