/*
 * Cost settings tied to a tariff_id and a park_id, with the same money fields as ObjectTarif plus
 * min_speed, wait_timeout and def. Getters and setters store values unchecked, and toShortString
 * formats posadka_cost and km_cost with the currency setting read from
 * VarApplication.ds_main_settings at call time.
 */
package elletra.taxidriver.objects;

import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;

public class ObjectTarifCost {

	/**
	 * Unlike ObjectTarif, which keeps a long id, this id is an int; the tariff_id and park_id
	 * links are ints as well.
	 */
	protected int id;
	protected int tariff_id;
	protected int park_id;
	protected double posadka_cost;
	protected double km_cost;
	protected double free_km;
	protected int free_wait_time;
	protected double wait_time_cost;
	/**
	 * min_speed, wait_timeout and def are bare ints defaulting to 0; this class gives them no unit
	 * or range.
	 */
	protected int min_speed;
	protected int wait_timeout;
	protected int def;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTariff_id() {
		return tariff_id;
	}

	public void setTariff_id(int tariff_id) {
		this.tariff_id = tariff_id;
	}

	public int getPark_id() {
		return park_id;
	}

	public void setPark_id(int park_id) {
		this.park_id = park_id;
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

	public int getMin_speed() {
		return min_speed;
	}

	public void setMin_speed(int min_speed) {
		this.min_speed = min_speed;
	}

	public int getWait_timeout() {
		return wait_timeout;
	}

	public void setWait_timeout(int wait_timeout) {
		this.wait_timeout = wait_timeout;
	}

	public int getDef() {
		return def;
	}

	public void setDef(int def) {
		this.def = def;
	}

	public String toShortString() {
		// Currency is read on each call, so the text follows the current setting.
		String currency = VarApplication.ds_main_settings.getConf("currency", "");
		// Same shape as ObjectTarif.toCostString, so changing one format without the other makes
		// the two tarif views disagree; for example, 50 and 15 with currency X give "50 X 15 X/км"
		// as floatForm renders the digits.
		return Utils.floatForm(posadka_cost) + " " + currency + " " + Utils.floatForm(km_cost) + " " + currency + "/км";
	}
}
