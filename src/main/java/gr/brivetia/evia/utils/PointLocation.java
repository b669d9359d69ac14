package gr.brivetia.evia.utils;

/**
 * Holds a point as latitude and longitude in degrees.
 */
public class PointLocation {

	public double latitude;
	public double longitude;



	// x and y coordinates
	public PointLocation(double x, double y) {
		super();
		// x is stored as latitude and y as longitude.
		this.latitude = x;
		this.longitude = y;

	}
}
