/*
 * Drives the signed-in main activity through order offers posted to StandInServer and checks the
 * screens, the spoken text and the server state that follow. Each test starts from server(), which
 * signs one driver in and keeps the activity. The helpers read the server's orders list, post
 * offers, and feed GPS fixes with a second of run time so the app handles each fix before the next
 * step. The first test takes an order from offer through accept, arrival, ride and completion to
 * the receipt and the history list. The second covers a refusal, a dispatcher cancel, and an
 * online order that another car takes over a second socket connection.
 */
package elletra.taxidriver;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import io.socket.client.IO;
import io.socket.client.Socket;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.objects.ObjectModel;
import elletra.taxidriver.viewer.ActivityMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 7: an order from offer to receipt and history; refused, cancelled and taken by another car. */
@Config(qualifiers = "w411dp-h891dp-xxhdpi") // a phone-sized map: osmdroid's zoom to a route never ends on a map narrower than its border
public class OrderFlowTest extends AppTest {
	/**
	 * The activity of the signed-in driver, set again before each test.
	 */
	private ActivityMain a;

	@Before
	public void server() throws Exception {
		// Gives every data source a default MediaInfo, so Robolectric's player shadow has media
		// info for whatever the app plays, such as the sound of a new order.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		assertTrue(Host.signIn("12345678"));
		a = Host.activity.get();
	}

	/**
	 * True only for VISIBLE: INVISIBLE and GONE both count as hidden. It throws if the id is not
	 * in the activity's layout, because findViewById then returns null.
	 */
	private boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Scans the server's orders linearly for the id and returns null when none matches. Any JSON
	 * error is rethrown unchecked, so the lambdas given to Host.until can call this helper.
	 */
	private static JSONObject order(int id) {
		try {
			JSONArray os = StandInServer.state().getJSONArray("orders");
			for (int i = 0; i < os.length(); i++) if (os.getJSONObject(i).getInt("id") == id) return os.getJSONObject(i);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	/**
	 * Offers an order to car 101, starting at the given address and going to a fixed destination,
	 * and returns the id the server assigned.
	 */
	private static int offer(String adres) throws Exception {
		return StandInServer.post("order", new JSONObject().put("car_id", 101).put("adres", adres).put("la", "55.7573").put("lo", "37.6131")
				.put("adres2", "ул. Арбат, 10").put("la2", "55.7510").put("lo2", "37.5990")).getInt("id");
	}

	/**
	 * Hands the position to Host.gps, then runs 1000 ms of the app's time so the fix is handled
	 * before the test moves on.
	 */
	private static void gps(double la, double lo) {
		Host.gps(la, lo, 12);
		Host.run(1000);
	}

	@Test
	public void orderFromOfferToReceiptAndHistory() throws Exception {
		// the server's settings for this driver: meter started on ride, QR code on the receipt
		for (String[] s : new String[][]{{"autotax", "1"}, {"main_autotax", "2"}, {"qr_check", "1"}, {"qr_text", "https://taxi.example/pay"}})
			VarApplication.ds_main_settings.saveStr(s[0], s[1]);
		gps(55.7483, 37.6131); // 1 km before the start: a 2-minute forecast at the stand-in's 30 km/h
		int id = offer("ул. Тверская, 7");
		// Host.until polls for up to 10 s. The offer counts as shown only once both the order view
		// and the first accept button are visible.
		assertTrue(Host.until(10000, () -> shown(R.id.view_order) && shown(R.id.btn_order_accept_1)));
		assertTrue(VarApplication.play_order_sound);
		assertEquals("ул. Тверская, 7", text(R.id.adresA));
		assertEquals("1 мин", ((TextView) a.findViewById(R.id.btn_order_accept_1)).getText().toString()); // 2 less accept_plus_minus 5
		click(R.id.btn_order_accept_1);
		assertTrue(Host.until(10000, () -> shown(R.id.btn_order_on_place)));
		// After the accept the server holds status 4, and its log must record driver_order_accept
		// with the order id and 1 as arguments.
		assertEquals(4, order(id).getInt("status_id"));
		assertTrue(StandInServer.state().getJSONArray("log").toString().contains("\"ev\":\"driver_order_accept\",\"args\":[" + id + ",1]"));
		click(R.id.btn_order_on_place);
		assertTrue(Host.until(10000, () -> shown(R.id.btn_order_ride)));
		click(R.id.btn_order_ride);
		assertTrue(Host.until(10000, () -> shown(R.id.btn_order_ok)));
		// Four fixes, each step 0.001° south and west of the last, from (55.7573, 37.6131) to
		// (55.7543, 37.6101). They give the meter a distance, so check_time_all must not start
		// with 0.0 km.
		for (int i = 0; i < 4; i++) gps(55.7573 - i * 0.001, 37.6131 - i * 0.001);
		click(R.id.btn_order_ok);
		// Waits for both the receipt view and the server marking the order with status 7.
		assertTrue(Host.until(10000, () -> shown(R.id.check) && order(id).optInt("status_id") == 7));
		// The receipt shows the server's cost rounded to a whole number, so a cost of 123.6 would
		// read 124.
		assertEquals(Math.round(order(id).getDouble("cost")), Long.parseLong(text(R.id.check_cost)));
		assertTrue(text(R.id.check_tarif).startsWith("Эконом"));
		assertFalse(text(R.id.check_time_all).startsWith("0.0 км"));
		assertTrue(shown(R.id.check_qr));

		// the receipt of a calculated order with the 10 % discount: the discount is taken off, 112 spoken in the plural
		long discount = Math.round(Long.parseLong(text(R.id.check_cost)) / 10.0);
		// The receipt is rebuilt from the server's order with thecity 0, action_id 1 and a cost of
		// 112 plus a tenth of the first receipt's cost. For a first receipt of 150 the discount is
		// 15 and the cost written is 127, yet the receipt must read 112.
		VarApplication.ds_main_settings.saveStr("term_valuta", "RUR");
		VarApplication.check_order = new ObjectModel();
		VarApplication.check_order.add_json_str(order(id).put("thecity", "0").put("action_id", "1").put("cost", String.valueOf(112 + discount)).toString());
		// show() builds the receipt from VarApplication.check_order, which was replaced just
		// above.
		ActivityMain.holderCheck.show();
		assertEquals("112", text(R.id.check_cost));
		// The app speaks through NotificationService.mTTS, and its shadow keeps the last spoken
		// text.
		assertEquals("Сумма поездки 112 рублей!", shadowOf(NotificationService.mTTS).getLastSpokenText());

		click(R.id.btn_close_check);
		click(R.id.btn_menu);
		click(R.id.lay_statistics);
		ListView stats = a.findViewById(R.id.history_statistics_list);
		// The statistics list fills after the server replies and must hold three rows. The "more"
		// button of the first row opens the history.
		assertTrue(Host.until(10000, () -> stats.getAdapter() != null && stats.getAdapter().getCount() == 3));
		stats.getAdapter().getView(0, null, stats).findViewById(R.id.btn_more_history).performClick();
		ListView history = a.findViewById(R.id.history_list);
		// The history must hold a single entry, the order just completed.
		assertTrue(Host.until(10000, () -> shown(R.id.view_history) && history.getAdapter().getCount() == 1));
		assertEquals("ул. Тверская, 7", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.adresA)).getText().toString());
	}

