package gr.brivetia.evia.Models;

import java.util.List;

/**
 * The ticket price of a route and its departures: the items, and the days they run on as
 * milliseconds, in ascending order.
 */
public class ItinerariesSearchResponse {

    private double price;
    private Itineraries itineraries;

    public double getPrice() {
        return price;
    }

    public Itineraries getItineraries() {
        return itineraries;
    }

    public static class Itineraries {

        private List<ItemResponse> items;
        private List<Long> enabledDates;

        public List<ItemResponse> getItems() {
            return items;
        }

        public List<Long> getEnabledDates() {
            return enabledDates;
        }
    }
}
