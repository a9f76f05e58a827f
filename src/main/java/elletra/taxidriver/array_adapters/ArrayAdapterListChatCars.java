/*
 * Shows one row per car model with the nickname in black on the row_message_cars layout.
 */
package elletra.taxidriver.array_adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elletra.taxidriver.objects.ObjectModel;
import elletra.taxipr.viewer.R;

import java.util.ArrayList;

/**
 * Adapter over the car models given to the constructor; it reads each row from that same list.
 */
public class ArrayAdapterListChatCars extends ArrayAdapter<ObjectModel> {
    private final Context activity;
    private final ArrayList<ObjectModel> entries;


    public ArrayAdapterListChatCars(Context context, int resource, final ArrayList<ObjectModel> objects){
        super(context, resource, objects);
        activity = context;
        entries = objects;

    }

    private static class ViewHolder {
        public ImageView type_icon;
        public TextView type_text;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        final ObjectModel car = entries.get(position);
        View view_li = null;
        if (car != null) {
            LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            view_li = inflator.inflate(R.layout.row_message_cars, parent, false);

            holder.type_icon = (ImageView)view_li.findViewById(R.id.type_icon);
            holder.type_text = (TextView)view_li.findViewById(R.id.type_text);
            view_li.setTag(holder);
            // A missing nickname shows as an empty string.
            holder.type_text.setText(car.get_data("nickname",""));
            holder.type_text.setTextColor(Color.BLACK);
        }
        return view_li;
    }



}
