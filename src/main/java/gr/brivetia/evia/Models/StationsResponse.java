package gr.brivetia.evia.Models;

/**
 * A station of the route, named in English and in Greek.
 */
public class StationsResponse {

    private String name;
    private String nameEl;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public String getNameEl() {
        return nameEl;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
