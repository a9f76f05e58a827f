/*
 * Write-only bundle of numbers for one point: setters fill the ids, the la and lo doubles, alt,
 * speed, sat, angle and a long datetime. The class has no getters, so the values can be read only
 * through the protected fields from the same package or a subclass.
 */
package elletra.taxidriver.objects;

public class ObjectGPSPoint {

	protected long id;
	protected int track_id;
	protected double la;
	protected double lo;
	protected int alt;
	protected int speed;
	protected int sat;
	protected int angle;
	protected int system_track_id;
	/**
	 * A long, unlike the String datetime in ObjectBalance; this class fixes no unit for it.
	 */
	protected long datetime;

	public void setId(long id) {
		this.id = id;
	}

	public void setTrack_id(int track_id) {
		this.track_id = track_id;
	}

	public void setLa(double la) {
		this.la = la;
	}

	public void setLo(double lo) {
		this.lo = lo;
	}

	public void setAlt(int alt) {
		this.alt = alt;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setSat(int sat) {
		this.sat = sat;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public void setSystem_track_id(int system_track_id) {
		this.system_track_id = system_track_id;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}
}
