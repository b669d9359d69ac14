package gr.brivetia.evia.Models;

import java.util.List;

/**
 * The shuttle's places, and for each origin the destinations it goes to.
 */
public class PlacesResponse {

    private List<PlaceResponse> places;
    private List<CombinationResponse> combinations;

    public List<PlaceResponse> getPlaces() {
        return places;
    }

    public List<CombinationResponse> getCombinations() {
        return combinations;
    }
}
