package common.utils;

public class PointLocation {
	public double latitude, longitude; // in degrees

	public PointLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * The point on the unit sphere about the earth's centre.
	 */
	public Point3D toPoint3D() {
		double lat = Math.toRadians(latitude), lon = Math.toRadians(longitude);
		Point3D p = new Point3D();
		p.x = Math.cos(lat) * Math.cos(lon);
		p.y = Math.cos(lat) * Math.sin(lon);
		p.z = Math.sin(lat);
		return p;
	}
}
