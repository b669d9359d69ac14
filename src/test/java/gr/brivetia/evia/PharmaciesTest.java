package gr.brivetia.evia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gr.brivetia.evia.Activities.FiltersController;
import gr.brivetia.evia.Activities.ItemController;
import gr.brivetia.evia.Activities.ListViewItemsController;
import gr.brivetia.evia.Database.Filters;
import gr.brivetia.evia.Database.Pharmacy;
import gr.brivetia.evia.Map.MapsActivity;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PharmaciesTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // Started once for the class, before any test reaches the service.
        StubServer.start();
    }

    /** The pharmacy filters as the pw_pharma row opens them; taps the filter of this type. */
    static Object tapFilter(android.app.Activity screen, String type) throws Exception {
        // Screens.list waits until the filters screen has an adapter; the header-free adapter from
        // Screens.rows yields the Filters objects themselves.
        ListView list = Screens.list(screen, R.id.list_categories);
        ListAdapter rows = Screens.rows(list);
        for (int i = 0; i < rows.getCount(); i++) {
            if (((Filters) rows.getItem(i)).getType().equals(type)) {
                // A fresh row view is built and clicked, leaving the started intent for
                // Screens.next; the first row of a matching type wins, and no match throws
                // AssertionError.
                rows.getView(i, null, list).performClick();
                return list;
            }
        }
        throw new AssertionError("no filter " + type);
    }

    static FiltersController pharmacyFilters() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiltersController.class)
                .putExtra("cat_id", "").putExtra("name", "Pharmacies").putExtra("url", "").putExtra("type", "pw_pharma");
        return Robolectric.buildActivity(FiltersController.class, intent).setup().get();
    }

    /** The pharmacies the list shows, once the service answered: their titles, or the empty message. */
    static List<String> shown(ListViewItemsController screen) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.list_items);
        final View empty = screen.findViewById(R.id.emptyElement);
        // The list gets an adapter when pharmacies are found; otherwise only the empty view
        // becomes visible.
        Screens.waitFor(() -> list.getAdapter() != null || empty.getVisibility() == View.VISIBLE);
        if (list.getAdapter() == null) {
            assertEquals(screen.getString(R.string.no_contents_pharmacies), ((TextView) empty).getText().toString());
        }
        // With no adapter, Screens.texts returns an empty list, so the comparison is then against
        // an empty expected set.
        return Screens.texts(list, R.id.titleCategory);
    }

    /**
     * What the service serves now for these cities, those open now by their flagged periods (an
     * end at 00:00 counting as 23:59, bounds excluded), named in this language.
     */
    static HashSet<String> openNow(String name, boolean proposedOnly, String... cities) throws Exception {
        // Reads the service response from the local server on port 8765; its data object holds one
        // entry per Greek city name.
        InputStream in = new URL("http://127.0.0.1:8765/pharmacies").openStream();
        JsonObject data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data");
        in.close();
        LocalTime now = LocalTime.now();
        HashSet<String> open = new HashSet<>();
        for (String city : cities) {
            // timePeriods is a comma-separated list such as "08:00-14:00,17:00-21:00", and each
            // pharmacy's activity array holds one "0"/"1" flag per period at the same index; objF
            // is a JSON array stored as a string, hence the second parse.
            String[] periods = data.getAsJsonObject(city).get("timePeriods").getAsString().split(",");
            for (JsonElement e : JsonParser.parseString(data.getAsJsonObject(city).get("objF").getAsString()).getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                JsonArray activity = p.getAsJsonArray("activity");
                for (int k = 0; k < periods.length; k++) {
                    String[] bounds = periods[k].split("-");
                    // An end of 00:00 is read as 23:59, so 17:00-00:00 still contains 20:00; both
                    // bounds are strict, so at exactly 17:00 the pharmacy does not count as open.
                    LocalTime end = bounds[1].equals("00:00") ? LocalTime.of(23, 59) : LocalTime.parse(bounds[1]);
                    if (activity.get(k).getAsString().equals("1") && now.isAfter(LocalTime.parse(bounds[0])) && now.isBefore(end)
                            && (!proposedOnly || p.get("protinomeno").getAsString().equals("1"))) {
                        // name picks the field collected, "name" in the Greek tests and "name1" in
                        // the English one; the set keeps a pharmacy once even if two of its
                        // periods match.
                        open.add(p.get(name).getAsString());
                    }
                }
            }
        }
        return open;
    }

    @Test
    @Config(qualifiers = "el")
    public void allPharmaciesOpenNow() throws Exception {
        FiltersController filters = pharmacyFilters();
        // Under the Greek qualifier the titles shown are compared with each pharmacy's "name"
        // field across all three cities.
        tapFilter(filters, "pw_pharma_all");
        List<String> shown = shown(Screens.next(filters, ListViewItemsController.class));
        assertEquals(openNow("name", false, "Χαλκίδα", "Κύμη", "Λίμνη"), new HashSet<>(shown));
    }

    @Test
    @Config(qualifiers = "el")
    public void proposedPharmaciesOpenNow() throws Exception {
        FiltersController filters = pharmacyFilters();
        tapFilter(filters, "pw_pharma_prop");
        ListViewItemsController screen = Screens.next(filters, ListViewItemsController.class);
        List<String> shown = shown(screen);
        assertEquals(openNow("name", true, "Χαλκίδα", "Κύμη", "Λίμνη"), new HashSet<>(shown));
        ListView list = (ListView) screen.findViewById(R.id.list_items);
        for (int i = 0; i < shown.size(); i++) {
            // Every row of the proposed list must show the protinomeno mark.
            assertEquals(View.VISIBLE, Screens.rows(list).getView(i, null, list).findViewById(R.id.protinomeno).getVisibility());
        }
    }

    @Test
    @Config(qualifiers = "en")
    public void oneCityInEnglish() throws Exception {
        FiltersController filters = pharmacyFilters();
        // The city filter opens a second FiltersController listing the cities by their English
        // names.
        tapFilter(filters, "pw_city_pharma");
        FiltersController cities = Screens.next(filters, FiltersController.class);
        ListView list = Screens.list(cities, R.id.list_categories);
        assertEquals(Arrays.asList("Chalkida", "Kymi", "Limni"), Screens.texts(list, R.id.titleListCategory));
        Screens.tap(list, R.id.titleListCategory, "Kymi");
        ListViewItemsController screen = Screens.next(cities, ListViewItemsController.class);
        List<String> shown = shown(screen);
        // Kymi's pharmacies are looked up under the Greek key Κύμη but compared by their English
        // name1.
        assertEquals(openNow("name1", false, "Κύμη"), new HashSet<>(shown));
        ListView pharmacies = (ListView) screen.findViewById(R.id.list_items);
        for (String address : Screens.texts(pharmacies, R.id.subTitleCategory)) {
            // Each address line ends with the town in capitals.
            assertTrue(address, address.endsWith(" KYMI"));
        }
    }

    // ---- the rules the lists rest on, with pharmacies whose periods are set around the time of the run

    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Builds a pharmacy in Chalkida with the Greek address and town empty and the English ones
     * set, one activity flag per entry of periods in order, and protinomeno "0"; the name serves
     * as id, name and name1.
     */
    static Pharmacy pharmacy(String name, String gps, String periods, String... activity) {
        Pharmacy p = new Pharmacy();
        p.setId(name);
        p.setName(name);
        p.setName1(name);
        p.setAddress("");
        p.setAddress1("Main St 1");
        p.setTk("34100");
        p.setTown("");
        p.setTown1("Chalkida");
        p.setPhone("2221000000");
        p.setGPS(gps);
        JsonArray flags = new JsonArray();
        for (String a : activity) flags.add(a);
        p.setActivity(flags);
        p.setTimePeriods(periods);
        p.setArea("Κεντρική");
        p.setArea1("Central");
        p.setProtinomeno("0");
        return p;
    }

    /** A pharmacy list screen that loads nothing itself, handed these pharmacies as the service's answer. */
    static ListViewItemsController listOf(Pharmacy... pharmacies) {
        Context app = RuntimeEnvironment.getApplication();
        // The device was last seen in Chalkida.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putFloat("latitude", 38.4636f).putFloat("longitude", 23.5994f).commit();
        // The same extras as the filters screen uses to reach the pharmacy list.
        Intent intent = new Intent(app, ListViewItemsController.class)
                .putExtra("cat_id", "").putExtra("name", "Pharmacies").putExtra("url", "").putExtra("type", "pw_pharma");
        ListViewItemsController screen = Robolectric.buildActivity(ListViewItemsController.class, intent).setup().get();
        // load_pharmacies takes the screen and the list; the open-now filtering, distance order
        // and display checked below all follow from this call.
        screen.load_pharmacies(screen, new ArrayList<>(Arrays.asList(pharmacies)));
        return screen;
    }

    /**
     * Set by periodsAroundNow and read by the test after it; around contains the current time, far
     * lies about twelve hours away.
     */
    static String around, far;

    static void periodsAroundNow() {
        LocalTime now = LocalTime.now();
        // Runs at 23:57 or later are skipped, keeping now a few minutes before the 23:59 that an
        // end of 00:00 is read as.
        Assume.assumeTrue(now.isBefore(LocalTime.of(23, 57)));
        // One hour either side of now, e.g. 14:20 gives 13:20-15:20; in hour 0 the start is held
        // at 00:00 and in hour 23 the end becomes 00:00, so the period never wraps past midnight.
        around = (now.getHour() == 0 ? "00:00" : now.minusHours(1).format(HM)) + "-"
                + (now.getHour() == 23 ? "00:00" : now.plusHours(1).format(HM));
        // Twelve hours on, ±30 minutes: at 14:20 far is 01:50-02:50, which cannot hold the current
        // time.
        far = now.plusHours(12).minusMinutes(30).format(HM) + "-" + now.plusHours(12).plusMinutes(30).format(HM);
    }

    @Test
    public void openNowFromThePeriodsAndFlagsNearestFirstAndThePage() throws Exception {
        periodsAroundNow();
        // Only Kymi open (around flagged) and All day have a "1" flag on a period holding now;
        // Flag off has its only period unflagged, Other period flagged has its flag on far, and
        // Closed now is open only in far.
        ListViewItemsController screen = listOf(
                pharmacy("Kymi open", "38.6331,24.1003", around + "," + far, "1", "0"),
                pharmacy("Flag off", "38.4640,23.5990", around, "0"),
                pharmacy("Other period flagged", "38.4640,23.5990", far + "," + around, "1", "0"),
                pharmacy("Closed now", "38.4640,23.5990", far, "1"),
                pharmacy("All day", "38.4660,23.5994", "00:00-00:00", "1"));

        ListView list = (ListView) screen.findViewById(R.id.list_items);
        // Nearest first: All day lies 0.0024° of latitude, about 267 m, north of the saved
        // location, while Kymi is tens of kilometres away.
        assertEquals(Arrays.asList("All day", "Kymi open"), Screens.texts(list, R.id.titleCategory));
        List<String> meters = Screens.texts(list, R.id.meters);
        // Under a kilometre the distance shows in metres, beyond it in kilometres, both with two
        // decimals.
        assertTrue(meters.get(0), meters.get(0).matches("\\d+\\.\\d\\d m"));
        assertTrue(meters.get(1), meters.get(1).matches("\\d+\\.\\d\\d km"));

        // The map button hands the open pharmacies to the map.
        shadowOf(screen).clickMenuItem(R.id.action_map);
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("pharmacies", false));
        // The open pharmacies go to the "pharmacies" preference, the key the map reads, rather
        // than into the intent; two entries means only the open ones were passed.
        String saved = PreferenceManager.getDefaultSharedPreferences(screen).getString("pharmacies", "");
        assertEquals(2, JsonParser.parseString(saved).getAsJsonArray().size());

        // A pharmacy's page: its address and the periods it is open in today.
        Screens.tap(list, R.id.titleCategory, "Kymi open");
        ItemController page = Screens.next(screen, ItemController.class);
        String text = ((TextView) page.findViewById(R.id.text)).getText().toString();
        assertTrue(text, text.startsWith("Main St 1 34100 Chalkida"));
        assertTrue(text, text.endsWith("Opening hours\n" + around));
        // A pharmacy page hides the favourites button and keeps the call and map buttons fully
        // opaque.
        assertEquals(View.GONE, page.findViewById(R.id.add_to_favorites).getVisibility());
        assertEquals(1f, page.findViewById(R.id.call).getAlpha(), 0f);
        assertEquals(1f, page.findViewById(R.id.map).getAlpha(), 0f);
    }

    @Test
    @Config(qualifiers = "el")
    public void noPharmacyOpenShowsTheMessage() throws Exception {
        periodsAroundNow();
        // The one pharmacy is closed now, so the Greek empty message shows and the list is hidden.
        ListViewItemsController screen = listOf(pharmacy("Closed now", "38.4640,23.5990", far, "1"));
        TextView empty = (TextView) screen.findViewById(R.id.emptyElement);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Δεν υπάρχει ανοιχτό φαρμακείο αυτή την ώρα", empty.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.list_items).getVisibility());
    }
}
