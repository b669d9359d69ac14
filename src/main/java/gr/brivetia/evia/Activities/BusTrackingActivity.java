/*
 * Shows a map with station markers and a bus marker that is refreshed once a minute for one
 * reservation. onCreate reads two intent extras: a JSON-encoded TrackerValidityResponse under "map
 * data" and the reservation id. The map then loads asynchronously. onMapReady centres the camera
 * on the starting position, adds the station markers and starts polling. Each poll asks
 * RetrofitManager.getTrack for the current coordinates: a 200 replaces the bus marker, and any
 * other status shows a single error dialog that closes the activity when dismissed. Lifecycle
 * calls are forwarded to the MapView, and the timer is cancelled in onDestroy.
 */
package gr.brivetia.evia.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import gr.brivetia.evia.Models.StationsResponse;
import gr.brivetia.evia.Models.TrackResponse;
import gr.brivetia.evia.Models.TrackerValidityResponse;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.Dialogs;
import gr.brivetia.evia.utils.ManagerCompleteListener;
import gr.brivetia.evia.utils.RetrofitManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Bus tracking activity uses a {@link MapView} to display the current location of the bus the user is currently going to board,
 * along with all the stations that will be visited for any relevant actions.
 */
public class BusTrackingActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * This is the {@link MapView} object used to display the current real-time position of the bus.
     */
    MapView mapView;
    /**
     * This is the {@link Toolbar} object which is the toolbar that will be present when this activity's layout is inflated.
     */
    Toolbar toolbar;
    /**
     * Assigned only in onMapReady, which is also the only caller of startUpdates, so polling never
     * runs before the map exists.
     */
    private GoogleMap googleMap;
    /**
     * Holds the single bus marker so each update can remove the previous position before adding
     * the new one.
     */
    private Marker busMarker = null;
    /**
     * Null until startUpdates creates it; the null check there stops a repeated onMapReady from
     * starting a second timer.
     */
    private Timer timer = null;
    /**
     * This is a {@link SweetAlertDialog} object used in case the server is unreachable for tracking coordinates.
     */
    SweetAlertDialog dialog = null;
    /**
     * This is the object containing all the relevant information about the Tracking of the buses;
     * it is passed to this activity as an extra and contains the initial map position
     * along with all the stations' information from which the bus will pass.
     */
    TrackerValidityResponse trackerValidityResponse;
    /**
     * This is the unique reservation id passed to this activity as an extra from the previous activity that refers to the bus the user wants to board.
     */
    String reservationId;

    /**
     * The overridden method which sets up the necessary attributes when the activity is created.
     *
     * @param savedInstanceState is used if the activity was created due to a configuration change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_tracking);

        toolbar = (Toolbar) findViewById(R.id.toolbar5);
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Gson gson = new Gson();
        // Both extras are required, because getExtras() is dereferenced directly and the "map
        // data" string must be JSON that Gson can map onto TrackerValidityResponse.
        String json = getIntent().getExtras().getString("map data");
        trackerValidityResponse = gson.fromJson(json, TrackerValidityResponse.class);
        reservationId = getIntent().getExtras().getString("reservation id");


        mapView = (MapView) findViewById(R.id.mapViewTracking);
        // MapView needs its host to forward lifecycle calls, starting with onCreate and the saved
        // state; the other overrides below continue that.
        mapView.onCreate(savedInstanceState);
        // The map loads asynchronously, and onMapReady on this activity receives it.
        mapView.getMapAsync(this);
    }

    /**
     * @param item the menu item that was selected by the user
     * @return a {@code boolean} value that will dictate if the call is consumed or not
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home case has no break, so after onBackPressed the superclass handler still
                // runs and its result is returned.
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This method is used to start the timed updates regarding the real-time bus position.
     */
    private void startUpdates() {
        if (timer == null) {
            timer = new Timer();
            // With no initial delay and a 60000 ms period, the first position request goes out at
            // once and then once per minute.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Every tick creates a fresh RetrofitManager, and its listener handles the
                    // single reply.
                    RetrofitManager retrofitManager = new RetrofitManager();

                    retrofitManager.getTrack(reservationId, new ManagerCompleteListener() {
                        @Override
                        public void onComplete(Object object, int status) {
                            // Any status other than 200 is treated as a tracking failure.
                            if (status == 200) {
                                TrackResponse trackResponse = (TrackResponse) object;
                                // The old marker is removed first, so only one bus position is
                                // ever shown.
                                if (busMarker != null) busMarker.remove();

                                Log.i("coords", String.valueOf(trackResponse.getCoordinates().getLatitude()) + " " + String.valueOf(trackResponse.getCoordinates().getLongitude()));

                                // The bus icon is rebuilt from the vector drawable on every
                                // successful update.
                                busMarker = googleMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(trackResponse.getCoordinates().getLatitude(), trackResponse.getCoordinates().getLongitude()))
                                        .icon(bitmapDescriptorFromVector(BusTrackingActivity.this, R.drawable.ic_bus))
                                );
                            } else {
                                // dialog also works as a flag: while an error dialog exists,
                                // failures on later ticks show nothing more.
                                if (dialog == null) {
                                    dialog = Dialogs.errorDialog(BusTrackingActivity.this, getString(R.string.error_bus_tracking));

                                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                            // Clearing the field after the confirm button is
                                            // pressed; the dismiss listener set below then
                                            // finishes the activity.
                                            dialog = null;
                                        }
                                    });


                                    // Any dismissal, through the button or otherwise, finishes the
                                    // activity and so ends tracking.
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            finish();
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        }
                    });
                }
            }, 0, 60000);
        }
    }

    /**
     * @param googleMap the map object that has been initialized and is now asynchronously showing on the layout.
     *
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // The camera centres on the starting position from the extra at zoom level 11.7, and zoom
        // buttons are enabled next.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(trackerValidityResponse.getCoordinates().getPosition().getLatitude(), trackerValidityResponse.getCoordinates().getPosition().getLongitude()), 11.7f));
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Station markers are added before polling starts, so they are on the map before the first
        // bus marker arrives.
        setStationMarkers();

        startUpdates();
    }

    /**
     * This method sets the station markers on the map.
     * The markers will be ordered in the same way they are presented as from the {@link TrackerValidityResponse} object.
     */
    private void setStationMarkers() {
        for (StationsResponse station : trackerValidityResponse.getCoordinates().getStations()) {
            // The Greek name is used when the device language code is "el"; otherwise the default
            // name is used.
            String title = (Locale.getDefault().getLanguage().equals("el") ? station.getNameEl() : station.getName());
            googleMap.addMarker(new MarkerOptions().position(new LatLng(station.getLatitude(), station.getLongitude()))
                    .title(title)
                    .icon(bitmapDescriptorFromVector(BusTrackingActivity.this, R.drawable.ic_location)));
        }
    }

    /**
     * This method is called on the {@link MapView} in order for it to know that the activity has been paused
     */
    @Override
    protected void onPause() {
        // The MapView is paused before the activity's own onPause, which is the reverse of the
        // order used in onResume.
        mapView.onPause();
        super.onPause();
    }

    /**
     * This method is called on the {@link MapView} in order for it to know that the activity is on the foreground
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * This method is called on the {@link MapView} in order for it to know that the activity has been destroyed
     */
    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        // Stops polling; the timer is still null if the map never became ready.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    /**
     * This method is called on the {@link MapView} in order for it to know that the system memory is low
     */
    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }

    /**
     * This utility method converts the {@link Drawable} object to a {@link BitmapDescriptor} object.
     * @param context the context of this activity
     * @param vectorResId the drawable id of the vector selected
     * @return the {@link BitmapDescriptor} object
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        // The bounds must be set before drawing, or the drawable paints into an empty area; the
        // bitmap uses the same intrinsic width and height.
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        // The rendered bitmap becomes a marker icon that Google Maps can use, since it does not
        // take vector drawables directly.
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

}
