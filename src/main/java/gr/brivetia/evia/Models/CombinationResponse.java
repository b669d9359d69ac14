package gr.brivetia.evia.Models;

import java.util.List;

/**
 * An origin's place id with the place ids it can be travelled to.
 */
public class CombinationResponse {

    private String origin;
    private List<String> destinations;

    public String getOrigin() {
        return origin;
    }

    public List<String> getDestinations() {
        return destinations;
    }
}
