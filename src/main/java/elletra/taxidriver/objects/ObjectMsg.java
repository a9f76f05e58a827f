/*
 * Write-only pair of a long id and message text, which starts empty; there are no getters.
 */
package elletra.taxidriver.objects;

public class ObjectMsg {

	protected long id;
	protected String msg = "";

	public void setId(long id) {
		this.id = id;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
