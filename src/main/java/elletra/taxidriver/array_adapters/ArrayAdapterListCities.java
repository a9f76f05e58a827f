/*
 * Lists cities as a colored marker plus a name, recycling rows through a tag-stored ViewHolder.
 * The city matching VarApplication.gps_city_id is highlighted. Tapping a name sets
 * ActivityMain.holderParks.current_city_id and then calls holderParks.update().
 */
package elletra.taxidriver.array_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectModel;
import elletra.taxidriver.viewer.ActivityMain;
import elletra.taxipr.viewer.R;

import java.util.ArrayList;

public class ArrayAdapterListCities extends ArrayAdapter<ObjectModel> {
    private final Context activity;
    private final ArrayList<ObjectModel> entries;



    public ArrayAdapterListCities(Context context, int resource, final ArrayList<ObjectModel> objects){
        super(context, resource, objects);
        activity = context;
        entries = objects;

    }

    private static class ViewHolder {
        public View city_color;
        public TextView city_name;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // A holder is made only for a fresh inflation; reused views carry theirs as the tag.
        if(view == null){
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.city_layout, parent, false);
            holder.city_color = view.findViewById(R.id.city_color);
            holder.city_name = (TextView)view.findViewById(R.id.city_name);
            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();

        }
        final ObjectModel city = entries.get(position);
        if (city  != null) {
            // A missing name shows "???".
            holder.city_name.setText(city.get_data("name", "???"));
            // The city whose id equals gps_city_id gets yellow text and a lime marker, and every
            // other city gets white and gray; both branches set the colors, so reused rows never
            // keep stale ones.
            if(VarApplication.gps_city_id == city.get_data("id",0)){
                holder.city_name.setTextColor(VarApplication.context.getResources().getColor(R.color.yellow));
                holder.city_color.setBackgroundColor(VarApplication.context.getResources().getColor(R.color.lime));
            } else {
                holder.city_name.setTextColor(VarApplication.context.getResources().getColor(R.color.white));
                holder.city_color.setBackgroundColor(VarApplication.context.getResources().getColor(R.color.gray));
            }
            // A new listener is set on each bind, replacing the one a reused row had, so a tap
            // always refers to the city now shown.
            holder.city_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id must be set before update() so the refresh works on the tapped city.
                    ActivityMain.holderParks.current_city_id = city.get_data("id",0);
                    ActivityMain.holderParks.update();

                }
            });
        }
        return view;
    }

}
