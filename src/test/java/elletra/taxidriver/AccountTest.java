/*
 * Tests of the balance and statistics screens, run on the activity held by Host after Host.signIn.
 * They click views, and they poll with Host.until up to a timeout because the screens fill in
 * asynchronously. Balance changes are pushed through StandInServer.post and then checked in the
 * balance panel, the menu and the low-balance message. The expected figures match the data served
 * for the sign-in code used.
 */
package elletra.taxidriver;

import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {
	@Test
	public void balanceShownAndUpdated() throws Exception {
		assertTrue(Host.signIn("12345678"));
		View a = Host.activity.get().getWindow().getDecorView();
		a.findViewById(R.id.btn_menu).performClick();
		a.findViewById(R.id.lay_my_balance).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_balance).getVisibility());
		// The pattern accepts either decimal separator, since the format follows the locale.
		assertTrue(Host.until(5000, () -> text(a, R.id.balance_value).matches("1500[.,]00 руб")));
		StandInServer.post("balance", new JSONObject().put("client_id", 11).put("balance", 1250.75));
		// A pushed balance event for client 11 must replace the shown value within five seconds.
		assertTrue(Host.until(5000, () -> text(a, R.id.balance_value).matches("1250[.,]75 руб")));
		a.findViewById(R.id.btn_menu).performClick();
		// The menu label shows the balance rounded to whole units, so 1250.75 is expected as 1251.
		assertEquals("1251", text(a, R.id.t_my_balance));
		// A positive balance must not show the error panel.
		assertEquals(View.GONE, a.findViewById(R.id.error).getVisibility());
	}

	@Test
	public void lowBalanceMessageAtMinimum() throws Exception {
		assertTrue(Host.signIn("12345678"));
		View a = Host.activity.get().getWindow().getDecorView();
		// A balance of 0 must bring up the error panel with the top-up message.
		StandInServer.post("balance", new JSONObject().put("client_id", 11).put("balance", 0));
		assertTrue(Host.until(5000, () -> a.findViewById(R.id.error).getVisibility() == View.VISIBLE));
		assertEquals("На Вашем счету 0 руб\nПожалуйста, пополните свой счет", text(a, R.id.error_msg));
	}

	@Test
	public void statisticsAndPeriodOrders() {
		assertTrue(Host.signIn("12345678"));
		View a = Host.activity.get().getWindow().getDecorView();
		a.findViewById(R.id.btn_menu).performClick();
		a.findViewById(R.id.lay_statistics).performClick();
		ListView stats = a.findViewById(R.id.history_statistics_list);
		assertTrue(Host.until(5000, () -> stats.getChildCount() > 0));
		// After scrolling to row 1 and waiting for it to become first visible, getChildAt(0) is
		// the second statistics row.
		stats.setSelection(1);
		assertTrue(Host.until(2000, () -> stats.getFirstVisiblePosition() == 1));
		View month = stats.getChildAt(0);
		assertEquals("2", text(month, R.id.orders));
		assertEquals("1", text(month, R.id.complete));
		assertEquals("340 руб", text(month, R.id.cost_orders));
		// the month in the phone's language (English here)
		assertEquals(new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(new Date()), text(month, R.id.period));
		month.findViewById(R.id.btn_more_history).performClick();
		ListView orders = a.findViewById(R.id.history_list);
		// Waits until exactly the two orders of the period are listed.
		assertTrue(Host.until(5000, () -> orders.getChildCount() == 2));
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_history).getVisibility());
		assertEquals("Заказы с начала месяца - 2", text(a, R.id.history_title));
		assertEquals("340 руб", text(orders.getChildAt(0), R.id.textCost));
		// The first order is expected to show the completion button, and the second the cancel
		// button.
		assertEquals(View.VISIBLE, orders.getChildAt(0).findViewById(R.id.btn_complite).getVisibility());
		assertEquals(View.VISIBLE, orders.getChildAt(1).findViewById(R.id.btn_cancel).getVisibility());
	}
}
