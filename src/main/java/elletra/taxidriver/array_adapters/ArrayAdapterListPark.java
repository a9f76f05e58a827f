/*
 * Shows parks as rows holding a colour swatch, the park name and a queue of car chips built from
 * the park's stock JSON. Each bind fills the row from an ObjectPark and from shared VarApplication
 * state: the GPS park id, the car class list chList and the driver's car_id setting. Tapping the
 * name or the queue stores the park in VarApplication.temp_park and then calls
 * BaseActivity.sendStartViewPark, so the opened screen can read which park was chosen.
 */
package elletra.taxidriver.array_adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.main.BaseActivity;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectPark;
import elletra.taxipr.viewer.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrayAdapterListPark extends ArrayAdapter<ObjectPark> {

    private final Context activity;
    private final ArrayList<ObjectPark> entries;

    public ArrayAdapterListPark(Context context, int textViewResourceId, ArrayList<ObjectPark> entries) {
        super(context, textViewResourceId, entries);
        this.activity = context;
        this.entries = entries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder = null;
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.park_layout, parent, false);

            holder = new ViewHolder();
            holder.park_color = view.findViewById(R.id.park_color);
            holder.park = (TextView) view.findViewById(R.id.park);
            holder.queue = (LinearLayout) view.findViewById(R.id.queue);
            holder.stock = (TextView) view.findViewById(R.id.stock);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ObjectPark parkitem = entries.get(position);
        if (parkitem != null) {
            holder.park.setText(parkitem.toString());
            // The name turns yellow only for the park the GPS places the driver in. The > 0 test
            // keeps an unset gps_park_id of 0 from matching a park id of 0, so two ids of 0 still
            // give white.
            if (VarApplication.gps_park_id == parkitem.getPark_id() && VarApplication.gps_park_id > 0) {
                holder.park.setTextColor(VarApplication.context.getResources().getColor(R.color.yellow));
            } else {
                holder.park.setTextColor(VarApplication.context.getResources().getColor(R.color.white));
            }

            // A color that Color.parseColor cannot read is logged and leaves no swatch, so the rest
            // of the row is still filled.
            try {
                holder.park_color.setBackgroundColor(Color.parseColor("#" + parkitem.getColor()));
            } catch (Exception e) {
                e.printStackTrace();
                holder.park_color.setBackgroundColor(Color.TRANSPARENT);
            }
            // The raw stock text is written but hidden with GONE. The visible form of the stock is
            // the chip queue built below.
            holder.stock.setText(parkitem.getStock());
            holder.stock.setVisibility(View.GONE);

            // Listeners are set on every bind, replacing the recycled row's old ones, so a tap
            // always uses the park now at this position. temp_park is set before sendStartViewPark
            // runs.
            holder.queue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VarApplication.log("OnItemClickListener " + position);
                    VarApplication.temp_park = parkitem;
                    BaseActivity.sendStartViewPark(activity);
                }
            });

            holder.park.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VarApplication.log("OnItemClickListener " + position);
                    VarApplication.temp_park = parkitem;
                    BaseActivity.sendStartViewPark(activity);
                }
            });

            // Recycled rows still carry the previous park's chips, so the queue is emptied before
            // new ones are added.
            holder.queue.removeAllViewsInLayout();
            try {
                String stock = parkitem.getStock();
                // An empty stock string leaves the queue empty. Otherwise the string is parsed as
                // a JSON array of car objects, and a parse failure is caught below, which also
                // leaves the queue empty.
                if (!stock.equals("")) {
                    JSONArray str_carlist = new JSONArray(stock);
                    for (int k = 0; k < str_carlist.length(); k++) {
                        JSONObject car = str_carlist.getJSONObject(k);
                        // Errors for one car, such as a missing "p" or "c" key or an unreadable
                        // colour, are caught here. Only that chip is lost and the loop goes on.
                        try {
                            // Car objects without an "i" key make no chip.
                            if (car.has("i")) {
                                TextView textViewTemp = new TextView(this.activity);

                                textViewTemp.setPadding(5, 2, 5, 2);
                                textViewTemp.setTextSize(16f);
                                textViewTemp.setText(car.getString("p"));
                                textViewTemp.setTextColor(Color.BLACK);
                                textViewTemp.setTypeface(null, Typeface.BOLD);

                                textViewTemp.setBackgroundColor(Color.WHITE);
                                // The chip starts white and takes the colour of the chList entry
                                // whose getCh equals the car's "c". The loop does not stop at a
                                // match, so when there are duplicates the last match wins.
                                for (int c = 0; c < VarApplication.chList.size(); c++) {
                                    if (VarApplication.chList.get(c).getCh().equals(car.getString("c"))) {
                                        textViewTemp.setBackgroundColor(Color.parseColor("#" + VarApplication.chList.get(c).getColor()));
                                    }
                                }
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.setMargins(10, 0, 0, 0);
                                textViewTemp.setLayoutParams(params);
                                // highlight the driver's own car in the queue
                                if (car.getString("i").equals(VarApplication.ds_main_settings.getConf("car_id", "0"))) {
                                    // This runs when "i" equals the car_id setting, which is read
                                    // with a default of "0". The chip then gets yellow text over
                                    // the d_button_car drawable, which replaces the class colour.
                                    textViewTemp.setTextColor(Color.YELLOW);
                                    textViewTemp.setText(textViewTemp.getText());
                                    textViewTemp.setBackgroundResource(R.drawable.d_button_car);
                                }

                                holder.queue.addView(textViewTemp);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Holds the views of one park row. The fields are filled once at inflation and read on every
     * later bind.
     */
    private static class ViewHolder {

        public TextView park;
        public LinearLayout queue;
        public TextView stock;
        public View park_color;

    }
}
