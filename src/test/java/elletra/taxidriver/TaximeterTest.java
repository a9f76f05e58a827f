package elletra.taxidriver;

import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;
import elletra.taxidriver.viewer.ActivityProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaximeterTest extends AppTest {
	/**
	 * Fix clock in milliseconds: starts at the wall clock and only moves forward, 2 s per fix.
	 */
	private static long time = System.currentTimeMillis();

	/** A GPS fix as the device's location provider delivers it. */
	static void gps(double la, double lo, float speed) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(la);
		l.setLongitude(lo);
		l.setSpeed(speed);
		l.setAccuracy(5);
		// Elapsed realtime is in nanoseconds, so the millisecond clock is scaled by a million.
		l.setElapsedRealtimeNanos((time += 2000) * 1000000L);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(l);
		// Runs the app for 100 ms so it handles this fix before the next one.
		Host.run(100);
	}

	static double money(String line) {
		// The greedy .* drops everything up to the last "/ ", then " руб" is removed: "0.6 км 1:05
		// / 21.04 руб" gives 21.04.
		return Double.parseDouble(line.replaceAll(".*/ | руб", ""));
	}

	static int seconds(String line) {
		// Takes the m:ss before " / ": "1:05 / 21.04 руб" gives 65.
		String[] t = line.split(" / ")[0].split(":");
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	/** The documents screen's taximeter button, which lets the meter start without an order. */
	static void allowFreeRide(ActivityMain a) {
		a.findViewById(R.id.btn_profile).performClick();
		a.findViewById(R.id.btn_documents).performClick();
		// Robolectric does not launch started activities, so the profile screen is built from the
		// intent ActivityMain queued.
		Robolectric.buildActivity(ActivityProfile.class, shadowOf(a).getNextStartedActivity()).setup().get()
				.findViewById(R.id.btn_taxometer).performClick();
		assertTrue(Host.until(3000, () -> a.findViewById(R.id.taxo_start).getVisibility() == View.VISIBLE));
	}

	@Test
	public void freeRideSumFromGpsAndTariffTrackSent() throws Exception {
		assertTrue(Host.signIn("55667788"));
		ActivityMain a = Host.activity.get();
		gps(55.7500, 37.6150, 0); // park and zone "Центр"
		assertTrue(Host.until(20000, () -> text(R.id.taxo_tariff).equals("Эконом 100 руб 20 руб/км")));
		allowFreeRide(a);

		a.findViewById(R.id.taxo_tariff).performClick();
		ListView tariffs = a.findViewById(R.id.tariff_list);
		tariffs.performItemClick(null, 1, 0);
		assertTrue(Host.until(2000, () -> text(R.id.taxo_tariff).equals("Комфорт 200 руб 30 руб/км")));
		// The city switch moves Комфорт from 200/30 to the city row's 250 boarding and 35 per km.
		a.findViewById(R.id.tarif_gorod).performClick();
		assertTrue(Host.until(2000, () -> text(R.id.taxo_tariff).equals("Комфорт 250 руб 35 руб/км")));

		a.findViewById(R.id.taxo_start).performClick();
		// Six fixes 0.0009° of latitude apart, about 0.6 km; the next fix repeats the last point
		// with speed 0, so standing time begins.
		for (int i = 1; i <= 6; i++) gps(55.7500 + i * 0.0009, 37.6150, 10);
		gps(55.7554, 37.6150, 0);
		// Changing tariff mid-ride must be refused with a toast.
		tariffs.performItemClick(null, 0, 0);
		assertTrue(Host.until(2000, () -> "Для смены тарифа нужно завершить заказ".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_track).getVisibility());
		a.findViewById(R.id.btn_track).performClick();
		assertTrue(Host.until(20000, () -> text(R.id.track_summary_cost_wait).contains("/") && money(text(R.id.track_summary_cost_wait)) > 0));
		a.findViewById(R.id.taxo_pause).performClick();
		Host.run(1500);
		assertEquals("Приостановлен", text(R.id.track_current));
		assertEquals("Комфорт 250 руб 35 руб/км", text(R.id.track_current_tarif));
		// 21.04 is 35 per km over about 0.601 km, so this row charges the whole distance.
		assertTrue(text(R.id.track_summary_cost_road), text(R.id.track_summary_cost_road).matches("0\\.6 км .* / 21\\.04 руб"));
		String wait = text(R.id.track_summary_cost_wait);
		// Wait costs 15 per minute after 3 free seconds, e.g. 63 s gives 15.00; the 0.26 slack
		// allows about one second of mismatch (15/60 = 0.25 per second).
		assertEquals((seconds(wait) - 3) * 15 / 60.0, money(wait), 0.26); // 3 s free
		assertEquals(250 + 21.04 + money(wait) + 50, money(text(R.id.track_summary_cost)), 0.01);
		// While paused, four more seconds must leave the wait line unchanged.
		Host.run(4000);
		assertEquals(wait, text(R.id.track_summary_cost_wait));
		int all = seconds(text(R.id.track_summary_cost));
		a.findViewById(R.id.taxo_start).performClick();
		Host.run(1500);
		assertTrue(seconds(text(R.id.track_summary_cost)) - all < 4); // the pause is not counted on resume
		a.findViewById(R.id.taxo_stop).performClick();
		assertTrue(Host.until(3000, () -> text(R.id.taxo_state).equals("Свободный пробег")));
		// Waits until ds_track holds one entry before reading what the server received.
		assertTrue(Host.until(25000, () -> VarApplication.ds_track.count() == 1));
		JSONArray tracks = StandInServer.state().getJSONArray("tracks");
		JSONObject taxoff = null;
		// Keeps the last track whose status is taxoff.
		for (int i = 0; i < tracks.length(); i++) if (tracks.getJSONObject(i).getString("track_status").equals("taxoff")) taxoff = tracks.getJSONObject(i);
		assertEquals("5", taxoff.getString("tarif_cost_id"));
		assertEquals("21.04", taxoff.getString("road_cost"));
		assertTrue(taxoff.getString("geometry").length() > 0);
		// The sent wait may exceed the value read while paused, since the meter was resumed before
		// stop.
		assertTrue(taxoff.getDouble("wait_cost") >= money(wait));
		assertEquals(250 + 21.04 + taxoff.getDouble("wait_cost") + 50, taxoff.getDouble("cost"), 0.01);
	}
}
