/*
 * Drives ActivityMain from a cold start through Host: the login screen at its code step, the
 * battery and write-settings requests that a saved setting triggers, sign-in by driver code with
 * the title it produces, and refusal of a short or unknown code. Each test builds the activity
 * with Host.start or Host.signIn. It then polls with Host.until, which pumps the main looper in
 * real time, so results that arrive later are awaited rather than checked at once. Lifecycle round
 * trips through Host.activity model leaving the app and coming back.
 */
package elletra.taxidriver;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTest {
	@Test
	public void startShowsLoginAtCodeStep() {
		ActivityMain a = Host.start();
		// until returns false when time runs out, so wrapping it in assertTrue fails the test if
		// the login screen is not shown within 5 seconds.
		assertTrue(Host.until(5000, () -> a.findViewById(R.id.login).getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, a.findViewById(R.id.editElletraCode).getVisibility());
	}

	@Test
	public void systemSettings() {
		// Saved before the activity is built so that setup reads it; with "econom_settings" at
		// "1", the first activity the app launches is the system's battery optimisation screen.
		VarApplication.ds_main_settings.saveStr("econom_settings", "1");
		ActivityMain a = Host.start();
		assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		Host.activity.pause().stop().restart().start().resume(); // back from the battery settings screen
		// Resuming after the settings screen must not launch it a second time.
		assertNull(shadowOf(a).getNextStartedActivity());

		// write-settings allowed by the user; a runtime request never grants WRITE_SETTINGS
		shadowOf(a.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), a.getPackageName(), AppOpsManager.MODE_ALLOWED);
		int g = PackageManager.PERMISSION_GRANTED;
		// Request code 1013 is answered with WRITE_SETTINGS denied, as the system reports it; the
		// screen timeout must still be written because the app-op above is allowed.
		a.onRequestPermissionsResult(1013, new String[]{Manifest.permission.WAKE_LOCK, Manifest.permission.SYSTEM_ALERT_WINDOW,
				Manifest.permission.VIBRATE, Manifest.permission.WRITE_SETTINGS}, new int[]{g, g, g, PackageManager.PERMISSION_DENIED});
		// 300000 ms is five minutes, read back from the system settings the app wrote.
		assertEquals(300000, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
	}

	@Test
	public void signInByDriverCode() {
		assertTrue(Host.signIn("12345678"));
		ActivityMain a = Host.activity.get();
		assertEquals(" Такси Тест - Свободен", ((TextView) a.findViewById(R.id.textTitle)).getText().toString());
		// with the mock location check on, the screen starts again on a phone that has no such setting
		VarApplication.ds_main_settings.setConfValue("gps_is_mock", "1");
		// The lifecycle round trip reruns the resume path with gps_is_mock set; an unchanged title
		// shows that the screen got through it.
		Host.activity.pause().stop().restart().start().resume();
		assertEquals(" Такси Тест - Свободен", ((TextView) a.findViewById(R.id.textTitle)).getText().toString());
	}

	@Test
	public void shortOrUnknownCodeRefused() {
		ActivityMain a = Host.start();
		Host.until(5000, () -> a.findViewById(R.id.login).getVisibility() == View.VISIBLE);
		EditText code = a.findViewById(R.id.editElletraCode);
		TextView error = a.findViewById(R.id.error_msg);
		// Seven characters, one fewer than the codes that sign in, give the "Код не верный!" error
		// while the code field stays shown.
		code.setText("1234567");
		a.findViewById(R.id.btn_login).performClick();
		assertTrue(Host.until(3000, () -> error.getText().toString().contains("Код не верный!")));
		assertEquals(View.VISIBLE, code.getVisibility());
		// an 8-character code sent by the keyboard's action key; its error replaces the banner still shown
		code.setText("99999999");
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// 99999999 has the full length but is not in the server's data, so it gets past the length
		// check and fails with a message starting "Ошибка 2", shown in the error view.
		assertTrue(Host.until(5000, () -> error.getText().toString().startsWith("Ошибка 2")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.error).getVisibility());
	}
}
