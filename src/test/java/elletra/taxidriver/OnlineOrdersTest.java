/*
 * Covers orders offered to the driver: the online, scheduled and own-queue counters and lists,
 * accepting an online order with an arrival time, and accepting an offer shown over other apps in
 * ActivityDialog. Orders are injected with StandInServer.post, and their status on the server is
 * read back through order and status. Screens are read with AppTest.text on the window's decor
 * view. An accept is checked at both ends, by the next button shown and by the order's status_id
 * and car_id on the server.
 */
package elletra.taxidriver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectModel;
import elletra.taxidriver.viewer.ActivityDialog;
import elletra.taxidriver.viewer.ActivityMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnlineOrdersTest extends AppTest {
	/**
	 * Searches the server's orders by id one by one; null when none matches.
	 */
	private static JSONObject order(int id) throws Exception {
		JSONArray os = StandInServer.state().getJSONArray("orders");
		for (int i = 0; i < os.length(); i++) if (os.getJSONObject(i).getInt("id") == id) return os.getJSONObject(i);
		return null;
	}

	/**
	 * Gives -1 when the order is missing or has no status_id, because the null order throws inside
	 * the try; until conditions comparing with 4 then just keep waiting.
	 */
	private static int status(int id) {
		try {
			return order(id).getInt("status_id");
		} catch (Exception e) {
			return -1;
		}
	}

	@Test
	public void onlineScheduledAndQueuedOrders() throws Exception {
		assertTrue(Host.signIn("12345678")); // order 1001 is offered online at join
		View a = Host.activity.get().getWindow().getDecorView();
		// With order 1001 offered at sign-in, these two orders, one with pr 1 and one with status
		// 3 for car 101, put one order in each of the three counters.
		StandInServer.post("order", new JSONObject().put("adres", "ул. Арбат, 10").put("la", "55.7510").put("lo", "37.5990").put("pr", 1));
		StandInServer.post("order", new JSONObject().put("adres", "Вокзал").put("la", "55.7750").put("lo", "37.6560").put("status_id", 3).put("car_id", 101));
		assertTrue(Host.until(5000, () -> text(a, R.id.t_online_count).equals("1") && text(a, R.id.t_ontime_count).equals("1") && text(a, R.id.t_queue_count).equals("1")));
		assertTrue(Host.until(3000, () -> a.findViewById(R.id.view_orders_online).getVisibility() == View.VISIBLE));
		assertEquals("Онлайн: 1", text(a, R.id.orders_online_title));
		assertEquals("На время: 1", text(a, R.id.orders_ontime_title));
		assertEquals("Мои: 1", text(a, R.id.orders_online_queue_title));
		ListView list = a.findViewById(R.id.orders_online_list);
		// Tapping a section title switches the shared list to that section's orders.
		a.findViewById(R.id.orders_online_queue_title).performClick();
		assertTrue(Host.until(3000, () -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.adresA).equals("Вокзал")));
		a.findViewById(R.id.orders_online_title).performClick();
		// The online section holds order 1001, whose address comes from the server's data.
		assertTrue(Host.until(3000, () -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.adresA).equals("ул. Тверская, 7")));
		// the accept dialog opened twice by a double tap: each closes by its own buttons
		ObjectModel offered = VarApplication.orders_online.values().iterator().next();
		// Opened twice on the same order without closing, as a double tap would; the first dialog
		// is kept to check that its own cancel still closes it.
		ActivityMain.holderOrdersOnline.show_accept_dialog(offered);
		Dialog first = ShadowDialog.getLatestDialog();
		ActivityMain.holderOrdersOnline.show_accept_dialog(offered);
		first.findViewById(R.id.dialog_cancel1).performClick();
		assertFalse(first.isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel1).performClick();
		View card = list.getChildAt(0);
		// Accept on the card asks for confirmation, after which a time button labelled "10 мин"
		// appears.
		card.findViewById(R.id.b_accept).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.until(3000, () -> a.findViewById(R.id.btn_order_accept_2).getVisibility() == View.VISIBLE));
		assertEquals("10 мин", text(a, R.id.btn_order_accept_2));
		a.findViewById(R.id.btn_order_accept_2).performClick();
		assertTrue(Host.until(5000, () -> a.findViewById(R.id.btn_order_on_place).getVisibility() == View.VISIBLE));
		JSONObject o = order(1001);
		assertEquals(4, o.getInt("status_id"));
		assertEquals(101, o.getInt("car_id"));
		assertEquals("0", text(a, R.id.t_online_count));
		// The socket log holds driver_order_accept with the order id and the 10 minutes chosen.
		assertTrue(StandInServer.state().getJSONArray("log").toString().contains("\"ev\":\"driver_order_accept\",\"args\":[1001,10]"));
	}

	@Test
	public void offerOverOtherAppsAccepted() throws Exception {
		assertTrue(Host.signIn("12345678"));
		View a = Host.activity.get().getWindow().getDecorView();
		a.findViewById(R.id.btn_menu).performClick();
		a.findViewById(R.id.btn_settings).performClick();
		a.findViewById(R.id.switch_alerts).performClick();
		// The online-order alert is switched on along with alerts, so a new online order while
		// paused starts ActivityDialog.
		a.findViewById(R.id.switch_alert_online).performClick();
		Host.activity.pause();
		int id = StandInServer.post("order", new JSONObject().put("adres", "ул. Арбат, 10").put("la", "55.7510").put("lo", "37.5990")).getInt("id");
		Intent[] started = new Intent[1];
		// getNextStartedActivity consumes each intent, so other activities started first are
		// skipped until an ActivityDialog intent appears.
		assertTrue(Host.until(5000, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& started[0].getComponent().getClassName().equals(ActivityDialog.class.getName())));
		Activity dialog = Robolectric.buildActivity(ActivityDialog.class, started[0]).setup().get();
		dialog.findViewById(R.id.dialog_yes).performClick();
		assertTrue(dialog.isFinishing());
		// Yes finishes the dialog at once, and the accept reaches the server, which gives the
		// order the same status_id 4 that the first test sees after an accept.
		assertTrue(Host.until(5000, () -> status(id) == 4));
	}
}
