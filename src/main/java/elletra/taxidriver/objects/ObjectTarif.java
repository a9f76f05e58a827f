/*
 * Describes one tarif: id, name, posadka cost, cost per km, free km, free wait time and wait time
 * cost, with getters and setters. Two formatting methods build display text from these numbers
 * through Utils.floatForm and Utils.formatSeconds and the currency setting from
 * VarApplication.ds_main_settings. toString gives just the name for list display, and
 * getImageResource returns the same pin drawable for all tarifs.
 */
package elletra.taxidriver.objects;

import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxipr.viewer.R;

public class ObjectTarif {

	protected long id;
	protected String name = "";
	protected double posadka_cost;
	protected double km_cost;
	protected double free_km;
	/**
	 * The only int among the quantities; toStringTarifAll passes it through Utils.formatSeconds,
	 * not floatForm.
	 */
	protected int free_wait_time;
	protected double wait_time_cost;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPosadka_cost() {
		return posadka_cost;
	}

	public void setPosadka_cost(double posadka_cost) {
		this.posadka_cost = posadka_cost;
	}

	public double getKm_cost() {
		return km_cost;
	}

	public void setKm_cost(double km_cost) {
		this.km_cost = km_cost;
	}

	public double getFree_km() {
		return free_km;
	}

	public void setFree_km(double free_km) {
		this.free_km = free_km;
	}

	public int getFree_wait_time() {
		return free_wait_time;
	}

	public void setFree_wait_time(int free_wait_time) {
		this.free_wait_time = free_wait_time;
	}

	public double getWait_time_cost() {
		return wait_time_cost;
	}

	public void setWait_time_cost(double wait_time_cost) {
		this.wait_time_cost = wait_time_cost;
	}

	public int getImageResource() {
		return R.drawable.green_cap_pin;
	}

	public String toCostString() {
		// Currency is looked up on every call with "" as the default argument rather than stored,
		// so a changed setting shows without rebuilding the object.
		String currency = VarApplication.ds_main_settings.getConf("currency", "");
		// Gives posadka_cost then km_cost, each followed by the currency, the second marked per
		// km; with 100, 20 and currency X the shape is "100 X 20 X/км", with the digits as
		// Utils.floatForm renders them.
		return Utils.floatForm(posadka_cost) + " " + currency + " " + Utils.floatForm(km_cost) + " " + currency + "/км";
	}

	public String toStringTarifAll() {
		// Russian summary of the free km, the free wait time labelled in minutes and the
		// per-minute waiting cost; it reads the currency setting inline in the same way as
		// toCostString.
		return "Бесплатно " + Utils.floatForm(free_km) + " км и " + Utils.formatSeconds(free_wait_time) + " мин, ожидание " + Utils.floatForm(wait_time_cost) + " " + VarApplication.ds_main_settings.getConf("currency", "") + "/мин";
	}

	@Override
	public String toString() {
		return name;
	}
}
