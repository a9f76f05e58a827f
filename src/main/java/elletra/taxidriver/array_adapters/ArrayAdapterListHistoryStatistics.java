/*
 * Turns a list of history-statistics entries into list rows. Each row is built from
 * holder_history_statistics and handed to a HolderHistoryStatisticsItem, which draws the entry.
 */
package elletra.taxidriver.array_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import elletra.taxidriver.objects.ObjectHistoryStatistics;
import elletra.taxidriver.viewer.HolderHistoryStatisticsItem;
import elletra.taxipr.viewer.R;

import java.util.ArrayList;

public class ArrayAdapterListHistoryStatistics extends ArrayAdapter<ObjectHistoryStatistics> {
    private final Context activity;
    private final ArrayList<ObjectHistoryStatistics> entries;

    /**
     * The resource id goes only to ArrayAdapter, because getView always inflates its own layout.
     * The list is kept so that rows read the same entries the adapter counts.
     */
    public ArrayAdapterListHistoryStatistics(Context context, int textViewResourceId, ArrayList<ObjectHistoryStatistics> entries) {
        super(context, textViewResourceId, entries);
        this.activity = context;
        this.entries = entries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        HolderHistoryStatisticsItem item = null;
        // A new row gets a holder stored as its tag, and a recycled row reuses that tag. This way
        // inflation and view lookup happen once per row view, not once per position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.holder_history_statistics, parent, false);
            item = new HolderHistoryStatisticsItem(view);
            view.setTag(item);
        } else {
            item = (HolderHistoryStatisticsItem) view.getTag();
        }
        item.draw_order(entries.get(position));
        return view;
    }
}
