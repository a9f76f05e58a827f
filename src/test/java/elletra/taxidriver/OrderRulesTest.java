/*
 * Checks VarApplication's order bookkeeping directly, without the UI. sortOrder routes an order to
 * the online, on-time or queue map, or to the held order, by its status and fields. addOrder keeps
 * lastOrder up to date and ends it on completion or cancel, and deleteOrder removes an order from
 * every place it is kept. Each test sets the app context and car 101 first, so car_id decides
 * whether an order is this driver's. order() builds models from JSON, and lastId() reads the held
 * order's id.
 */
package elletra.taxidriver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Order sorting and cancel rules: VarApplication.sortOrder, addOrder, deleteOrder. */
public class OrderRulesTest extends AppTest {
	@Before
	public void state() {
		// Car 101 is this driver's car, so the orders for car 102 below are not taken.
		VarApplication.context = RuntimeEnvironment.getApplication();
		VarApplication.ds_main_settings.saveStr("car_id", "101");
	}

	private static ObjectModel order(String json) {
		ObjectModel o = new ObjectModel();
		// Fails at once if the JSON does not parse. The keys are left unquoted, which the org.json
		// tokener accepts.
		assertTrue(o.add_json_str(json));
		return o;
	}

	private static int lastId() {
		// 0 means no order is held, so tests compare ids without null checks.
		return VarApplication.lastOrder == null ? 0 : VarApplication.lastOrder.get_data("id", 0);
	}

	@Test
	public void sortOrderSendsEachStatusToItsList() {
		VarApplication.sortOrder(order("{id:1,status_id:1,pr:0}"));
		VarApplication.sortOrder(order("{id:2,status_id:0,pr:1}"));
		VarApplication.sortOrder(order("{id:3,status_id:3}"));
		VarApplication.sortOrder(order("{id:4,status_id:2,car_id:101}"));
		assertTrue(VarApplication.orders_online.containsKey(1));
		assertEquals("1", VarApplication.orders_ontime.get(2).get_data("status_id"));
		assertTrue(VarApplication.orders_queue.containsKey(3));
		assertEquals(4, lastId());
		// With switch_online false, an online order is no longer kept in orders_online.
		VarApplication.ds_main_settings.saveStr("switch_online", "false");
		VarApplication.sortOrder(order("{id:5,status_id:1,pr:0}"));
		assertFalse(VarApplication.orders_online.containsKey(5));
	}

	@Test
	public void addOrderKeepsTheHeldOrderAndEndsItOnDoneOrCancel() {
		assertFalse(VarApplication.addOrder(null));
		VarApplication.addOrder(order("{id:1,status_id:4,car_id:101}"));
		// tx_arrive, set locally, must survive the status-5 update of the same order, which also
		// brings rx_arrive 1.
		VarApplication.lastOrder.set_data("tx_arrive", "1");
		VarApplication.addOrder(order("{id:1,status_id:5,car_id:101}"));
		assertEquals("1", VarApplication.lastOrder.get_data("tx_arrive"));
		assertEquals("1", VarApplication.lastOrder.get_data("rx_arrive"));
		// A status-2 order for another car is not selected. One for car 101 becomes selectedOrder,
		// while order 1 stays held.
		VarApplication.addOrder(order("{id:2,status_id:2,car_id:102}"));
		assertNull(VarApplication.selectedOrder);
		VarApplication.addOrder(order("{id:3,status_id:2,car_id:101}"));
		assertEquals(3, VarApplication.selectedOrder.get_data("id", 0));
		assertEquals(1, lastId());
		VarApplication.selectedOrder = null;
		// Status 7 on the held order ends it and resets the stored last_order_id to 0.
		VarApplication.addOrder(order("{id:1,status_id:7,car_id:101}"));
		assertEquals(0, lastId());
		assertEquals(0, VarApplication.ds_main_settings.getConf("last_order_id", -1));
		VarApplication.addOrder(order("{id:6,status_id:4,car_id:101}"));
		// Status 13 also ends the held order and stores the client-cancel message.
		VarApplication.addOrder(order("{id:6,status_id:13,car_id:101,adres:\"Вокзал\"}"));
		assertEquals(0, lastId());
		assertEquals("Отменил клиент", VarApplication.ds_main_settings.getConf("error_msg", ""));
	}

	@Test
	public void deleteOrderDropsTheHeldOrderOnlyForCancelStatuses() {
		VarApplication.addOrder(order("{id:1,status_id:4,car_id:101}"));
		// deleteOrder with statuses 14, 11, 7 or 5 leaves the held order in place. Statuses 6 and
		// 15 drop it.
		for (int kept : new int[]{14, 11, 7, 5}) {
			VarApplication.deleteOrder(1, kept);
			assertEquals(1, lastId());
		}
		VarApplication.deleteOrder(1, 6);
		assertEquals(0, lastId());
		assertEquals("Отменен диспетчером", VarApplication.ds_main_settings.getConf("error_msg", ""));
		VarApplication.addOrder(order("{id:2,status_id:4,car_id:101}"));
		VarApplication.deleteOrder(2, 15);
		assertEquals(0, lastId());

		// Order 9 is placed in every map, in the stored queue and in selectedOrder. deleteOrder
		// with status 0 must clear all of them.
		VarApplication.orders_online.put(9, order("{id:9}"));
		VarApplication.orders_ontime.put(9, order("{id:9}"));
		VarApplication.addOrderQueue(order("{id:9,status_id:3}"));
		VarApplication.selectedOrder = order("{id:9}");
		VarApplication.deleteOrder(9, 0);
		assertNull(VarApplication.selectedOrder);
		assertTrue(VarApplication.orders_online.isEmpty() && VarApplication.orders_ontime.isEmpty() && VarApplication.orders_queue.isEmpty());
		assertTrue(VarApplication.ds_objects.getAllObjects("orders_queue").isEmpty());
	}
}
