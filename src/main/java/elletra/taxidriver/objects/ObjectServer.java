/*
 * Read-only name and city name, both empty by default, with no setter or constructor here to fill
 * them.
 */
package elletra.taxidriver.objects;

public class ObjectServer {

	protected String name = "";
	protected String city_name = "";

	public String getName() {
		return name;
	}

	public String getCity_name() {
		return city_name;
	}
}
