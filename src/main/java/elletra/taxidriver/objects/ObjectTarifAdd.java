/*
 * Holds one addition to a tarif: its name, the tariff_id it belongs to, start and end times kept
 * as text, a fixed cost, a percent and an active flag. Every field has a setter, but active has no
 * getter, so it can be read only through the protected field from the same package or a subclass.
 */
package elletra.taxidriver.objects;

public class ObjectTarifAdd {

	protected String name = "";
	protected int tariff_id;
	protected String start_time = "";
	protected String end_time = "";
	protected double cost;
	protected int percent;
	protected boolean active;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTariff_id() {
		return tariff_id;
	}

	public void setTariff_id(int tariff_id) {
		this.tariff_id = tariff_id;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
