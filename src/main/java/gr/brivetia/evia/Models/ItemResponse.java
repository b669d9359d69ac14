package gr.brivetia.evia.Models;

/**
 * One departure: its itinerary id, its date as "dd-MM-yyyy" and its time as "HH:mm".
 */
public class ItemResponse {

    private String itineraryId;
    private String departureDate;
    private String departureTime;

    public String getItineraryId() {
        return itineraryId;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public String getDepartureTime() {
        return departureTime;
    }
}
