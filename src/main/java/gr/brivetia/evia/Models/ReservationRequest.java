/*
 * Has setters and no getters, so nothing in the app reads the values back;
 * CallsInterface.postReservation sends the object as the request body.
 */
package gr.brivetia.evia.Models;

import java.util.ArrayList;

/**
 * The reservation sent to the shuttle API, built by BookingOnlineActivity.
 */
public class ReservationRequest {

    private String itineraryId;
    /**
     * persons, suitcases and handbags are plain ints that default to 0 when never set, unlike
     * Booking's -1 mark.
     */
    private int persons;
    private int suitcases;
    private int handbags;
    private String mobile;
    private String email;
    /**
     * Holds the list passed in, not a copy, so later changes to that list reach this request.
     */
    private ArrayList<PersonRequest> passengers;
    private String originPlaceId;
    private String destinationPlaceId;

    public void setItineraryId(String itineraryId) {
        this.itineraryId = itineraryId;
    }

    public void setPersons(int persons) {
        this.persons = persons;
    }

    public void setSuitcases(int suitcases) {
        this.suitcases = suitcases;
    }

    public void setHandbags(int handbags) {
        this.handbags = handbags;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassengers(ArrayList<PersonRequest> passengers) {
        this.passengers = passengers;
    }

    public void setOriginPlaceId(String originPlaceId) {
        this.originPlaceId = originPlaceId;
    }

    public void setDestinationPlaceId(String destinationPlaceId) {
        this.destinationPlaceId = destinationPlaceId;
    }
}
