/*
 * Checks the main activity's side panels. The connection panel shows state and counters that
 * change on server traffic, and the GPS panel reads "not determined" until a fix arrives. The
 * policy page opens in a web view from the login screen and closes back to it. The debug panel is
 * shown to a driver whose data enables it.
 */
package elletra.taxidriver;

import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;

import elletra.taxidriver.viewer.ActivityMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PanelsTest extends AppTest {
	@Test
	public void connectionAndGps() throws Exception {
		assertTrue(Host.signIn("12345678"));
		ActivityMain a = Host.activity.get();
		a.findViewById(R.id.imageTitle).performClick();
		// Tapping the title image opens the connection panel, which must already read connected.
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_sock).getVisibility());
		assertEquals("Подключено", text(R.id.sock_state));
		String counters = text(R.id.sock_info);
		// A tech event for client 11 must change the counter text captured above.
		StandInServer.post("tech", new JSONObject().put("client_id", 11).put("state", "wait"));
		assertTrue(Host.until(5000, () -> !text(R.id.sock_info).equals(counters)));

		a.findViewById(R.id.imageGPS).performClick();
		// Opening the GPS panel hides the connection panel.
		assertEquals(View.GONE, a.findViewById(R.id.view_sock).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.gps).getVisibility());
		assertTrue(Host.until(3000, () -> text(R.id.textNoGPS).equals("GPS координаты не определены")));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(55.7001);
		l.setLongitude(37.5001);
		l.setAccuracy(5);
		// The fix is simulated again on each poll until the status reads GPS FIX. The shadow's
		// simulateLocation reaches only listeners registered at that moment, so a listener that
		// registers late still gets a fix.
		assertTrue(Host.until(5000, () -> {
			shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(l);
			return text(R.id.gps_status).equals("GPS FIX");
		}));
		assertEquals(View.GONE, a.findViewById(R.id.textNoGPS).getVisibility());
		// On failure, the assertion message is the location text shown.
		assertTrue(text(R.id.gps_location), text(R.id.gps_location).startsWith("55.7001"));
	}

	@Test
	public void policyPage() {
		// Started without signing in, so the login view is the one on screen.
		ActivityMain a = Host.start();
		assertTrue(Host.until(5000, () -> a.findViewById(R.id.login).getVisibility() == View.VISIBLE));
		a.findViewById(R.id.policy).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_web).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.login).getVisibility());
		// The policy button hides the login view and loads the driver policy page into the web
		// view.
		assertEquals("https://taxi-app.example/index/policy_driver", shadowOf((WebView) a.findViewById(R.id.web)).getLastLoadedUrl());
		a.findViewById(R.id.close_web).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.view_web).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.login).getVisibility());
	}

	@Test
	public void debugPanelForDebugDriver() {
		assertTrue(Host.signIn("55667788")); // debug_screen 1 in the stand-in's data
		ActivityMain a = Host.activity.get();
		// The debug button appears only after sign-in settles, so the test waits for it.
		assertTrue(Host.until(3000, () -> a.findViewById(R.id.btn_debug).getVisibility() == View.VISIBLE));
		a.findViewById(R.id.btn_debug).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_debug).getVisibility());
		assertTrue(text(R.id.textDebug).length() > 0);
	}
}
