/*
 * Key and value pair of strings; the constructor routes both through the setters, so a subclass
 * overriding setKey or setValue also controls what construction stores.
 */
package elletra.taxidriver.objects;

public class ObjectSetting {

	protected String key;
	protected String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ObjectSetting(String _KEY, String _VALUE) {
		this.setKey(_KEY);
		this.setValue(_VALUE);
	}
}
