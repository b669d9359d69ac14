package gr.brivetia.evia.Models;

/**
 * A shuttle place, named in English and in Greek.
 */
public class PlaceResponse {

    private String placeId;
    private String name;
    private String nameEl;

    public String getPlaceId() {
        return placeId;
    }

    public String getName() {
        return name;
    }

    public String getNameEl() {
        return nameEl;
    }
}
