/*
 * Holds the answers of the booking steps as plain fields with getters and setters. The int answers
 * start at -1 until a step sets them; totalPrice starts at 0, and mobile, email and passengers
 * start as null.
 */
package gr.brivetia.evia.Models;

import java.util.ArrayList;

/**
 * The answers of the booking steps, kept by BookingOnlineActivity; -1 means not answered yet.
 */
public class Booking {

    /**
     * These are positions, not place or itinerary ids. Because -1 marks an unset answer, 0 is a
     * real answer (the first choice), so a check for an answer must test >= 0, not != 0.
     */
    private int originIndex = -1;
    private int destinationIndex = -1;
    private int people = -1;
    private int itineraryIndex = -1;
    private int handbags = -1;
    private int suitcases = -1;
    /**
     * totalPrice has no unset mark: 0.0 stands both for no price yet and for a price of zero.
     */
    private double totalPrice;
    private String mobile;
    private String email;
    private ArrayList<PersonRequest> passengers;

    public int getOriginIndex() {
        return originIndex;
    }

    public void setOriginIndex(int originIndex) {
        this.originIndex = originIndex;
    }

    public int getDestinationIndex() {
        return destinationIndex;
    }

    public void setDestinationIndex(int destinationIndex) {
        this.destinationIndex = destinationIndex;
    }

    public int getPeople() {
        return people;
    }

    public void setPeople(int people) {
        this.people = people;
    }

    public int getItineraryIndex() {
        return itineraryIndex;
    }

    public void setItineraryIndex(int itineraryIndex) {
        this.itineraryIndex = itineraryIndex;
    }

    public int getHandbags() {
        return handbags;
    }

    public void setHandbags(int handbags) {
        this.handbags = handbags;
    }

    public int getSuitcases() {
        return suitcases;
    }

    public void setSuitcases(int suitcases) {
        this.suitcases = suitcases;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the held list itself, so adding passengers through it changes this booking.
     */
    public ArrayList<PersonRequest> getPassengers() {
        return passengers;
    }

    public void setPassengers(ArrayList<PersonRequest> passengers) {
        this.passengers = passengers;
    }
}
