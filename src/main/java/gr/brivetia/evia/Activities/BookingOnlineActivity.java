/*
 * Runs a three-step booking wizard in which the where, when and who fragments take turns in one
 * frame layout. Each step reports its answers through the matching save method into the shared
 * Booking, then calls the matching continue method to replace itself with the next step. The
 * places and itineraries lists must be set before getReservationObjectFromBooking runs. That
 * method turns the stored spinner indices into ids, so those indices must refer to those same
 * lists. Back navigation pops one step at a time, except on the first step, where it finishes the
 * activity.
 */
package gr.brivetia.evia.Activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import gr.brivetia.evia.Fragments.BookingWhenFragment;
import gr.brivetia.evia.Fragments.BookingWhereFragment;
import gr.brivetia.evia.Fragments.BookingWhoFragment;
import gr.brivetia.evia.Models.Booking;
import gr.brivetia.evia.Models.ItinerariesSearchResponse;
import gr.brivetia.evia.Models.PersonRequest;
import gr.brivetia.evia.Models.PlacesResponse;
import gr.brivetia.evia.Models.ReservationRequest;
import gr.brivetia.evia.R;

import java.util.ArrayList;

/**
 * This activity is responsible for all the steps relating to booking a trip.
 * It uses 3 fragments:
 * <ul>
 *     <li>{@link BookingWhereFragment}</li>
 *     <li>{@link BookingWhenFragment}</li>
 *     <li>{@link BookingWhoFragment}</li>
 * </ul>
 *
 */
public class BookingOnlineActivity extends AppCompatActivity {
    /**
     * This is the helper {@link Booking} object that is used to store all the user's answers at each step of the booking.
     */
    Booking bookingObject;
    /**
     * This is a {@link PlacesResponse} object which stores the places the origin and destination of the booking are picked from.
     */
    PlacesResponse places;
    /**
     * This is a {@link ItinerariesSearchResponse} object which stores the itineraries the booked trip is picked from.
     */
    ItinerariesSearchResponse itineraries;
    /**
     * This is the {@link Toolbar} object which is the toolbar that will be present when this activity's layout is inflated.
     */
    Toolbar toolbar;

    /**
     * The overridden method which sets up the necessary attributes when the activity is created.
     *
     * @param savedInstanceState is used if the activity was created due to a configuration change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_booking_online);

        // Each activity instance starts with an empty Booking that the step fragments fill in
        // through the save methods below.
        bookingObject = new Booking();

        toolbar = (Toolbar) findViewById(R.id.toolbar3);
        setSupportActionBar(toolbar);


        // The action bar exists only because setSupportActionBar ran just before; the up arrow is
        // routed to onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The frame layout is looked up only for its id, which is the container that holds every
        // step fragment.
        FrameLayout l = (FrameLayout) findViewById(R.id.bookingFrameLayout);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BookingWhereFragment fragment = new BookingWhereFragment();
        // The tag "where" is what onBackPressed searches for to decide whether to finish the
        // activity instead of popping a step.
        transaction.add(l.getId(), fragment, "where");
        // Because even the first step goes on the back stack, popping it would leave the container
        // empty, which is why onBackPressed finishes the activity while this step is visible.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * @param item the {@link MenuItem} object that was selected by the user.
     * @return a {@code boolean} that will determine if the call was consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case has no break or return, so after onBackPressed the call still reaches the
        // superclass, and its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * @param origin the index of the origin position on the spinner
     * @param destination the index of the destination position on the spinner
     * @param people the number of people going on the trip
     */
    public void whereSaveData(int origin, int destination, int people) {
        // Only spinner indices are stored here; getReservationObjectFromBooking later resolves
        // them against the places list to get place ids.
        bookingObject.setOriginIndex(origin);
        bookingObject.setDestinationIndex(destination);
        bookingObject.setPeople(people);
    }