	@Test
	public void refusedCancelledAndTakenOrdersDropped() throws Exception {
		// the tariff label names the known tariffs of the list, and is empty for an unknown single tariff
		StandInServer.post("order", new JSONObject().put("car_id", 101).put("adres", "ул. Тверская, 7").put("la", "55.7573").put("lo", "37.6131").put("jtariff", "1-99"));
		assertTrue(Host.until(10000, () -> shown(R.id.btn_order_reject)));
		TextView tariff = a.findViewById(R.id.view_order).findViewById(R.id.textTheCity);
		assertEquals("ЭКОНОМ / ", tariff.getText().toString());
		click(R.id.btn_order_reject);
		// A refusal closes the order view and opens the error panel with the refusal message.
		assertTrue(Host.until(10000, () -> shown(R.id.error) && text(R.id.error_msg).equals("Вы отказались от заказа")));
		assertFalse(shown(R.id.view_order));

		// Tariff 99 with an empty jtariff: the tariff label must come out empty.
		int id = StandInServer.post("order", new JSONObject().put("car_id", 101).put("adres", "Ленинградский вокзал").put("la", "55.7573").put("lo", "37.6131")
				.put("adres2", "ул. Арбат, 10").put("la2", "55.7510").put("lo2", "37.5990").put("tariff", 99).put("jtariff", "")).getInt("id");
		assertTrue(Host.until(10000, () -> shown(R.id.btn_order_accept_1)));
		assertEquals("", tariff.getText().toString());
		click(R.id.btn_order_accept_1);
		assertTrue(Host.until(10000, () -> shown(R.id.btn_order_on_place)));
		// A cancel posted while the driver heads to the pickup must replace the order view with
		// the dispatcher-cancel message and hide the arrive button.
		StandInServer.post("cancel", new JSONObject().put("id", id));
		assertTrue(Host.until(10000, () -> text(R.id.error_msg).equals("Отменен диспетчером") && !shown(R.id.view_order)));
		assertFalse(shown(R.id.btn_order_on_place));

		// order 1001 of the data is offered online to every free car; car 103 takes it
		assertTrue(Host.until(10000, () -> text(R.id.t_online_count).equals("1")));
		// no order held: the one confirmed accept button asks for the online order chosen on the map
		VarApplication.ds_main_settings.saveStr("btn_accept", "0");
		// Opens the online orders list and shows its first order on the map. That makes it the
		// order btn_order_accept asks about.
		click(R.id.btn_online1);
		ListView online = a.findViewById(R.id.orders_online_list);
		online.getAdapter().getView(0, null, online).findViewById(R.id.b_on_map).performClick();
		click(R.id.btn_order_accept);
		// The confirmation dialog's message is the chosen order's address.
		assertEquals("ул. Тверская, 7", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(R.id.btn_order_cancel);
		// A second connection joins as another driver, chooses car 103 and accepts order 1001. The
		// online counter falling to 0 shows the app dropped the taken order.
		Socket other = IO.socket("https://city.example:3000");
		try {
			other.connect();
			other.emit("driver_join", "dk-12-7b1e4d");
			other.emit("driver_set_car", 103);
			other.emit("driver_order_accept", 1001, 5);
			assertTrue(Host.until(10000, () -> text(R.id.t_online_count).equals("0")));
		} finally {
			// Closed in finally, so a failed wait does not leave the extra connection open.
			other.close();
		}
	}
}
