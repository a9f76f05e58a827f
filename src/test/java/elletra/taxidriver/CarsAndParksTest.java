/*
 * Covers steps after sign-in that depend on server data: picking a car from the list that code
 * 87654321 gets, the park list, queue, and coffee, busy and home states for code 12345678, and the
 * polygon test VarApplication.isInside used for park areas. The UI tests click real views and wait
 * with Host.until. After an action they check the screen, through the title and visible buttons,
 * and where it matters the state StandInServer recorded. The title text is the main sign of the
 * driver's state and is read through title.
 */
package elletra.taxidriver;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.maps.Point;
import elletra.taxidriver.viewer.ActivityMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CarsAndParksTest extends AppTest {
	/**
	 * The tests compare this text with strings such as " Такси Тест - Свободен", leading space
	 * included.
	 */
	private static String title(ActivityMain a) {
		return ((TextView) a.findViewById(R.id.textTitle)).getText().toString();
	}

	@Test
	public void chooseCar() throws Exception {
		ActivityMain a = Host.start();
		Host.until(5000, () -> a.findViewById(R.id.login).getVisibility() == View.VISIBLE);
		((EditText) a.findViewById(R.id.editElletraCode)).setText("87654321");
		a.findViewById(R.id.btn_login).performClick();
		ListView cars = a.findViewById(R.id.cars_list);
		// Up to 20 s, because the code goes to the server before the car list is filled; this code
		// has two cars.
		assertTrue(Host.until(20000, () -> a.findViewById(R.id.view_cars).getVisibility() == View.VISIBLE && cars.getChildCount() == 2));
		assertEquals("Нет доступа: Техосмотр", ((TextView) cars.getChildAt(1).findViewById(R.id.car_status)).getText().toString());
		// The second car carries a no-access status, so clicking it shows a toast and leaves the
		// car list open.
		cars.performItemClick(cars.getChildAt(1), 1, 1);
		assertTrue(Host.until(2000, () -> "Нет доступа!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_cars).getVisibility());
		cars.performItemClick(cars.getChildAt(0), 0, 0);
		assertTrue(Host.until(5000, () -> title(a).equals(" Такси Тест - Свободен")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lay_online1).getVisibility());
		// The choice is checked on the server too: the first driver in StandInServer's state now
		// has car 103.
		JSONObject d = StandInServer.state().getJSONArray("drivers").getJSONObject(0);
		assertEquals(103, d.getInt("car_id"));
	}

	private static boolean shown(ActivityMain a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void parksAndQueue() throws Exception {
		assertTrue(Host.signIn("12345678"));
		ActivityMain a = Host.activity.get();
		Host.gps(55.7750, 37.6560, 0); // in the park Вокзал
		// A position inside the park's area at speed 0 makes both the ready and list buttons
		// appear.
		assertTrue(Host.until(10000, () -> shown(a, R.id.btn_park_ready) && shown(a, R.id.btn_park_list)));
		a.findViewById(R.id.btn_park_list).performClick();
		ListView parks = a.findViewById(R.id.parks_list);
		assertTrue(Host.until(3000, () -> parks.getChildCount() == 3));
		assertEquals("Тестоград", ((TextView) a.findViewById(R.id.parks_city)).getText().toString());
		parks.getChildAt(0).findViewById(R.id.park).performClick();
		assertTrue(Host.until(3000, () -> shown(a, R.id.view_park)));
		a.findViewById(R.id.set_sector).performClick();
		assertTrue(Host.until(5000, () -> title(a).startsWith(" Вокзал 1-й")));
		// After the driver joins the sector, the first park's queue holds one entry, the driver's
		// car 101.
		assertTrue(Host.until(3000, () -> parks.getChildCount() == 3 && ((ViewGroup) parks.getChildAt(0).findViewById(R.id.queue)).getChildCount() == 1));
		assertEquals("101", ((TextView) ((ViewGroup) parks.getChildAt(0).findViewById(R.id.queue)).getChildAt(0)).getText().toString());
		// a park with no color, drawn in a row that showed a colored one, gets no swatch
		VarApplication.current_parks.get(1).setColor("");
		// Row 0's view is passed in to be reused, so a color left over from the park drawn there
		// before would show up in the swatch.
		View row = parks.getAdapter().getView(1, parks.getChildAt(0), parks);
		// An empty color string must give a transparent background, not the color of the row that
		// was reused.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.findViewById(R.id.park_color).getBackground()).getColor());
		a.findViewById(R.id.close_parks).performClick();
		assertTrue(Host.until(3000, () -> shown(a, R.id.btn_park_coffe)));
		a.findViewById(R.id.btn_park_coffe).performClick();
		assertTrue(Host.until(3000, () -> shown(a, R.id.btn_park_uncoffe)));
		a.findViewById(R.id.btn_park_uncoffe).performClick();
		assertTrue(Host.until(3000, () -> shown(a, R.id.btn_park_coffe)));
		a.findViewById(R.id.btn_park_busy).performClick();
		// The busy button opens a confirmation dialog, and its OK must be pressed before the title
		// turns to busy.
		Dialog busy = ShadowDialog.getLatestDialog();
		busy.findViewById(R.id.dialog_ok).performClick();
		assertTrue(Host.until(3000, () -> title(a).equals(" Такси Тест - Занят")));
		a.findViewById(R.id.btn_menu).performClick();
		a.findViewById(R.id.btn_home).performClick();
		assertTrue(Host.until(3000, () -> title(a).equals(" Такси Тест - Дома")));
	}

	@Test
	public void parkAreaContainsOnlyPointsInside() {
		// One ring of [latitude, longitude] pairs inside two arrays; 55.7750 lies between 55.7720
		// and 55.7780, and 37.6560 between 37.6500 and 37.6620.
		String area = "[[[55.7780,37.6500],[55.7780,37.6620],[55.7720,37.6620],[55.7720,37.6500]]]";
		assertTrue(VarApplication.isInside(area, new Point(55.7750, 37.6560)));
		assertFalse(VarApplication.isInside(area, new Point(55.7750, 37.6700)));
		// The same numbers swapped fall outside, so each pair is read latitude first.
		assertFalse(VarApplication.isInside(area, new Point(37.6560, 55.7750)));
		// An empty area, or one nested too shallowly, counts as not inside instead of raising an
		// error.
		assertFalse(VarApplication.isInside("", new Point(55.7750, 37.6560)));
		assertFalse(VarApplication.isInside("[[55.7]]", new Point(55.7750, 37.6560)));
	}
}
