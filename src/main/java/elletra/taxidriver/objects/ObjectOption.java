/*
 * Immutable option with an int id, a name and a cost string set by the constructor; every instance
 * returns the same star drawable from getImageResource, whatever its fields.
 */
package elletra.taxidriver.objects;

import elletra.taxipr.viewer.R;

public class ObjectOption {

	protected int id;
	protected String name;
	protected String cost;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCost() {
		return cost;
	}

	public ObjectOption(int _ID, String _NAME, String _COST) {
		this.id = _ID;
		this.name = _NAME;
		this.cost = _COST;
	}

	public int getImageResource() {
		return R.drawable.star_yellow;
	}
}
