package gr.brivetia.evia.Models;

import java.util.List;

/**
 * Whether a reservation code can be tracked now, with the bus's position and the route's stations.
 */
public class TrackerValidityResponse {

    private boolean valid;
    private Coordinates coordinates;

    public boolean isValid() {
        return valid;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public static class Coordinates {

        private Position position;
        private List<StationsResponse> stations;

        public Position getPosition() {
            return position;
        }

        public List<StationsResponse> getStations() {
            return stations;
        }
    }

    /**
     * A point on the map; TrackResponse uses it too.
     */
    public static class Position {

        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
