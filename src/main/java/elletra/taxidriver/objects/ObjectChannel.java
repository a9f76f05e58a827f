/*
 * Pair of two strings fixed once by the constructor and read only through getters; there are no
 * setters.
 */
package elletra.taxidriver.objects;

public class ObjectChannel {

	protected String ch;
	protected String color;

	public String getCh() {
		return ch;
	}

	public String getColor() {
		return color;
	}

	public ObjectChannel(String _CH, String _COLOR) {
		this.ch = _CH;
		this.color = _COLOR;
	}
}
