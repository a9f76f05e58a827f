/*
 * Each test changes one setting in the settings panel, closes it, and checks the effect on the
 * main screen. It then reopens the panel to see the value kept. The radius is also checked on the
 * server, and the last test covers how getConf falls back to its default. openSettings signs in
 * only on its first call and keeps the window's decor view in a. closeSettings runs 300 ms so the
 * app can apply the change.
 */
package elletra.taxidriver;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.osmdroid.views.MapView;

import elletra.taxidriver.db.DataSourceMainSettings;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.maps.YandexTilesOverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
	/**
	 * The decor view of the signed-in activity, null until the first openSettings.
	 */
	private View a;

	private void openSettings() {
		if (a == null) {
			assertTrue(Host.signIn("12345678"));
			a = Host.activity.get().getWindow().getDecorView();
		}
		a.findViewById(R.id.btn_menu).performClick();
		a.findViewById(R.id.btn_settings).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_settings).getVisibility());
	}

	private void closeSettings() {
		a.findViewById(R.id.close_settings).performClick();
		Host.run(300);
	}

	@Test
	public void mapSwitchStoredAndApplied() {
		openSettings();
		assertEquals(View.GONE, a.findViewById(R.id.lay_chat).getVisibility()); // its row follows the chat switch, off by default
		Switch map = a.findViewById(R.id.switch_map);
		assertTrue(map.isChecked());
		// Turning the map off hides its options at once, and hides the map itself once settings
		// close.
		map.performClick();
		assertEquals(View.GONE, a.findViewById(R.id.map_options).getVisibility());
		closeSettings();
		assertEquals(View.GONE, a.findViewById(R.id.view_map).getVisibility());
		openSettings();
		assertFalse(((Switch) a.findViewById(R.id.switch_map)).isChecked());
	}

	@Test
	public void mapSourceRadioStoredAndApplied() {
		openSettings();
		a.findViewById(R.id.radio_map_yandex).performClick();
		closeSettings();
		// Choosing that source replaces the map's tiles overlay with a YandexTilesOverlay.
		assertTrue(((MapView) a.findViewById(R.id.map)).getOverlayManager().getTilesOverlay() instanceof YandexTilesOverlay);
		openSettings();
		assertTrue(((RadioButton) a.findViewById(R.id.radio_map_yandex)).isChecked());
	}

	@Test
	public void buttonsSizeSliderStoredAndApplied() {
		openSettings();
		((SeekBar) a.findViewById(R.id.buttons_size)).setProgress(80);
		closeSettings();
		assertEquals(26f, ((TextView) a.findViewById(R.id.btn_online1)).getTextSize() / a.getResources().getDisplayMetrics().scaledDensity, 0.01f);
		openSettings();
		assertEquals(80, ((SeekBar) a.findViewById(R.id.buttons_size)).getProgress());
	}

	@Test
	public void radiusSentToServer() throws Exception {
		openSettings();
		Switch radius = a.findViewById(R.id.switch_radius);
		View slider = a.findViewById(R.id.radius_view);
		// Set off first, so the click below turns it on whatever state was stored.
		radius.setChecked(false);
		assertEquals(View.GONE, slider.getVisibility());
		radius.performClick();
		assertEquals(View.VISIBLE, slider.getVisibility());
		((SeekBar) a.findViewById(R.id.radius_distance)).setProgress(2500);
		assertEquals("2500 м", ((TextView) a.findViewById(R.id.radius_cur)).getText().toString());
		closeSettings();
		// After closing, the first driver's radius on the server must read [1,2500].
		assertTrue(Host.until(5000, () -> "[1,2500]".equals(radius())));
	}

	/**
	 * Any error is returned as its text, which never equals the expected array, so the poll keeps
	 * waiting.
	 */
	private static String radius() {
		try {
			JSONArray drivers = StandInServer.state().getJSONArray("drivers");
			return drivers.getJSONObject(0).getJSONArray("radius").toString();
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Test
	public void digitThemeSpinnerStoredAndPreviewed() {
		openSettings();
		((Spinner) a.findViewById(R.id.digit_template)).setSelection(3);
		View one = a.findViewById(R.id.widget_1);
		ImageView seven = one.findViewById(R.id.image7);
		assertTrue(Host.until(2000, () -> shadowOf(seven.getDrawable()).getCreatedFromResId() == R.drawable.digit_c7_7));
		assertEquals(View.VISIBLE, seven.getVisibility());
		closeSettings();
		openSettings();
		assertEquals(3, ((Spinner) a.findViewById(R.id.digit_template)).getSelectedItemPosition());
	}

	@Test
	public void getConfDefaults() {
		DataSourceMainSettings s = VarApplication.ds_main_settings;
		// The first read's default of 7 is kept: after loadAll, the same key reads 7 even with 9
		// as the default.
		assertEquals(7, s.getConf("t_missing", 7));
		s.loadAll();
		assertEquals(7, s.getConf("t_missing", 9));
		s.saveStr("t_text", "abc");
		// A value that is not a number gives the int default, but reads as text with a string
		// default.
		assertEquals(5, s.getConf("t_text", 5));
		assertEquals("abc", s.getConf("t_text", ""));
		s.saveStr("t_flag", "1");
		// Boolean reads go by the text: "1" reads false, while "TRUE" reads true.
		assertFalse(s.getConf("t_flag", true));
		s.saveStr("t_flag", "TRUE");
		assertTrue(s.getConf("t_flag", false));
	}
}
