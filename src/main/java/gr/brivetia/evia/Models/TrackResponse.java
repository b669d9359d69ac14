/*
 * Holds only the bus's position, reusing TrackerValidityResponse.Position for its latitude and
 * longitude.
 */
package gr.brivetia.evia.Models;

/**
 * The bus's current position.
 */
public class TrackResponse {

    private TrackerValidityResponse.Position coordinates;

    public TrackerValidityResponse.Position getCoordinates() {
        return coordinates;
    }
}
