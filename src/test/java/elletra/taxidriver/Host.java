/*
 * Acts as the Android host around the app under Robolectric. start builds ActivityMain with every
 * permission the manifest declares granted and Wi-Fi as the active network. until then advances
 * the main looper by the wall-clock time since its last step. Each step first calls host, which
 * turns services the app started into one NotificationService controller, destroys it on a stop,
 * and answers each new runtime permission request with every permission granted. The static fields
 * carry this between calls, so start must run before until, and stop clears the service and the
 * app's main timer between tests.
 */
package elletra.taxidriver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, for the tests and the launcher: starts ActivityMain as Android would on a phone with Wi-Fi,
 * grants the permissions it asks for as the user would, starts and stops NotificationService when the app asks,
 * and runs the main looper in real time.
 */
public final class Host {
	/**
	 * Controller of the activity built by the last start; tests drive its lifecycle and reach its
	 * views through it.
	 */
	public static ActivityController<ActivityMain> activity;
	public static ServiceController<NotificationService> service;
	/**
	 * The last permission request already answered, so each request gets one reply even though
	 * getLastRequestedPermission keeps returning it.
	 */
	private static ShadowActivity.PermissionsRequest answered;
	/**
	 * Wall-clock time the looper has been advanced to; each step idles the looper by the time
	 * elapsed since this mark.
	 */
	private static long clock;

	public static ActivityMain start() {
		Application app = RuntimeEnvironment.getApplication();
		// Grants each permission the manifest declares before the activity starts, so its checks
		// pass as on a phone where the user already allowed them.
		shadowOf(app).grantPermissions(permissions(app));
		wifi(app);
		answered = null;
		// Resetting the mark keeps the first looper step from jumping forward by the time since
		// the previous test.
		clock = System.currentTimeMillis();
		activity = Robolectric.buildActivity(ActivityMain.class).setup();
		// Half a second of looper time lets the work posted during setup run before the caller
		// reads the screen.
		run(500);
		return activity.get();
	}

	/** Starts the app and signs in with a driver code of the stand-in's data; true once the app is online. */
	public static boolean signIn(String code) {
		ActivityMain a = start();
		until(5000, () -> a.findViewById(R.id.login).getVisibility() == View.VISIBLE);
		((EditText) a.findViewById(R.id.editElletraCode)).setText(code);
		a.findViewById(R.id.btn_login).performClick();
		// Sign-in counts as done once VarApplication.MENU reaches 1; 20 s are allowed for the
		// server round trips.
		return until(20000, () -> VarApplication.MENU == 1);
	}

	/** A position as the phone's GPS reports it, at the given speed in m/s. */
	public static void gps(double la, double lo, float speed) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(la);
		l.setLongitude(lo);
		l.setAccuracy(5);
		l.setSpeed(speed);
		l.setTime(System.currentTimeMillis());
		// Accuracy, wall time and elapsed-realtime time are all set, which Android requires of a
		// complete Location.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(l);
	}

	public static void run(long ms) {
		// A condition that never holds makes until use the whole time; run(500) makes roughly 25
		// steps with its 20 ms sleeps.
		until(ms, () -> false);
	}

	/** Runs the app until the condition holds or the time is up; returns the condition. */
	public static boolean until(long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			host();
			long now = System.currentTimeMillis();
			// At least 1 ms per step, so idleFor always moves looper time forward even when the
			// wall clock has not; with the 20 ms sleeps, app timers run close to real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - clock)));
			clock = now;
			// The condition is checked after the looper step, so it sees that step's effects, and
			// before the deadline test, so a condition met on the last step still counts.
			if (condition.getAsBoolean()) return true;
			if (now > end) return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
	}

	public static void stop() {
		if (service != null) service.destroy();
		service = null;
		if (VarApplication.main_timer != null) VarApplication.main_timer.cancel();
		VarApplication.main_timer = null;
	}

	private static void host() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Every service start queued since the last step is delivered: the first creates the
		// service, and each one, the first included, reaches it as a start command.
		for (Intent i; (i = app.getNextStartedService()) != null; ) {
			if (service == null) {
				service = Robolectric.buildService(NotificationService.class, i).create();
			}
			service.withIntent(i).startCommand(0, 1);
		}
		// A stop request tears down the one service; a stop with no service running is taken off
		// the queue and ignored.
		if (app.getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
		ShadowActivity.PermissionsRequest r = shadowOf(activity.get()).getLastRequestedPermission();
		// The comparison is by reference, since the same request object comes back until the app
		// makes a new one.
		if (r != null && r != answered) {
			answered = r;
			int[] granted = new int[r.requestedPermissions.length];
			Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			// Answers with the request's own code, as a user granting every permission asked for.
			activity.get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
		}
	}

	private static void wifi(Context context) {
		ShadowConnectivityManager network = shadowOf(context.getSystemService(ConnectivityManager.class));
		// Mobile data disconnected and Wi-Fi connected and active, so the app sees a single
		// working network.
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
		NetworkInfo wifi = networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", true);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		network.setActiveNetworkInfo(wifi);
	}

	private static NetworkInfo networkInfo(int type, String name, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		// newInstance takes no type name, so the field is set by reflection, and getTypeName then
		// returns "MOBILE" or "WIFI".
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	private static String[] permissions(Application app) {
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is rethrown unchecked, so start need not declare the exception.
			throw new IllegalStateException(e);
		}
	}
}
