/*
 * Shows a list of plain strings, one per row of the stock layout. The row's single TextView is
 * cached in a ViewHolder on the row's tag.
 */
package elletra.taxidriver.array_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elletra.taxipr.viewer.R;

import java.util.ArrayList;

public class ArrayAdapterListStock extends ArrayAdapter<String> {

    private final Context activity;
    private final ArrayList<String> stock;

    public ArrayAdapterListStock(Context context, int textViewResourceId, ArrayList<String> stock) {
        super(context, textViewResourceId, stock);
        this.activity = context;
        this.stock = stock;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder = null;
        // A fresh row is inflated and its holder stored, while a recycled row gives back its
        // holder. As a result only setText runs while scrolling.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.stock, parent, false);

            holder = new ViewHolder();
            holder.stock = (TextView) view.findViewById(R.id.stock);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The string at this position is written unchanged, with no parsing or formatting.
        final String carcount = stock.get(position);

        holder.stock.setText(carcount);

        return view;
    }

    private static class ViewHolder {
        public TextView stock;

    }
}
