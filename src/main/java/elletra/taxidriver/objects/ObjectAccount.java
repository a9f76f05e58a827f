/*
 * Mutable holder for one account's data: a long id, a set of text fields and two int fields, each
 * behind a getter and setter that store and return the value exactly as given. No field is
 * validated or converted, so number-like values such as balance and rating stay text and any
 * parsing falls to the caller. Instances share no state and there is no required order of calls.
 */
package elletra.taxidriver.objects;

public class ObjectAccount {

	/**
	 * Stays 0 until setId is called; it is a long here, while ObjectTarifCost and ObjectPark also
	 * keep int ids of their own.
	 */
	protected long id;
	/**
	 * Every String field starts as an empty string, so its getter returns "" rather than null
	 * until a setter runs; the setters assign whatever they get, null included.
	 */
	protected String title = "";
	protected String name = "";
	protected String phone = "";
	protected String email = "";
	protected String valuta = "";
	protected String login = "";
	protected String password = "";
	protected String city = "";
	protected String tarifgroup = "";
	protected String tarif = "";
	/**
	 * Kept as text and never parsed in this class, so arithmetic on it needs a conversion by the
	 * caller.
	 */
	protected String balance = "";
	protected String rating = "";
	protected String ip = "";
	protected String lastlogin = "";
	protected String driver = "";
	protected String carId = "";
	protected String country = "";
	/**
	 * def and port are bare ints that default to 0; nothing here gives them a range or meaning.
	 */
	protected int def;
	protected int port;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getValuta() {
		return valuta;
	}

	public void setValuta(String valuta) {
		this.valuta = valuta;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTarifgroup() {
		return tarifgroup;
	}

	public void setTarifgroup(String tarifgroup) {
		this.tarifgroup = tarifgroup;
	}

	public String getTarif() {
		return tarif;
	}

	public void setTarif(String tarif) {
		this.tarif = tarif;
	}

	public String getBalance() {
		return balance;
	}

	/**
	 * Stores the string as given, with no check that it holds a number.
	 */
	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getLastlogin() {
		return lastlogin;
	}

	public void setLastlogin(String lastlogin) {
		this.lastlogin = lastlogin;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public int getDef() {
		return def;
	}

	public void setDef(int def) {
		this.def = def;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
