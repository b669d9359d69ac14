/*
 * Plain holder of a latitude and longitude in degrees, with public fields.
 */
package gr.brivetia.evia.utils;

public class PointLocation {

	public double latitude;
	public double longitude;



	public PointLocation(double latitude, double longitude) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;

	}
}
