/*
 * Mutable zone record with the same fields as ObjectPark plus owner_id and add_summ, each behind
 * an unchecked getter and setter. Unlike ObjectPark it has no toString override, so rendering a
 * zone through toString gives Object's default class-and-hash text rather than its name.
 */
package elletra.taxidriver.objects;

public class ObjectZone {

	/**
	 * The long id, park_id and owner_id are independent fields; nothing here links or checks them.
	 */
	protected long id;
	protected int park_id;
	protected int owner_id;
	protected String name = "";
	protected int counter;
	protected String stock = "";
	protected int flag;
	protected int position;
	protected int gpscheck;
	protected String area = "";
	protected int city_id;
	/**
	 * Starts as "0" rather than "", so a caller that parses it as a number gets zero for an unset
	 * zone instead of a parse failure on empty text.
	 */
	protected String add_summ = "0";
	protected String color = "";

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getPark_id() {
		return park_id;
	}

	public void setPark_id(int park_id) {
		this.park_id = park_id;
	}

	public int getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(int owner_id) {
		this.owner_id = owner_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getGpscheck() {
		return gpscheck;
	}

	public void setGpscheck(int gpscheck) {
		this.gpscheck = gpscheck;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public String getAdd_summ() {
		return add_summ;
	}

	public void setAdd_summ(String add_summ) {
		this.add_summ = add_summ;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
