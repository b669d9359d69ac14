/*
 * Robolectric tests of BridgeActivity against the local StubServer. openBridge builds the screen
 * and blocks until the status text is filled, which happens only after setup returns. One test
 * compares that text with the state the server reports at the same moment. The other feeds answers
 * built by answer straight into show_res_bridge and checks each of the four states. The server is
 * started once for the class, before any screen is built.
 */
package gr.brivetia.evia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gr.brivetia.evia.Activities.BridgeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * Shared pattern for the change_at value written by answer. It formats in the JVM's default
     * time zone.
     */
    static final SimpleDateFormat SQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @BeforeClass
    public static void startServers() throws Exception {
        // Must run before any screen is built, because the screen's first status comes from this
        // server.
        StubServer.start();
    }

    /** The bridge screen as the bridge row opens it, once it shows its first answer. */
    static ActivityController<BridgeActivity> openBridge() throws Exception {
        // setup drives the activity through create, start and resume in one call. The status text
        // stays empty until the first answer is shown, so a non-empty text is the signal to stop
        // waiting.
        ActivityController<BridgeActivity> controller = Robolectric.buildActivity(BridgeActivity.class).setup();
        final TextView status = (TextView) controller.get().findViewById(R.id.status);
        Screens.waitFor(() -> status.getText().length() > 0);
        return controller;
    }

    /**
     * Casts the view to TextView, so passing the id of a non-text view throws ClassCastException.
     */
    static String text(BridgeActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "el")
    public void theBridgeScreenShowsTheStateForNow() throws Exception {
        ActivityController<BridgeActivity> controller = openBridge().pause();
        // Left and come back to, the screen asks for the state again.
        final TextView status = (TextView) controller.get().findViewById(R.id.status);
        // Clearing the text first means the wait below ends only when a fresh answer is shown
        // after resume, not on the text from the first load.
        status.setText("");
        controller.resume();
        Screens.waitFor(() -> status.getText().length() > 0);
        // Paused again so nothing changes the views while they are compared with the server's own
        // answer.
        BridgeActivity screen = controller.pause().get();
        // The same endpoint is read directly, so the expected title follows whatever state the
        // server reports now.
        InputStream in = new URL("http://127.0.0.1:8765/bridge").openStream();
        JsonObject state = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonArray().get(0).getAsJsonObject();
        in.close();
        int[] titles = {R.string.bridge_1, R.string.bridge_2, R.string.bridge_3, R.string.bridge_4};
        // status and to_change, each 0 or 1, pick one of the four strings. For example, status 1
        // with to_change 0 gives 2*1+0 = 2, which is R.string.bridge_3.
        int which = 2 * state.get("status").getAsInt() + state.get("to_change").getAsInt();
        // The Greek qualifier on this test is what makes the title come out in Greek.
        assertEquals("Γέφυρα Χαλκίδας", screen.getTitle().toString());
        assertEquals(screen.getString(titles[which]), text(screen, R.id.status));
        assertNotNull(((ImageView) screen.findViewById(R.id.image_status)).getDrawable());
    }

    /**
     * Only status, to_change and change_at vary. The other three times are fixed, so the expected
     * From, To and Since texts below are known in advance.
     */
    static JsonArray answer(String status, String toChange, Date changeAt) {
        JsonObject state = new JsonObject();
        state.addProperty("status", status);
        state.addProperty("to_change", toChange);
        state.addProperty("last_modified", "2026-05-04 21:30:00");
        state.addProperty("datetime_from", "2026-05-05 00:45:00");
        state.addProperty("datetime_to", "2026-05-05 01:30:00");
        state.addProperty("change_at", SQL.format(changeAt));
        JsonArray array = new JsonArray();
        array.add(state);
        return array;
    }

    @Test
    public void theFourStatesAndTheCountDown() throws Exception {
        BridgeActivity screen = openBridge().pause().get();
        // The extra 30 seconds keeps the remaining time above ten whole minutes while the test
        // runs, so "10 min" is expected.
        Date inTenMinutes = new Date(System.currentTimeMillis() + 10 * 60000 + 30000);
        Date passed = new Date(System.currentTimeMillis() - 60000);

        // Open to traffic: the next opening's times, no count-down.
        screen.show_res_bridge(screen, answer("0", "0", inTenMinutes));
        assertEquals("The bridge is open to traffic", text(screen, R.id.status));
        assertEquals("Scheduled", text(screen, R.id.time_label));
        // datetime_from is shown as dd-MM-yyyy HH:mm, so 2026-05-05 00:45:00 becomes 05-05-2026
        // 00:45.
        assertEquals("From: 05-05-2026 00:45", text(screen, R.id.time_from));
        assertEquals("To: 05-05-2026 01:30", text(screen, R.id.time_to));
        // In this state the spacer takes the place of the count-down view; the next case swaps the
        // two.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.space_time).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.time).getVisibility());

        // About to open: minutes until the change.
        screen.show_res_bridge(screen, answer("0", "1", inTenMinutes));
        assertEquals("The bridge will open soon", text(screen, R.id.status));
        assertEquals("10 min", text(screen, R.id.time));
        assertEquals(View.GONE, screen.findViewById(R.id.space_time).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time).getVisibility());

        // Open for ships: since when.
        screen.show_res_bridge(screen, answer("1", "0", inTenMinutes));
        assertEquals("The bridge is open for ships", text(screen, R.id.status));
        assertEquals("Since", text(screen, R.id.time_label));
        // Since shows last_modified reformatted, so 2026-05-04 21:30:00 becomes 04-05-2026 21:30.
        assertEquals("04-05-2026 21:30", text(screen, R.id.time));

        // About to close; a change time already passed counts down to 0.
        screen.show_res_bridge(screen, answer("1", "1", passed));
        assertEquals("The bridge will close soon", text(screen, R.id.status));
        assertEquals("Traffic resumes in", text(screen, R.id.time_label));
        assertEquals("0 min", text(screen, R.id.time));
    }
}
