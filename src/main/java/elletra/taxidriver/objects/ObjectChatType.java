/*
 * Int id and title behind getters only; nothing in this class assigns them beyond 0 and "".
 */
package elletra.taxidriver.objects;

public class ObjectChatType {

	protected int id;
	protected String title = "";

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
