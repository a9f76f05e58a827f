/*
 * Holds one event message as three strings, its text, qmid and mainstatus, set through the
 * constructor and changeable through setters.
 */
package elletra.taxidriver.objects;

public class ObjectEvent {
	
	protected String qmid	 = "0";
	protected String text	 = "";	 //текст сообщения
	protected String mainstatus = "0";

	public String getQmid() {
		return qmid;
	}

	public void setQmid(String qmid) {
		this.qmid = qmid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMainstatus() {
		return mainstatus;
	}

	public void setMainstatus(String mainstatus) {
		this.mainstatus = mainstatus;
	}

	/**
	 * Arguments come in the order text, qmid, mainstatus, unlike the field order; the text is
	 * printed to standard output.
	 */
	public ObjectEvent(String _TEXT, String _QMID, String _MAINSTATUS) {

			this.setText(_TEXT);		
			this.setQmid(_QMID);
			this.setMainstatus(_MAINSTATUS);

			System.out.println("new event: " + _TEXT);
	}
}
