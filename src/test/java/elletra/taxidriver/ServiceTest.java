/*
 * Covers the background service and app-wide jobs: the foreground notification and the overlay
 * widget, an arrive made offline and sent on reconnect, and a config reload pushed by the server.
 * It also covers the update download, the debug upload, and exit. ShadowExit records the killApp
 * call instead of ending the JVM. overlay() finds the service's windows through the window manager
 * shadow. status(), logged() and uploaded() poll the server's state for orders, events and
 * uploads.
 */
package elletra.taxidriver;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import elletra.taxidriver.main.Exit;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17 (service: notification, overlay widget, reconnect, config reload), 18 (update, debug upload), 19 (exit). */
@Config(shadows = ServiceTest.ShadowExit.class)
public class ServiceTest extends AppTest {
	/** Exit.killApp ends the process (System.exit): here the call is only recorded, so the JVM lives on. */
	@Implements(Exit.class)
	public static class ShadowExit {
		/**
		 * Null until killApp runs, then the flag it received; the exit test waits for it to become
		 * non-null.
		 */
		static Boolean safely;

		@Implementation
		protected static void killApp(boolean killSafely) {
			safely = killSafely;
		}
	}

	@Test
	public void notificationAndOverlayWidget() {
		assertTrue(Host.signIn("12345678"));
		ActivityMain a = Host.activity.get();
		// The service runs in the foreground for the signed-in driver. Its notification title
		// reads the free state, and tapping it opens ActivityMain.
		Notification n = shadowOf(Host.service.get()).getLastForegroundNotification();
		assertEquals("Свободен", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(ActivityMain.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		a.findViewById(R.id.btn_menu).performClick();
		a.findViewById(R.id.btn_settings).performClick();
		// Turning the widget switch on adds the overlay windows, but the widget stays hidden while
		// the activity is in front.
		a.findViewById(R.id.switch_widget).performClick();
		View widget = overlay(R.id.odometer), menu = overlay(R.id.btn_back), check = overlay(R.id.check);
		assertEquals(View.GONE, widget.getVisibility());
		Host.activity.pause();
		// Pausing the activity brings the widget up.
		assertTrue(Host.until(2000, () -> widget.getVisibility() == View.VISIBLE));
		// A touch down on the odometer opens the widget's menu.
		widget.findViewById(R.id.odometer).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Starting the meter from the widget and stopping it half a second later must show the
		// receipt overlay and leave no wake lock held.
		widget.findViewById(R.id.btn_taxo_start).performClick();
		Host.run(500);
		widget.findViewById(R.id.btn_taxo_stop).performClick();
		assertTrue(Host.until(2000, () -> check.getVisibility() == View.VISIBLE));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		menu.findViewById(R.id.btn_back).performClick();
		// The menu's back button starts ActivityMain from the application context. Resuming the
		// activity hides the widget again.
		Intent back = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), back.getComponent().getClassName());
		Host.activity.resume();
		assertTrue(Host.until(2000, () -> widget.getVisibility() == View.GONE));
		// Taken before Host.stop, because afterwards the service is no longer reached through
		// Host.
		ShadowWindowManagerImpl wm = Shadow.extract(Host.service.get().getSystemService(Context.WINDOW_SERVICE));
		Host.stop(); // destroyed: its overlay windows and location updates go
		assertFalse(wm.getViews().contains(widget));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void reconnectSendsArriveMadeOffline() throws Exception {
		assertTrue(Host.signIn("12345678"));
		ActivityMain a = Host.activity.get();
		int id = StandInServer.post("order", new JSONObject().put("car_id", 101).put("adres", "ул. Тверская, 7")).getInt("id");
		View accept = a.findViewById(R.id.btn_order_accept_1), arrive = a.findViewById(R.id.btn_order_on_place);
		assertTrue(Host.until(5000, () -> accept.getVisibility() == View.VISIBLE));
		accept.performClick();
		assertTrue(Host.until(5000, () -> arrive.getVisibility() == View.VISIBLE));
		// The server drops client 11's connection. MENU must then become 0, and the arrive button
		// stays on screen and usable.
		StandInServer.post("drop", new JSONObject().put("client_id", 11));
		assertTrue(Host.until(5000, () -> VarApplication.MENU == 0));
		assertEquals(View.VISIBLE, arrive.getVisibility());
		arrive.performClick();
		// An arrive pressed while offline must reach the server after reconnection, with MENU back
		// to 1 and the order at status 5. The wait allows up to 20 s.
		assertTrue(Host.until(20000, () -> VarApplication.MENU == 1 && status(id) == 5));
	}

	@Test
	public void configReloadLoadsDataAgain() throws Exception {
		assertTrue(Host.signIn("12345678"));
		// After the server pushes driver_need_config_reload, the app must ask for its data again,
		// logged as driver_get after it. The wait allows up to 25 s.
		StandInServer.post("event", new JSONObject().put("client_id", 11).put("event", "driver_need_config_reload"));
		assertTrue(Host.until(25000, () -> logged("driver_need_config_reload", "driver_get")));
	}

	@Test
	public void updateInstalledAndDebugLogUploaded() throws Exception {
		// This driver is client 13 on the server, the client the events below are sent to.
		assertTrue(Host.signIn("11223344"));
		ActivityMain a = Host.activity.get();
		View update = a.findViewById(R.id.btn_update);
		assertEquals(View.GONE, update.getVisibility());
		StandInServer.post("event", new JSONObject().put("client_id", 13).put("event", "need_update"));
		// The update button stays hidden until the server sends need_update.
		assertTrue(Host.until(5000, () -> update.getVisibility() == View.VISIBLE));
		update.performClick();
		// A one-element array lets the lambda hand back the intent it found.
		Intent[] install = new Intent[1];
		assertTrue(Host.until(10000, () -> (install[0] = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(install[0].getAction())));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The saved update.apk must match what NEED_UPDATE_URL serves, byte for byte.
		try (InputStream in = new URL(VarApplication.NEED_UPDATE_URL).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(a.getFilesDir().toPath().resolve("update/update.apk")));
		}
		StandInServer.post("event", new JSONObject().put("client_id", 13).put("event", "need_upload_debug"));
		// The debug log counts as uploaded only with a nonzero size under debug/23/.
		assertTrue(Host.until(10000, () -> uploaded("debug/23/")));
	}

	@Test
	public void exitRefusedDuringOrderElseAppEndsAndTellsServer() throws Exception {
		assertTrue(Host.signIn("12345678"));
		ActivityMain a = Host.activity.get();
		int id = StandInServer.post("order", new JSONObject().put("car_id", 101).put("adres", "ул. Тверская, 7")).getInt("id");
		// The offered order is held as lastOrder, and while it is held, exit is refused with a
		// toast.
		assertTrue(Host.until(5000, () -> VarApplication.lastOrder != null));
		a.findViewById(R.id.btn_exit).performClick();
		Host.run(200);
		assertEquals("Сначала завершите заказ!", ShadowToast.getTextOfLatestToast());
		StandInServer.post("cancel", new JSONObject().put("id", id));
		assertTrue(Host.until(5000, () -> VarApplication.lastOrder == null));
		// With no order held, exit must log driver_bye, clear Host.service, finish the activity
		// and call killApp with true. The wait allows up to 6 s for killApp.
		a.findViewById(R.id.btn_exit).performClick();
		assertTrue(Host.until(6000, () -> ShadowExit.safely != null));
		assertTrue(ShadowExit.safely);
		assertTrue(logged("driver_bye", null));
		assertNull(Host.service);
		assertTrue(a.isFinishing());
	}

	/** The root of the overlay window (widget, its menu, the receipt) that holds the view id. */
	private static View overlay(int id) {
		// Searches each root view added to the service's window manager and returns the first that
		// contains the id.
		WindowManager wm = (WindowManager) Host.service.get().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (v.findViewById(id) != null) return v;
		throw new AssertionError("no overlay with " + id);
	}

	/**
	 * Returns 0 when the id is not among the server's orders.
	 */
	private static int status(int id) {
		try {
			JSONArray o = StandInServer.state().getJSONArray("orders");
			for (int i = 0; i < o.length(); i++) if (o.getJSONObject(i).getInt("id") == id) return o.getJSONObject(i).getInt("status_id");
			return 0;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** True once the server's log holds event first, then (if given) event then. */
	private static boolean logged(String first, String then) {
		// Walks the log in order, and then counts only after first has been seen, so the reverse
		// order fails. For example, a log of [driver_get, driver_need_config_reload] gives false
		// for (reload, get). With then null, first alone is enough.
		try {
			JSONArray log = StandInServer.state().getJSONArray("log");
			boolean seen = false;
			for (int i = 0; i < log.length(); i++) {
				String ev = log.getJSONObject(i).getString("ev");
				if (seen && ev.equals(then)) return true;
				seen |= ev.equals(first);
			}
			return seen && then == null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Matches on description alone, and the upload must have a nonzero size.
	 */
	private static boolean uploaded(String description) {
		try {
			JSONArray u = StandInServer.state().getJSONArray("uploads");
			for (int i = 0; i < u.length(); i++)
				if (u.getJSONObject(i).getString("description").equals(description) && u.getJSONObject(i).getInt("size") > 0) return true;
			return false;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
