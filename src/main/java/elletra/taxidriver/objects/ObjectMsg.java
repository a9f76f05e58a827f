package elletra.taxidriver.objects;

public class ObjectMsg {

	protected long id;
	protected String mgs = "";

	public void setId(long id) {
		this.id = id;
	}

	public void setMgs(String mgs) {
		this.mgs = mgs;
	}
}
