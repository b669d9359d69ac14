/*
 * Drives the shuttle menu screen under Robolectric and checks what each of its rows leads to.
 * tapRow builds the menu and clicks a list row, askForBus goes through row 1's code dialog, and
 * find walks a view tree to reach the dialog's text field. Each test starts from a fresh menu
 * activity, so steps pass state only through the dialogs on screen and the intents Robolectric
 * records. Started activities are never launched; the tests read their intents and, for the
 * information row, build the next screen by hand.
 */
package gr.brivetia.evia;

import static android.os.Looper.getMainLooper;
import static gr.brivetia.evia.Screens.waitFor;
import static gr.brivetia.evia.ShuttleBookingTest.dialogTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;

import gr.brivetia.evia.Activities.BookingOnlineActivity;
import gr.brivetia.evia.Activities.BusTrackingActivity;
import gr.brivetia.evia.Activities.ShuttleActivity;
import gr.brivetia.evia.Activities.ShuttleInfoActivity;
import gr.brivetia.evia.Models.TrackerValidityResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The shuttle menu, "show the bus" and the shuttle information, against the shuttle API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShuttleTrackingTest {

    /**
     * Runs once before all tests in the class, since the code checks and the terms depend on the
     * server that StubServer starts.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Taps a row of the shuttle menu (0: book online, 1: show the bus, 2: information). */
    static ShuttleActivity tapRow(int row) {
        ShuttleActivity menu = Robolectric.buildActivity(ShuttleActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.mainList);
        // Idling the main looper lets the list lay out its rows; before that, getChildAt would
        // return null and the click would fail.
        shadowOf(getMainLooper()).idle();
        // Header views come first among the list's children, so the row index is shifted by their
        // count.
        list.getChildAt(row + list.getHeaderViewsCount()).performClick();
        // A second idle runs what the click posted, such as showing a dialog or starting an
        // activity.
        shadowOf(getMainLooper()).idle();
        return menu;
    }

    /** "Show the bus": types the code into the dialog and confirms. */
    static ShuttleActivity askForBus(String code) throws Exception {
        ShuttleActivity menu = tapRow(1);
        SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.dialog_track_title), ask.getTitleText());
        // The first EditText in the dialog's view tree takes the code.
        find(ask.getWindow().getDecorView(), EditText.class).get(0).setText(code);
        ask.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        // Ends once a different dialog (an error) is showing or an activity has been started; peek
        // leaves that intent in place for the caller's getNextStartedActivity.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask || shadowOf(menu).peekNextStartedActivity() != null);
        return menu;
    }

    /**
     * Collects the view itself and every descendant of the given type, depth first, in tree order.
     */
    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    @Test
    public void menuListsTheThreeJobsAndOpensBooking() {
        ShuttleActivity menu = tapRow(0);
        ListView list = menu.findViewById(R.id.mainList);
        // ListView.getCount includes header views as well as the rows.
        assertEquals(4, list.getCount());
        assertEquals(menu.getString(R.string.show_bus), ((TextView) list.getChildAt(2).findViewById(R.id.titleListCategory)).getText().toString());
        assertEquals(BookingOnlineActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void validCodeOpensTheBusTracking() throws Exception {
        // EV0001 travels today (stubs/data/shuttle); the map itself is MapBusTrackingTest's.
        ShuttleActivity menu = askForBus("EV0001");
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(BusTrackingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("EV0001", intent.getStringExtra("reservation id"));
        // The map data travels as JSON text, so it is read back with Gson into the response type.
        TrackerValidityResponse data = new Gson().fromJson(intent.getStringExtra("map data"), TrackerValidityResponse.class);
        assertTrue(data.isValid());
        assertEquals("Oinofyta", data.getCoordinates().getStations().get(1).getName());
    }

    @Test
    public void unknownAndNotTodayCodesShowTheirErrors() throws Exception {
        ShuttleActivity menu = askForBus("NOSUCHCODE");
        assertEquals(menu.getString(R.string.error_track_not_exist), dialogTitle());
        // EV0002 travels tomorrow.
        menu = askForBus("EV0002");
        assertEquals(menu.getString(R.string.error_track_invalid), dialogTitle());
    }

    @Test
    @Config(qualifiers = "el")
    public void informationShowsTheTermsInTheDeviceLanguage() throws Exception {
        ShuttleActivity menu = tapRow(2);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Robolectric only records the started intent, so the information screen is built from it
        // here.
        ShuttleInfoActivity info = Robolectric.buildActivity(ShuttleInfoActivity.class, intent).setup().get();
        TextView terms = info.findViewById(R.id.textViewShuttleTerms);
        // The terms appear after setup, so the test waits for non-empty text before checking it.
        waitFor(() -> terms.getText().length() > 0);
        assertTrue(terms.getText().toString().startsWith("Τα εισιτήρια κλείνονται online"));
    }
}
