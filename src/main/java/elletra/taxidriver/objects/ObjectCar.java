/*
 * Holds one car's data as strings: identity and display fields passed to the constructor, plus six
 * flags read from a JSON object. The constructor fills the fields through their setters. It then
 * sets each flag to "0" before reading that flag from the JSON, so a flag missing from the JSON
 * ends up "0" whatever its field default. toString gives mark and model for display.
 */
package elletra.taxidriver.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectCar {
	
	/**
	 * Stays "0" only until the constructor sets it from its first argument.
	 */
	protected String id		= "0";	 //id
	protected String ch		= "";
	protected String poz	= "";	 //позывной
	protected String carnr	= "";	 //госномер
	protected String mark	= "";	 //марка
	protected String model	= "";	 //модель
	protected String color	= "";	 //цвет
	protected String status	= "";	 //состояние
	protected String cause	= "";	 //причина состояния
	protected String jtariff= "";
	protected String tariff	= "";
	protected String options= "";
	protected String config	= "";
	/**
	 * The constructor resets chat and the flags below to "0" before reading the JSON, so these
	 * initial values are not seen once an object is built.
	 */
	protected String chat = "1";

	protected String autotax = "1";				
	protected String autotestgps = "1";			
	protected String onlineorders = "1";			
	protected String brigadir = "0";			
	protected String debug_screen = "0";			
	
	public String getOnlineorders() {
		return onlineorders;
	}

	public void setOnlineorders(String onlineorders) {
		this.onlineorders = onlineorders;
	}

	public String getBrigadir() {
		return brigadir;
	}

	public void setBrigadir(String brigadir) {
		this.brigadir = brigadir;
	}

	public String getDebug_screen() {
		return debug_screen;
	}

	public void setDebug_screen(String debug_screen) {
		this.debug_screen = debug_screen;
	}

	/**
	 * autotax and autotestgps have getters but no setters here; outside the constructor they
	 * change only through the protected fields.
	 */
	public String getAutotax() {
		return autotax;
	}

	public String getAutotestgps() {
		return autotestgps;
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	public String getCh() {
		return ch;
	}

	public void setCh(String ch) {
		this.ch = ch;
	}

	public String getPoz() {
		return poz;
	}

	public void setPoz(String poz) {
		this.poz = poz;
	}

	public String getCarnr() {
		return carnr;
	}

	public void setCarnr(String carnr) {
		this.carnr = carnr;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}
	public String getJtariff() {
		return jtariff;
	}

	public void setJtariff(String jtariff) {
		this.jtariff = jtariff;
	}
	public String getTariff() {
		return tariff;
	}

	public void setTariff(String tariff) {
		this.tariff = tariff;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}
	
	public String getChat() {
		return chat;
	}
	
	/**
	 * _TARIFF comes before _JTARIFF, unlike the field order. objectResponse must not be null:
	 * has() would then throw a NullPointerException, and only JSONException is caught.
	 */
	public ObjectCar(String _ID, String _CH, String _POZ, String _CARNR, String _MARK, String _MODEL, String _COLOR, String _STATUS, String _CAUSE, String _TARIFF, String _JTARIFF, String _OPTIONS, JSONObject objectResponse) {

		this.setId(_ID);
		this.setCh(_CH);
		this.setPoz(_POZ);
		this.setCarnr(_CARNR);
		this.setMark(_MARK);
		this.setModel(_MODEL);
		this.setColor(_COLOR);
		this.setStatus(_STATUS);
		this.setCause(_CAUSE);
		this.setTariff(_TARIFF);
		this.setJtariff(_JTARIFF);
		this.setOptions(_OPTIONS);
		
		try	{
			// Each flag has its own try, so failing to read one leaves that flag at "0" without
			// affecting the others.
			this.chat = "0";
			if (objectResponse.has("chat")) this.chat = objectResponse.getString("chat");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try	{
			this.autotax = "0";
			if (objectResponse.has("autotax")) this.autotax = objectResponse.getString("autotax");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try	{
			this.autotestgps = "0";
			if (objectResponse.has("autotestgps")) this.autotestgps = objectResponse.getString("autotestgps");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try	{
			this.onlineorders = "0";
			if (objectResponse.has("onlineorders")) this.onlineorders = objectResponse.getString("onlineorders");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try	{
			this.brigadir = "0";
			if (objectResponse.has("brigadir")) this.brigadir = objectResponse.getString("brigadir");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try	{
			this.debug_screen = "0";
			if (objectResponse.has("debug_screen")) this.debug_screen = objectResponse.getString("debug_screen");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Printed to standard output, not through the app log.
		System.out.println("ObjectCar create id: " + _ID);
	}
	
	/**
	 * Joins mark and model with one space, e.g. mark "X" and model "Y" give "X Y"; two empty
	 * fields give " ".
	 */
	@Override
	public String toString() {
		return (mark + " " + model);
	}
}
