/*
 * Binds one statistics row layout and fills it from an ObjectHistoryStatistics read by string
 * keys. init looks up every view once. draw_order writes the period label, the date range, counts,
 * costs with the stored currency and distances in km. It also arms a one-shot button that requests
 * the detailed history for that row's period key. A null statistics object leaves the row's
 * previous contents in place.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.objects.ObjectHistoryStatistics;

public class HolderHistoryStatisticsItem {
    public Button btn_more_history;
    public TextView date;
    public TextView period;
    public TextView orders;
    public TextView cost;
    public TextView cost_orders;
    public TextView cancel;
    public TextView complete;
    public TextView distance_all;
    public TextView distance_free;
    public TextView distance_accept;
    public TextView distance_private;
    public TextView distance_private_cost;
    public TextView distance_order;

    public HolderHistoryStatisticsItem (View view) {
        this.init(view);
    }

    public void init(View view)  {

        btn_more_history = view.findViewById(R.id.btn_more_history);
        date = view.findViewById(R.id.date);
        period = view.findViewById(R.id.period);
        orders = view.findViewById(R.id.orders);
        cost = view.findViewById(R.id.cost);
        cost_orders = view.findViewById(R.id.cost_orders);
        cancel = view.findViewById(R.id.cancel);
        complete = view.findViewById(R.id.complete);
        distance_all = view.findViewById(R.id.distance_all);
        distance_free = view.findViewById(R.id.distance_free);
        distance_accept = view.findViewById(R.id.distance_accept);
        distance_private = view.findViewById(R.id.distance_private);
        distance_private_cost = view.findViewById(R.id.distance_private_cost);
        distance_order = view.findViewById(R.id.distance_order);


    }

    public void draw_order(ObjectHistoryStatistics stat) {

        // With a null stat nothing is written, so a recycled row keeps the texts of the item it
        // showed before.
        if (stat != null)   {

           String periodKey = stat.get_data("period", "");
           String dateStart = stat.get_data("date_start", "");
           String dateEnd = stat.get_data("date_end", "");

           String dateText = "";
           // Unless a branch below matches, the raw period key is shown as the label and the date
           // line stays empty.
           String periodText = periodKey;

           //day
           if (periodKey.contains("day"))  {
               dateText = Utils.getShortDate(dateStart);
               periodText = "Сегодня";
           }

           //current_month
           if (periodKey.contains("current_month"))  {
               periodText = Utils.getMonth(dateStart);
               dateText = "с " + Utils.getShortDate(dateStart) + " по " + Utils.getShortDate(dateEnd);
           }

           //previous_month
           if (periodKey.contains("previous_month"))  {
               // Gives the same output as the current_month branch: the month name of date_start,
               // then a "с … по …" range built from both dates.
               periodText = Utils.getMonth(dateStart);
               dateText = "с " + Utils.getShortDate(dateStart) + " по " + Utils.getShortDate(dateEnd);
           }



               // The listener captures this row's periodKey and is replaced on each draw; after
               // one click it removes itself, so one request is sent per draw.
               btn_more_history.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {

                       NotificationService.getHistory(VarApplication.ds_main_settings.getConf("client_id", 0), periodKey);
                       btn_more_history.setOnClickListener(null);
                   }
               });

           date.setText(dateText);
           period.setText(periodText);
           // The order count is complete plus cancel, read as floats with 0 for missing keys and
           // then rounded. For example, 12 and 3 give "15".
           orders.setText("" + Math.round(stat.get_data("complete", 0.0f) + stat.get_data("cancel", 0.0f)));

           float privateCost = stat.get_data("distance_private_cost", 0.0f);
           // The cost is shown as its stored string and is not rounded, whereas the
           // private-distance cost below is rounded. For example, 149.6 becomes "150".
           cost.setText(stat.get_data("cost", "0") + " " + VarApplication.ds_main_settings.getConf("currency", ""));

           distance_private_cost.setText(Math.round(privateCost) + " " + VarApplication.ds_main_settings.getConf("currency", ""));



           cost_orders.setText(stat.get_data("cost_orders", "0") + " " + VarApplication.ds_main_settings.getConf("currency", ""));
           cancel.setText(stat.get_data("cancel", "0"));
           complete.setText(stat.get_data("complete", "0"));
           // Each distance goes through the shared short distance formatter with a " км" suffix,
           // and a missing key is formatted as 0.0.
           distance_all.setText(Utils.formatdist_short.format(stat.get_data("distance_all", 0.0f)) + " км");
           distance_free.setText(Utils.formatdist_short.format(stat.get_data("distance_free", 0.0f)) + " км");
           distance_accept.setText(Utils.formatdist_short.format(stat.get_data("distance_accept",0.0f)) + " км");
           distance_private.setText(Utils.formatdist_short.format(stat.get_data("distance_private",0.0f)) + " км");
           distance_order.setText(Utils.formatdist_short.format(stat.get_data("distance_order",0.0f)) + " км");

        }


    }

    public void draw_order_changes(ObjectHistoryStatistics stat) {
    }

}
