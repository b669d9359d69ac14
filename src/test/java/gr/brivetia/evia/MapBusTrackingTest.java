/*
 * Robolectric tests of BusTrackingActivity, driven by the local StubServer. open asks
 * RetrofitManager for the tracker validity of code EV0001 and waits for the callback. It then
 * passes that answer as JSON, together with a reservation id, in the intent that starts the
 * screen. markers reads the Marker objects from the tags of the map view's children, so the tests
 * can compare them with the stations in the validity answer.
 */
package gr.brivetia.evia;

import static gr.brivetia.evia.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import gr.brivetia.evia.Activities.BusTrackingActivity;
import gr.brivetia.evia.Models.StationsResponse;
import gr.brivetia.evia.Models.TrackerValidityResponse;
import gr.brivetia.evia.utils.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Bus tracking against the shuttle stand-in, opened as ShuttleAdapter opens it after the code's validity check. */
@RunWith(RobolectricTestRunner.class)
public class MapBusTrackingTest {

    @BeforeClass
    public static void server() throws Exception {
        // Must run before open, whose validity request and the screen's tracking both go to this
        // server.
        StubServer.start();
    }

    /** The validity answer for EV0001, the stand-in's reservation travelling today, and the screen opened with it. */
    static ActivityController<BusTrackingActivity> open(TrackerValidityResponse[] validity, String reservationId) throws Exception {
        // The callback runs asynchronously and stores its result in validity[0]. The one-element
        // array lets the lambda hand the result back to the caller.
        new RetrofitManager().getTrackerValidity("EV0001", (object, status) -> validity[0] = (TrackerValidityResponse) object);
        waitFor(() -> validity[0] != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusTrackingActivity.class)
                .putExtra("map data", new Gson().toJson(validity[0])).putExtra("reservation id", reservationId);
        // The intent extras use the keys "map data" and "reservation id".
        return Robolectric.buildActivity(BusTrackingActivity.class, intent).setup();
    }

    static List<Marker> markers(BusTrackingActivity a) {
        ViewGroup map = a.findViewById(R.id.mapViewTracking);
        List<Marker> markers = new ArrayList<>();
        // Children without a Marker tag are skipped, and child order gives marker order.
        for (int i = 0; i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            if (child.getTag() instanceof Marker) markers.add((Marker) child.getTag());
        }
        return markers;
    }

    @Test
    public void showsTheStationsAndTheBus() throws Exception {
        TrackerValidityResponse[] validity = new TrackerValidityResponse[1];
        ActivityController<BusTrackingActivity> controller = open(validity, "EV0001");
        BusTrackingActivity a = controller.get();
        List<StationsResponse> stations = validity[0].getCoordinates().getStations();
        // One marker per station plus one for the bus. The wait also covers markers that appear
        // after setup.
        waitFor(() -> markers(a).size() == stations.size() + 1);
        // Starting at the opposite extremes lets the first station set both bounds.
        double south = 90, north = -90;
        for (int i = 0; i < stations.size(); i++) {
            // Station markers come first, in station order, titled with the station names.
            assertEquals(stations.get(i).getName(), markers(a).get(i).getTitle());
            south = Math.min(south, stations.get(i).getLatitude());
            north = Math.max(north, stations.get(i).getLatitude());
        }
        // The marker after the stations is the bus, which has no title.
        Marker bus = markers(a).get(stations.size());
        assertNull(bus.getTitle());
        LatLng at = bus.getPosition();
        // The bus must lie within the stations' latitude range.
        assertTrue(at.latitude >= south && at.latitude <= north);
        controller.destroy();
    }

    @Test
    public void aFailedTrackShowsTheErrorAndClosesTheScreen() throws Exception {
        TrackerValidityResponse[] validity = new TrackerValidityResponse[1];
        // The validity still comes from code EV0001, but tracking reservation EV9999 fails.
        ActivityController<BusTrackingActivity> controller = open(validity, "EV9999");
        BusTrackingActivity a = controller.get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.error_bus_tracking), dialog.getTitleText());
        // The station markers are still drawn, with no bus marker after them.
        assertEquals(validity[0].getCoordinates().getStations().size(), markers(a).size());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming the error dialog finishes the screen.
        waitFor(a::isFinishing);
        controller.destroy();
    }

}
