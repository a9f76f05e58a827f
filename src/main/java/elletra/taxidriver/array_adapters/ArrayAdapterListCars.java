/*
 * Adapts the driver's car list to rows of R.layout.row_car, filling a name line and a colour-coded
 * access line for each car. A passed-in row is reused, and a row is inflated only when none is
 * given.
 */
package elletra.taxidriver.array_adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import elletra.taxidriver.R;
import elletra.taxidriver.objects.ObjectCar;

import java.util.List;

/**
 * Car list of the driver: call sign, car and number, then whether the car may be taken.
 */
public class ArrayAdapterListCars extends ArrayAdapter<ObjectCar> {
    /**
     * Kept to reach the layout inflater.
     */
    private final Context activity;

    public ArrayAdapterListCars(Context context, int resource, List<ObjectCar> objects) {
        super(context, resource, objects);
        activity = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_car, parent, false);
        }
        ObjectCar car = getItem(position);
        TextView name = (TextView) view.findViewById(R.id.car_name);
        TextView status = (TextView) view.findViewById(R.id.car_status);
        // For ch "12", poz "3" and carnr "A1", the text is "12-3 ", then the car's toString, then
        // " (A1)".
        name.setText(car.getCh() + "-" + car.getPoz() + " " + car + " (" + car.getCarnr() + ")");
        // Statuses 4, 7 and 8 block the car, as ActivityProfile checks on selection.
        boolean blocked = car.getStatus().equals("4") || car.getStatus().equals("7") || car.getStatus().equals("8");
        // A non-empty cause follows the state after ": ". For example, status "4" with cause
        // "repair" gives "Нет доступа: repair".
        status.setText((blocked ? "Нет доступа" : "Доступен") + (car.getCause().equals("") ? "" : ": " + car.getCause()));
        // Blocked rows are red and available ones green.
        status.setTextColor(blocked ? Color.rgb(255, 85, 85) : Color.rgb(85, 255, 85));
        return view;
    }
}
