/*
 * Checks the ride sum two ways: directly on an ObjectGPSTrack with hand-set parts, and through the
 * running app, where GPS fixes at the Центр park on the city row of the Эконом tariff must yield
 * the road, wait and total lines of the track summary. The second test reuses TaximeterTest's gps
 * and money helpers and relies on Host for sign-in and for running the app.
 */
package elletra.taxidriver;

import android.location.Location;

import org.junit.Test;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectGPSTrack;
import elletra.taxidriver.objects.ObjectModel;
import elletra.taxidriver.objects.ObjectTarifCost;
import elletra.taxidriver.objects.ObjectZone;
import elletra.taxidriver.viewer.ActivityMain;

import static elletra.taxidriver.TaximeterTest.gps;
import static elletra.taxidriver.TaximeterTest.money;
import static elletra.taxidriver.TaximeterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TariffSumTest extends AppTest {
	@Test
	public void partsAddedDiscountsSubtractedBoardingOnlyRaised() {
		ObjectGPSTrack t = new ObjectGPSTrack();
		ObjectTarifCost c = new ObjectTarifCost();
		c.setPosadka_cost(100);
		t.setStart_cost(150);
		t.setTarif_cost(c);
		assertEquals(150, t.getStart_cost(), 0);
		// Boarding of 100 from the tariff acts as a floor: 150 set before it survives, while 50 is
		// raised to 100.
		t.setStart_cost(50);
		t.setTarif_cost(c);
		assertEquals(100, t.getStart_cost(), 0);
		t.setRoad_cost(250);
		t.setWait_cost(30);
		t.setZones_cost(40);
		t.setAdd_cost(10);
		t.setAdd_btn_cost(5);
		t.setBack_cost(15);
		t.setAction_cost(20);
		t.setBn_cost(25);
		// 405 = 100 boarding + 250 road + 30 wait + 40 zones + 10 + 5 + 15 added, minus 20 action
		// and 25 bn; getSumTax leaves out the two subtractions, giving 450.
		assertEquals(405, t.getSumCost(), 1e-9);
		assertEquals(450, t.getSumTax(), 1e-9);
		t.setOrder_id(7);
		t.setCost(999);
		// With a fresh lastOrder the fixed cost 999 is ignored; getSumCost returns it only after
		// set_data puts thecity to 0.
		VarApplication.lastOrder = new ObjectModel();
		assertEquals(405, t.getSumCost(), 1e-9);
		VarApplication.lastOrder.set_data("thecity", 0);
		assertEquals(999, t.getSumCost(), 1e-9);
		// Each zone's add_summ is parsed and summed: 50 + 25.5 = 75.5, with "x" adding nothing.
		// Keys follow the map's current size.
		for (String add : new String[]{"50", "x", "25.5"}) {
			ObjectZone z = new ObjectZone();
			z.setAdd_summ(add);
			VarApplication.order_zones.put(VarApplication.order_zones.size(), z);
		}
		assertEquals(75.5, t.getZonesSumm(), 1e-9);
	}

	@Test
	public void cityFreeKmThenKmCostSlowFixesFreeWaitNotCharged() {
		assertTrue(Host.signIn("55667788"));
		ActivityMain a = Host.activity.get();
		gps(55.7500, 37.6150, 0); // park and zone "Центр": city row, 100 boarding, 2 km free, 20 per km
		assertTrue(Host.until(20000, () -> text(R.id.taxo_tariff).equals("Эконом 100 руб 20 руб/км")));
		TaximeterTest.allowFreeRide(a);
		a.findViewById(R.id.taxo_start).performClick();
		gps(55.7525, 37.6150, 1); // below the tariff's minimum speed: not counted
		// Ten counted steps alternate between the two latitudes, each about 278 m, about 2.78 km
		// in all, shown rounded as 2.8 км.
		for (int i = 1; i <= 10; i++) gps(i % 2 == 0 ? 55.7525 : 55.7500, 37.6150, 10);
		gps(55.7500, 37.6150, 0);
		a.findViewById(R.id.btn_track).performClick();
		// Three seconds standing still with the track open; the wait line must still show 0.00, so
		// this wait is free.
		Host.run(3000);
		a.findViewById(R.id.taxo_pause).performClick();
		Host.run(1500);
		// step[0] receives the length in metres of one step between the two latitudes.
		float[] step = new float[1];
		Location.distanceBetween(55.7500, 37.6150, 55.7525, 37.6150, step);
		String road = text(R.id.track_summary_cost_road);
		assertTrue(road, road.startsWith("2.8 км "));
		assertEquals(3 * step[0] / 1000 * 20, money(road), 0.01); // steps 8-10 are past the free 2 km
		assertTrue(text(R.id.track_summary_cost_wait).endsWith("/ 0.00 руб"));
		// Total = 100 boarding + road + the 50 that TaximeterTest's total also includes.
		assertEquals(100 + money(road) + 50, money(text(R.id.track_summary_cost)), 0.01);
		a.findViewById(R.id.taxo_stop).performClick();
		Host.run(500);
	}
}