    /**
     * This method uses the Fragment transaction API to replace the current {@link BookingWhereFragment} object with a new {@link BookingWhenFragment}.
     */
    public void whereContinueClicked() {
        FrameLayout l = (FrameLayout) findViewById(R.id.bookingFrameLayout);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BookingWhenFragment fragment = new BookingWhenFragment();
        // replace removes the where fragment from the container, and the back stack entry lets the
        // back button bring it back.
        transaction.replace(l.getId(), fragment, "when");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * @param selectedItinerary the numerical index of the cost element in the spinner
     * @param handbags the number of handbags the user has entered
     * @param suitcases the number of suitcases the user has entered
     * @param totalPrice the total cost of the transaction
     *
     */
    public void whenSaveData(int selectedItinerary, int handbags, int suitcases, double totalPrice) {
        // The itinerary index is resolved later against the itineraries items, so for example
        // index 2 selects the third item's itinerary id.
        bookingObject.setItineraryIndex(selectedItinerary);
        bookingObject.setHandbags(handbags);
        bookingObject.setSuitcases(suitcases);
        // The total price is kept on the Booking only, because getReservationObjectFromBooking
        // does not copy it into the request.
        bookingObject.setTotalPrice(totalPrice);
    }

    /**
     * This method uses the Fragment transaction API to replace the current {@link BookingWhenFragment} object with a new {@link BookingWhoFragment}.
     */
    public void whenContinueClicked() {
        FrameLayout l = (FrameLayout) findViewById(R.id.bookingFrameLayout);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BookingWhoFragment fragment = new BookingWhoFragment();
        // Last step of the wizard; the "who" tag is set but only "where" is searched for in this
        // class.
        transaction.replace(l.getId(), fragment, "who");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * This method will intercept the back button being pressed by the user.
     * If he is on the {@link BookingWhereFragment} it will finish the activity instead of going back.
     * Otherwise, the normal behavior is observed.
     */
    @Override
    public void onBackPressed() {
        BookingWhereFragment where;

        where = (BookingWhereFragment) getSupportFragmentManager().findFragmentByTag("where");

        // The visibility check separates the first step being on screen from a fragment with that
        // tag that is found but not shown.
        if (where != null && where.isVisible()) {
            // Finishing here avoids popping the first transaction, which would leave an empty
            // frame behind the toolbar.
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Gets the booking object.
     *
     * @return booking object
     */
    public Booking getBookingObject() {
        return bookingObject;
    }

    /**
     * Sets booking object.
     *
     * @param bookingObject the booking object
     */
    public void setBookingObject(Booking bookingObject) {
        this.bookingObject = bookingObject;
    }

    /**
     * Gets places.
     *
     * @return the places
     */
    public PlacesResponse getPlaces() {
        return places;
    }

    /**
     * Sets places.
     *
     * @param places the places
     */
    public void setPlaces(PlacesResponse places) {
        this.places = places;
    }

    /**
     * Gets itineraries.
     *
     * @return the itineraries
     */
    public ItinerariesSearchResponse getItineraries() {
        return itineraries;
    }

    /**
     * Sets itineraries.
     *
     * @param itineraries the itineraries
     */
    public void setItineraries(ItinerariesSearchResponse itineraries) {
        this.itineraries = itineraries;
    }

    /**
     * @param mobile the mobile phone number of the user
     * @param email the email of the user
     * @param persons the {@link java.util.ArrayList} of {@link PersonRequest} that contains the data for all the travelling users
     */
    public void whoSaveData(String mobile, String email, ArrayList<PersonRequest> persons) {
        bookingObject.setMobile(mobile);
        bookingObject.setEmail(email);
        // The passenger list is copied into a new ArrayList, so later additions or removals on the
        // caller's list do not change the Booking.
        bookingObject.setPassengers(new ArrayList<>(persons));
    }

    /**
     * This method gets the data from the {@link BookingWhereFragment}, {@link BookingWhenFragment} and {@link BookingWhoFragment} respectively
     * and combines them into the final object used to send the Booking request, a {@link ReservationRequest} object.
     *
     * @return an object containing all the the information for the destination, the timeframe and finally the booking details.
     */
    public ReservationRequest getReservationObjectFromBooking() {
        ReservationRequest request = new ReservationRequest();
        // This throws if itineraries was never set or the stored index is outside the items list.
        request.setItineraryId(itineraries.getItineraries().getItems().get(bookingObject.getItineraryIndex()).getItineraryId());
        request.setPersons(bookingObject.getPeople());
        request.setSuitcases(bookingObject.getSuitcases());
        request.setHandbags(bookingObject.getHandbags());
        request.setMobile(bookingObject.getMobile());
        request.setEmail(bookingObject.getEmail());
        // The request gets its own list copy, separate from the one held by the Booking.
        request.setPassengers(new ArrayList<>(bookingObject.getPassengers()));
        // The origin and destination indices both resolve against the same places list, so for
        // example indices 0 and 3 give the ids of the first and fourth places.
        request.setOriginPlaceId(places.getPlaces().get(bookingObject.getOriginIndex()).getPlaceId());
        request.setDestinationPlaceId(places.getPlaces().get(bookingObject.getDestinationIndex()).getPlaceId());
        return request;
    }

}
