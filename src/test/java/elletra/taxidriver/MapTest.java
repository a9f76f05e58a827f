/*
 * Tests the map and the zone logic. A second socket.io client plays another car so that its marker
 * appears. The test also covers the own GPS marker, the zone bonus list, parking and zone
 * overlays, night tiles, accident and SOS events found in StandInServer's log, and an order's pins
 * and route. isInside and getMyZone are tested directly, with zones written to ds_zones and
 * positions put in NotificationService.gpsLastLocation. The @Config screen size matters for how
 * the map frames an order.
 */
package elletra.taxidriver;

import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.maps.Point;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.objects.ObjectZone;
import elletra.taxidriver.viewer.ActivityMain;
import elletra.taxidriver.viewer.HolderMap;
import io.socket.client.IO;
import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// a phone screen: the map zooms to an order with a 400 px border
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MapTest extends AppTest {
	/**
	 * Socket of the second car; it is disconnected after each test so that it does not stay on the
	 * server.
	 */
	private Socket other;

	@After
	public void stop() {
		if (other != null) other.disconnect();
	}

	/**
	 * Wraps the checked exception so that the helpers can call it inside BooleanSupplier lambdas.
	 */
	static JSONObject state() {
		try {
			return StandInServer.state();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The server's socket log has an event from driver 11 whose arguments contain text. */
	static boolean sent(String event, String text) {
		// Entries with dir "in" are events the server received; client_id 11 selects this
		// driver's, and the text is searched for in the JSON form of the arguments.
		JSONArray log = state().optJSONArray("log");
		for (int i = 0; i < log.length(); i++) {
			JSONObject e = log.optJSONObject(i);
			if (e.optString("dir").equals("in") && e.optInt("client_id") == 11 && e.optString("ev").equals(event) && e.optJSONArray("args").toString().contains(text)) return true;
		}
		return false;
	}

	static Set<String> pins() {
		Set<String> s = new HashSet<>();
		// Order pins are told apart by their titles, such as "A" and "FIN".
		for (int i = 0; i < ActivityMain.holderMap.mOrdersOverlay.size(); i++) s.add(((OverlayItem) ActivityMain.holderMap.mOrdersOverlay.getItem(i)).getTitle());
		return s;
	}

	static boolean hasCar(String id) {
		// A car counts only if its marker is also among the map's overlays, not just in carList.
		for (Marker m : HolderMap.carList) if (m.getId().equals(id) && ActivityMain.holderMap.map.getOverlays().contains(m)) return true;
		return false;
	}

	@Test
	public void mapShowsPositionOrderAreasCarsAndSendsMarkers() throws Exception {
		assertTrue(Host.signIn("12345678"));
		ActivityMain a = Host.activity.get();
		HolderMap map = ActivityMain.holderMap;
		// another car comes online at a position (its choice of car makes the server send the queues)
		IO.Options own = new IO.Options();
		own.forceNew = true; // its own connection, not the app's
		other = IO.socket("https://city.example:3000", own);
		other.connect();
		other.emit("driver_join", "dk-13-c05d88");
		other.emit("driver_gps", "55.76", "37.63", 0, 0, 0, 90, 0, 0, 0, "0", "0", 0);
		other.emit("driver_set_car", 104);
		assertTrue("other car", Host.until(15000, () -> hasCar("104")));

		Host.gps(55.752, 37.615, 10); // moving at 36 km/h
		assertTrue("own car", Host.until(5000, () -> !HolderMap.carMarker.isEmpty() && map.map.getOverlays().contains(HolderMap.carMarker.get(0))));
		// A tolerance of 1e-6 degrees is about a tenth of a metre.
		assertEquals(55.752, HolderMap.carMarker.get(0).getPosition().getLatitude(), 1e-6);
		LinearLayout zones = a.findViewById(R.id.zones_list_auto);
		// Up to 20 s for the zone data to arrive; the one row's second child shows the bonus with
		// a space on each side.
		assertTrue("zones list", Host.until(20000, () -> zones.getChildCount() == 1));
		assertEquals(" +50 ", ((TextView) ((LinearLayout) zones.getChildAt(0)).getChildAt(1)).getText().toString());

		a.findViewById(R.id.btn_navi).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_menu_map).getVisibility());
		a.findViewById(R.id.btn_map_parkings).performClick();
		a.findViewById(R.id.btn_map_zones).performClick();
		// StandInServer's data holds three parkings and two zones.
		assertEquals(3, HolderMap.parkingList.size());
		assertEquals(2, HolderMap.zoneList.size());
		assertTrue(map.map.getOverlays().containsAll(HolderMap.parkingList) && map.map.getOverlays().containsAll(HolderMap.zoneList));

		a.findViewById(R.id.btn_night_mode).performClick();
		assertEquals("День", ((TextView) a.findViewById(R.id.t_night_mode)).getText().toString());
		// The tiles overlay's private color filter is read by reflection; INVERT_COLORS shows that
		// night mode reached the map and not only the label.
		assertEquals(TilesOverlay.INVERT_COLORS, ReflectionHelpers.getField(map.map.getOverlayManager().getTilesOverlay(), "currentColorFilter"));

		a.findViewById(R.id.btn_dtp).performClick();
		a.findViewById(R.id.btn_sos).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The accident button sends driver_new_poi with type:1 among its arguments, and the
		// accepted SOS sends driver_sos carrying the car's latitude.
		assertTrue("accident", Host.until(5000, () -> sent("driver_new_poi", "type:1")));
		assertTrue("sos", Host.until(5000, () -> sent("driver_sos", "55.752")));

		StandInServer.post("order", new JSONObject().put("car_id", 101).put("adres", "Вокзал").put("la", "55.775").put("lo", "37.655")
				.put("adres2", "Аэропорт").put("la2", "55.97").put("lo2", "37.41").put("la3", "")); // an unused stop left empty
		// Only the A and FIN pins are expected, so the empty third stop adds no pin.
		assertTrue("order points", Host.until(10000, () -> pins().equals(Set.of("A", "FIN"))));
		assertTrue("route", map.map.getOverlays().contains(map.road_overlay));
		assertTrue("approach", map.map.getOverlays().contains(map.before_road_overlay));
	}

	/**
	 * Two rectangles as single [lat, lon] rings; latitudes 55.735 to 55.77 and 55.955 to 55.98 do
	 * not overlap, so a point lies in one of them at most.
	 */
	static final String CENTER = "[[[55.77,37.59],[55.77,37.65],[55.735,37.65],[55.735,37.59]]]";
	static final String AIRPORT = "[[[55.98,37.39],[55.98,37.44],[55.955,37.44],[55.955,37.39]]]";

	@Test
	public void isInsideTakesLatLonRingAndRefusesEmptyOrBrokenArea() {
		assertTrue(VarApplication.isInside(CENTER, new Point(55.75, 37.62)));
		assertFalse(VarApplication.isInside(CENTER, new Point(37.62, 55.75)));
		String l = "[[[0,0],[0,4],[2,4],[2,2],[4,2],[4,0]]]"; // an L: its notch is outside
		// Points in both arms of the L are inside and (3, 3) in the notch is outside, so the test
		// follows the polygon's edges and not its bounding box.
		assertTrue(VarApplication.isInside(l, new Point(1, 3)) && VarApplication.isInside(l, new Point(3, 1)));
		assertFalse(VarApplication.isInside(l, new Point(3, 3)));
		assertFalse(VarApplication.isInside("", new Point(55.75, 37.62)));
		// A cut-off JSON string gives false instead of an exception.
		assertFalse(VarApplication.isInside("[[[55.77,37.59],[55.77", new Point(55.75, 37.62)));
	}

	/**
	 * Builds and saves a zone in city 1; owner holds another zone's id, as zone 12 below names
	 * zone 10.
	 */
	static void zone(int id, int owner, String name, String sum, String area, int position) {
		ObjectZone z = new ObjectZone();
		z.setPark_id(id);
		z.setOwner_id(owner);
		z.setName(name);
		z.setAdd_summ(sum);
		z.setArea(area);
		z.setCity_id(1);
		z.setPosition(position);
		VarApplication.ds_zones.createZone(z);
	}

	static String zoneAt(double la, double lo) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(la);
		l.setLongitude(lo);
		// getMyZone reads the position from this static field, so it is set before the call.
		NotificationService.gpsLastLocation = l;
		ObjectZone z = VarApplication.getMyZone();
		return z == null ? null : z.getName();
	}

	static String entered() {
		StringBuilder b = new StringBuilder();
		// Names of the entered zones in order, each followed by ';'.
		for (int i = 0; i < VarApplication.order_zones.size(); i++) b.append(VarApplication.order_zones.get(i).getName()).append(';');
		return b.toString();
	}

	@Test
	public void zoneEnteredOnceReplacedWhenIdleKeptDuringRide() {
		Host.start();
		zone(10, 0, "Центр", "50", CENTER, 1);
		// "Сектор" lies inside "Центр" (longitudes 37.59 to 37.60) and names it as owner.
		zone(12, 10, "Сектор", "0", "[[[55.77,37.59],[55.77,37.60],[55.76,37.60],[55.76,37.59]]]", 2);
		zone(11, 0, "Аэропорт", "200", AIRPORT, 3);
		// all_zones is refilled from the store after the writes, so the new zones are seen.
		VarApplication.all_zones = VarApplication.ds_zones.getAllZones();
		NotificationService.TAXO_STATE = NotificationService.TAXO_FREERIDE;
		NotificationService.gpsLastLocation = null;
		// With no position there is no zone.
		assertNull(VarApplication.getMyZone());

		assertEquals("Аэропорт", zoneAt(55.97, 37.41));
		// 37.62 is east of Сектор's 37.60 edge, so only Центр contains this point.
		assertEquals("Центр", zoneAt(55.75, 37.62));
		zoneAt(55.751, 37.621);
		// While free, the airport entry has been replaced by Центр, and a second point in the same
		// zone does not add it again.
		assertEquals("Центр;", entered());
		assertNull(zoneAt(56.5, 38.0));
		// Leaving every zone while free empties the list.
		assertEquals("", entered());

		// During a ride, entered zones build up, and leaving them keeps the list.
		NotificationService.TAXO_STATE = NotificationService.TAXO_STARTED;
		zoneAt(55.75, 37.62);
		zoneAt(55.97, 37.41);
		assertNull(zoneAt(56.5, 38.0));
		assertEquals("Центр;Аэропорт;", entered());
	}
}
