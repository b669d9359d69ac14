package gr.brivetia.evia.utils;

import gr.brivetia.evia.Models.ItinerariesSearchResponse;
import gr.brivetia.evia.Models.PlacesResponse;
import gr.brivetia.evia.Models.ReservationRequest;
import gr.brivetia.evia.Models.ReservationResponse;
import gr.brivetia.evia.Models.ShuttleTermsResponse;
import gr.brivetia.evia.Models.TrackResponse;
import gr.brivetia.evia.Models.TrackerValidityResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The shuttle API, relative to Configuration.shuttleApi.
 */
public interface CallsInterface {

    @GET("places")
    Call<PlacesResponse> getAllPlaces();

    /**
     * The booking's when step passes the number of people as the third value, so only departures
     * with that many free seats come back.
     */
    @GET("itineraries")
    Call<ItinerariesSearchResponse> getItineraries(@Query("departure") String departure,
                                                   @Query("arrival") String arrival,
                                                   @Query("persons") String timeFilter);

    @POST("reservations")
    Call<ReservationResponse> postReservation(@Body ReservationRequest reservationRequest);

    @GET("tracker/{code}/validity")
    Call<TrackerValidityResponse> getTrackerValidity(@Path("code") String code);

    @GET("tracker/{code}")
    Call<TrackResponse> getTrack(@Path("code") String code);

    @GET("terms")
    Call<ShuttleTermsResponse> getTerms();
}
