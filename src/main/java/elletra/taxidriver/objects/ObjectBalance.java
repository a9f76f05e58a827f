/*
 * Holds one balance history entry: a long id plus text for an order, a car, the amounts added and
 * removed, the balance before and after, a date-time and a comment. HolderBalance.update reads
 * these getters to build one list row per entry, so whatever is stored here is printed there as
 * is.
 */
package elletra.taxidriver.objects;

public class ObjectBalance {

	protected long id;
	/**
	 * The empty-string defaults matter for HolderBalance: concatenating a null field would print
	 * "null" in its rows, while "" prints nothing.
	 */
	protected String order_id = "";
	protected String car_id = "";
	protected String plus = "";
	protected String minus = "";
	protected String before = "";
	protected String after = "";
	protected String datetime = "";
	protected String comment = "";

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getCar_id() {
		return car_id;
	}

	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}

	public String getPlus() {
		return plus;
	}

	public void setPlus(String plus) {
		this.plus = plus;
	}

	public String getMinus() {
		return minus;
	}

	public void setMinus(String minus) {
		this.minus = minus;
	}

	public String getBefore() {
		return before;
	}

	public void setBefore(String before) {
		this.before = before;
	}

	public String getAfter() {
		return after;
	}

	public void setAfter(String after) {
		this.after = after;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
