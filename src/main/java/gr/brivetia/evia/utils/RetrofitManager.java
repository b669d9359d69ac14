/*
 * Wraps calls to the shuttle API at Configuration.shuttleApi, as declared in CallsInterface. Each
 * public method builds its own Retrofit instance, creates the service, enqueues one request, and
 * reports back through the given ManagerCompleteListener. The listener gets the parsed body with
 * code 200, null with the HTTP status for any other response, or null with -1 when the request
 * fails outright. No state is kept between calls.
 */
package gr.brivetia.evia.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import gr.brivetia.evia.Models.ItinerariesSearchResponse;
import gr.brivetia.evia.Models.PlacesResponse;
import gr.brivetia.evia.Models.ReservationRequest;
import gr.brivetia.evia.Models.ReservationResponse;
import gr.brivetia.evia.Models.ShuttleTermsResponse;
import gr.brivetia.evia.Models.TrackResponse;
import gr.brivetia.evia.Models.TrackerValidityResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    /**
     * Gson converter, so the response bodies are parsed into the model classes; the callbacks are
     * posted to the main thread, since the listeners touch views.
     */
    private Retrofit buildCall(String baseUrl) {
        // Retrofit's baseUrl requires a trailing slash, so Configuration.shuttleApi must end with
        // one or the builder throws IllegalArgumentException.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }


    /**
     * Fetches the list of places; the listener receives a PlacesResponse or null.
     */
    public void getAllPlaces(final ManagerCompleteListener callback) {

        // A new Retrofit and service proxy are built for every call, so the methods share nothing
        // and may be called in any order.
        Retrofit retrofit = buildCall(Configuration.shuttleApi);
        CallsInterface shuttleapi = retrofit.create(CallsInterface.class);
        Call<PlacesResponse> mCall = shuttleapi.getAllPlaces();
        // enqueue returns at once, and the result arrives later through this callback, on the main
        // thread because of buildCall's executor.
        mCall.enqueue(new Callback<PlacesResponse>() {
            @Override
            public void onResponse(Call<PlacesResponse> call, Response<PlacesResponse> response) {
                // Only exactly 200 counts as success; any other status, including other 2xx codes,
                // reaches the listener as null with that code.
                if (response.code() == 200) {
                    callback.onComplete(response.body(),200);
                } else {
                    callback.onComplete(null,response.code());
                }
            }

            @Override
            public void onFailure(Call<PlacesResponse> call, Throwable t) {
                // onFailure covers network errors and bodies the Gson converter cannot parse; -1
                // keeps these apart from any HTTP status.
                callback.onComplete(null,-1);

            }
        });
    }

    /**
     * Searches itineraries between two place codes with a time filter; the listener receives an
     * ItinerariesSearchResponse or null.
     */
    public void getItineraries(
            final String departureCode,
            final String arrivalCode,
            final String timeFilter,
            final ManagerCompleteListener callback) {

        Retrofit retrofit = buildCall(Configuration.shuttleApi);
        CallsInterface shuttleapi = retrofit.create(CallsInterface.class);
        // The three codes go through CallsInterface.getItineraries as given, with no null or empty
        // checks here.
        Call<ItinerariesSearchResponse> mCall = shuttleapi.getItineraries(departureCode, arrivalCode, timeFilter);
        mCall.enqueue(new Callback<ItinerariesSearchResponse>() {
            @Override
            public void onResponse(Call<ItinerariesSearchResponse> call, Response<ItinerariesSearchResponse> response) {
                if (response.code() == 200) {
                    callback.onComplete(response.body(),200);
                } else {
                    callback.onComplete(null,response.code());
                    // message() is the HTTP reason phrase of the failed response.
                    Log.i("fail",response.message());
                }
            }

            @Override
            public void onFailure(Call<ItinerariesSearchResponse> call, Throwable t) {
                callback.onComplete(null,-1);
                // String.valueOf turns a null exception message into the text "null" before
                // logging.
                Log.i("fail",String.valueOf(t.getMessage()));

            }
        });
    }

    /**
     * Sends reservationRequest through postReservation. The listener receives a
     * ReservationResponse with 200, and otherwise null with the status or -1.
     */
    public void createReservation(
            final ReservationRequest reservationRequest,
            final ManagerCompleteListener callback) {

        Retrofit retrofit = buildCall(Configuration.shuttleApi);
        CallsInterface shuttleapi = retrofit.create(CallsInterface.class);
        Call<ReservationResponse> mCall = shuttleapi.postReservation(reservationRequest);
        mCall.enqueue(new Callback<ReservationResponse>() {
            @Override
            public void onResponse(Call<ReservationResponse> call, Response<ReservationResponse> response) {
                if (response.code() == 200) {
                    callback.onComplete(response.body(),200);
                } else {
                    callback.onComplete(null,response.code());
                    Log.i("fail",response.message());
                }
            }

            @Override
            public void onFailure(Call<ReservationResponse> call, Throwable t) {
                callback.onComplete(null,-1);
                Log.i("fail",String.valueOf(t.getMessage()));

            }
        });
    }

    /**
     * Looks up validity for trackerCode; the listener receives a TrackerValidityResponse or null.
     */
    public void getTrackerValidity(
            final String trackerCode,
            final ManagerCompleteListener callback) {

        Retrofit retrofit = buildCall(Configuration.shuttleApi);
        CallsInterface shuttleapi = retrofit.create(CallsInterface.class);
        Call<TrackerValidityResponse> mCall = shuttleapi.getTrackerValidity(trackerCode);
        mCall.enqueue(new Callback<TrackerValidityResponse>() {
            @Override
            public void onResponse(Call<TrackerValidityResponse> call, Response<TrackerValidityResponse> response) {
                if (response.code() == 200) {
                    callback.onComplete(response.body(),200);
                } else {
                    callback.onComplete(null,response.code());
                    Log.i("fail",response.message());
                }
            }

            @Override
            public void onFailure(Call<TrackerValidityResponse> call, Throwable t) {
                callback.onComplete(null,-1);
                Log.i("fail",String.valueOf(t.getMessage()));

            }
        });
    }

    /**
     * Fetches track data for trackerCode; the listener receives a TrackResponse or null, following
     * the same code rules as the other calls.
     */
    public void getTrack(
            final String trackerCode,
            final ManagerCompleteListener callback) {

        Retrofit retrofit = buildCall(Configuration.shuttleApi);
        CallsInterface shuttleapi = retrofit.create(CallsInterface.class);
        Call<TrackResponse> mCall = shuttleapi.getTrack(trackerCode);
        mCall.enqueue(new Callback<TrackResponse>() {
            @Override
            public void onResponse(Call<TrackResponse> call, Response<TrackResponse> response) {
                if (response.code() == 200) {
                    callback.onComplete(response.body(),200);
                } else {
                    callback.onComplete(null,response.code());
                    Log.i("fail",response.message());
                }
            }

            @Override
            public void onFailure(Call<TrackResponse> call, Throwable t) {
                callback.onComplete(null,-1);
                Log.i("fail",String.valueOf(t.getMessage()));

            }
        });
    }

    /**
     * Fetches the shuttle terms; the listener receives a ShuttleTermsResponse or null.
     */
    public void getTerms(final ManagerCompleteListener callback) {

        Retrofit retrofit = buildCall(Configuration.shuttleApi);
        CallsInterface shuttleapi = retrofit.create(CallsInterface.class);
        Call<ShuttleTermsResponse> mCall = shuttleapi.getTerms();
        mCall.enqueue(new Callback<ShuttleTermsResponse>() {
            @Override
            public void onResponse(Call<ShuttleTermsResponse> call, Response<ShuttleTermsResponse> response) {
                if (response.code() == 200) {
                    callback.onComplete(response.body(),200);
                } else {
                    callback.onComplete(null,response.code());
                    Log.i("fail",response.message());
                }
            }

            @Override
            public void onFailure(Call<ShuttleTermsResponse> call, Throwable t) {
                callback.onComplete(null,-1);
                Log.i("fail",String.valueOf(t.getMessage()));

            }
        });
    }
}
