/*
 * Drives MapsActivity under Robolectric with the extras the app sends, feeding it places through
 * the database, the DataResult singleton or the "pharmacies" preference, and checks the markers it
 * draws. Marker views are found as children of the map fragment's view whose tag is a Marker,
 * keyed by title, so a cluster, having no title, sits under the null key. Each test opens the
 * activity, waits with Screens.waitFor until the expected pins exist, then compares a pin's centre
 * pixel with that of the drawable it should show. Fitting and cluster-splitting are checked after
 * allowLocation grants the location permission and calls the activity's result callback.
 */
package gr.brivetia.evia;

import static gr.brivetia.evia.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import gr.brivetia.evia.Activities.ItemController;
import gr.brivetia.evia.Database.DatabaseHelper;
import gr.brivetia.evia.Database.Items;
import gr.brivetia.evia.Database.Pharmacy;
import gr.brivetia.evia.Map.MapsActivity;
import gr.brivetia.evia.utils.Configuration;
import gr.brivetia.evia.utils.DataResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The map through MapsActivity, started with the extras the app puts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsActivityTest {

    /** An item with its coordinates and other extra fields (alias, value pairs), as the content gives them. */
    static Items item(String name, String latlong, String... fields) {
        // Builds the extra_fields JSON array: the loop starts at -2 so its first pass adds the
        // latlong entry, and each later pass takes one alias,value pair. For item("X", "38.1,
        // 23.2", "pin", "prot_pharma") the passes run at i = -2 and 0, giving [{alias latlong,
        // value "38.1, 23.2"}, {alias pin, value prot_pharma}]. Fields must come in pairs; an odd
        // count reads past the array and throws ArrayIndexOutOfBoundsException.
        JsonArray extra = new JsonArray();
        for (int i = -2; i < fields.length; i += 2) {
            JsonObject field = new JsonObject();
            field.addProperty("alias", i < 0 ? "latlong" : fields[i]);
            field.addProperty("value", i < 0 ? latlong : fields[i + 1]);
            extra.add(field);
        }
        Items item = new Items();
        // The name doubles as the id, so two items given one name share an id.
        item.setId(name);
        item.setName(name);
        item.setIntro_text("About " + name);
        item.setMedia("");
        item.setExtra_fields(extra.toString());
        return item;
    }

    static ArrayList<Items> save(Items... items) {
        // Writes each item through DatabaseHelper into the application's database and returns them
        // in argument order as a mutable list, which can go straight into DataResult.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (Items item : items) db.saveItems(item);
        return new ArrayList<>(Arrays.asList(items));
    }

    static MapsActivity open(Intent intent) {
        // Every map opened here carries the title extra "name" = "Map"; setup() takes the activity
        // through create, start and resume, so the map fragment exists before pins are looked for.
        return Robolectric.buildActivity(MapsActivity.class, intent.putExtra("name", "Map")).setup().get();
    }

    static ViewGroup mapView(MapsActivity a) {
        // Expects the fragment with id map to be present with a view; otherwise this throws
        // NullPointerException.
        return (ViewGroup) a.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** The marker pictures on the map, by title (a cluster has none). */
    static Map<String, View> pins(MapsActivity a) {
        // A HashMap takes the null key, so an untitled cluster marker is kept under null; two
        // markers sharing a title keep only the last one found.
        Map<String, View> pins = new HashMap<>();
        ViewGroup map = mapView(a);
        for (int i = 0; i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            if (child.getTag() instanceof Marker) pins.put(((Marker) child.getTag()).getTitle(), child);
        }
        return pins;
    }

    static int centre(Bitmap b) {
        // Integer division picks the middle pixel, e.g. (1, 1) in a 3×3 bitmap and (2, 2) in a 4×4
        // one.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static void assertPin(String drawable, View pin) {
        // Decodes the expected drawable by its resource name and compares only its middle pixel
        // with that of the pin's bitmap; the drawable name is the assert message. The pin must be
        // an ImageView holding a BitmapDrawable, or the casts throw ClassCastException.
        Bitmap png = BitmapFactory.decodeResource(pin.getResources(),
                pin.getResources().getIdentifier(drawable, "drawable", pin.getContext().getPackageName()));
        assertEquals(drawable, centre(png), centre(((BitmapDrawable) ((ImageView) pin).getDrawable()).getBitmap()));
    }

    /** The user allows the location, as the system answers the app's request. */
    static void allowLocation(MapsActivity a) {
        // The permission is granted on the shadow application first, so any check the activity
        // makes inside the callback sees it granted; the callback is then called directly, as no
        // system dialog runs here.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(MapsActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    static String day(int fromToday) {
        // Day and month names follow Configuration.lang: Greek for "el", English for anything
        // else.
        Locale locale = Configuration.lang.equals("el") ? new Locale("el", "GR") : Locale.ENGLISH;
        // The long literal keeps the product in long arithmetic; with an int 86400000, fromToday *
        // 86400000 would overflow from 25 days on. day(-10) is the date ten days ago in the "EEEE,
        // dd MMMM yyyy" pattern.
        return new SimpleDateFormat("EEEE, dd MMMM yyyy", locale).format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    @Test
    public void allItemsMapHasATitledPinPerPlaceAndFitsThem() throws Exception {
        // Coordinates come with and without a space after the comma; the last item has an empty
        // latlong and draws no marker, so three pins are expected.
        save(item("Chalkida museum", "38.4636, 23.5986"), item("Karystos castle", "38.0178, 24.4197", "pin", "prot_pharma"),
                item("Limni beach", "38.7686,23.3200"), item("Club without address", ""));
        MapsActivity a = open(new Intent().putExtra("getAllItems", true));
        waitFor(() -> pins(a).size() == 3);
        assertEquals(new HashSet<>(Arrays.asList("Chalkida museum", "Karystos castle", "Limni beach")), pins(a).keySet());
        // Chalkida museum has no pin field and shows the drawable "pin"; Karystos castle's pin
        // field names its drawable.
        assertPin("pin", pins(a).get("Chalkida museum"));
        assertPin("prot_pharma", pins(a).get("Karystos castle"));

        allowLocation(a);
        ViewGroup map = mapView(a);
        // Waits until the pins spread more than 200 px horizontally, which the test expects once
        // the location is allowed and the camera fits them.
        waitFor(() -> box(a)[1] - box(a)[0] > 200);
        int[] box = box(a);
        // The markers' points fill the map less the 150 pixels left on each side, in one direction at least.
        assertTrue(box[0] >= 148 && box[1] <= map.getWidth() - 148 && box[2] >= 148 && box[3] <= map.getHeight() - 148);
        // 304 is the two 150 px paddings plus 4 px of slack; at least one direction must be
        // filled, the other may have room left over.
        assertTrue(box[1] - box[0] >= map.getWidth() - 304 || box[3] - box[2] >= map.getHeight() - 304);
    }

    /** Left, right, top and bottom of the points the pins stand on. */
    static int[] box(MapsActivity a) {
        // Starts from an inverted box so the first pin sets all four sides; with no pins, right
        // less left is 0 - Integer.MAX_VALUE, a large negative number, so the test's wait keeps
        // looping.
        int[] box = {Integer.MAX_VALUE, 0, Integer.MAX_VALUE, 0};
        for (View pin : pins(a).values()) {
            // A pin stands on its horizontal centre and bottom edge: a pin from x 100 to 140 with
            // bottom 300 stands on (120, 300).
            int x = (pin.getLeft() + pin.getRight()) / 2;
            box = new int[]{Math.min(box[0], x), Math.max(box[1], x), Math.min(box[2], pin.getBottom()), Math.max(box[3], pin.getBottom())};
        }
        return box;
    }

    @Test
    public void offersMapShowsThePinOfEachCurrentOffer() throws Exception {
        // Each offer has two periods and the pin shows the percentage of the one covering today:
        // Hotel Lefkanti's from/to runs from ten days ago to ten days ahead (20%) while its _dio
        // period ended five days ago; Spa Edipsos's first period ended two days ago and its _dio
        // period runs from yesterday to three days ahead (30%).
        DataResult.getInstance().setData(new ArrayList<>(Arrays.asList(
                item("Hotel Lefkanti", "38.40, 23.87", "from", day(-10), "to", day(10), "percentage", "20%",
                        "from_dio", day(-30), "to_dio", day(-5), "percentage_dio", "50%"),
                item("Spa Edipsos", "38.85, 23.05", "from", day(-30), "to", day(-2), "percentage", "15%",
                        "from_dio", day(-1), "to_dio", day(3), "percentage_dio", "30%"))));
        MapsActivity a = open(new Intent().putExtra("offer", true));
        waitFor(() -> pins(a).size() == 2);
        assertPin("offers_20", pins(a).get("Hotel Lefkanti"));
        assertPin("offers_30", pins(a).get("Spa Edipsos"));
    }

    @Test
    public void pharmaciesMapShowsProposedAndOtherPharmacies() throws Exception {
        List<Pharmacy> open = new ArrayList<>();
        // Each row is id, name, GPS and the protinomeno flag; the first pharmacy has flag "1", the
        // second "0".
        for (String[] p : new String[][]{{"1", "Papadopoulou", "38.4631, 23.5950", "1"}, {"2", "Georgiou", "38.4700, 23.6100", "0"}}) {
            Pharmacy pharmacy = new Pharmacy();
            pharmacy.setId(p[0]);
            pharmacy.setName(p[1]);
            pharmacy.setGPS(p[2]);
            pharmacy.setProtinomeno(p[3]);
            open.add(pharmacy);
        }
        // The map reads the pharmacies as Gson JSON under the "pharmacies" preference, the key the
        // pharmacy list writes before starting the map; commit() stores it before the activity
        // starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pharmacies", new Gson().toJson(open)).commit();
        MapsActivity a = open(new Intent().putExtra("pharmacies", true));
        waitFor(() -> pins(a).size() == 2);
        // Flag "1" gives the prot_pharma drawable, flag "0" the pharm one.
        assertPin("prot_pharma", pins(a).get("Papadopoulou"));
        assertPin("pharm", pins(a).get("Georgiou"));
        // The snippet reads "1", the value this pharmacy holds as both id and flag.
        assertEquals("1", ((Marker) pins(a).get("Papadopoulou").getTag()).getSnippet());
    }

    @Test
    public void moreThanTenPlacesTogetherAreOneClusterAndAnInfoWindowOpensDirections() throws Exception {
        List<Items> items = new ArrayList<>();
        // Eleven cafés 0.0002° (about 22 m) apart in latitude span about 220 m, with the castle
        // far to the south-east.
        for (int i = 0; i < 11; i++) items.add(item("Cafe " + i, (38.4630 + i * 0.0002) + ", 23.5990"));
        items.add(item("Karystos castle", "38.0178, 24.4197"));
        save(items.toArray(new Items[0]));
        MapsActivity a = open(new Intent().putExtra("getAllItems", true));
        // Seen from far, all twelve are one cluster; fitted to them, the far one stands alone.
        waitFor(() -> pins(a).size() == 1 && pins(a).containsKey(null));
        allowLocation(a);
        waitFor(() -> pins(a).size() == 2 && pins(a).containsKey(null) && pins(a).containsKey("Karystos castle"));

        // Clicking the marker view opens its info window, whose view with id title_info appears
        // inside the map view.
        pins(a).get("Karystos castle").performClick();
        waitFor(() -> mapView(a).findViewById(R.id.title_info) != null);
        TextView window = mapView(a).findViewById(R.id.title_info);
        assertEquals("Karystos castle", window.getText().toString());
        window.performClick();
        Intent directions = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The destination is the item's latlong written with six decimals, 38.0178 becoming
        // 38.017800, and the intent is aimed at the Google Maps app package.
        assertEquals("http://maps.google.com/maps?daddr=38.017800,24.419700", directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());
    }

    @Test
    public void tenPlacesTogetherStayTenPins() throws Exception {
        List<Items> items = new ArrayList<>();
        // With ten cafés placed as in the previous test no cluster forms, so the clustering cut
        // lies between ten and eleven markers.
        for (int i = 0; i < 10; i++) items.add(item("Cafe " + i, (38.4630 + i * 0.0002) + ", 23.5990"));
        save(items.toArray(new Items[0]));
        MapsActivity a = open(new Intent().putExtra("getAllItems", true));
        waitFor(() -> pins(a).size() == 10);
        assertTrue(!pins(a).containsKey(null));
    }

    @Test
    public void aListsMapOpensTheItemPageFromAnInfoWindow() throws Exception {
        // save() returns the saved list, so the same item is both in the database and handed to
        // DataResult.
        DataResult.getInstance().setData(save(item("Agios Minas beach", "38.23, 23.97")));
        MapsActivity a = open(new Intent());
        waitFor(() -> pins(a).size() == 1);
        pins(a).get("Agios Minas beach").performClick();
        waitFor(() -> mapView(a).findViewById(R.id.title_info) != null);
        mapView(a).findViewById(R.id.title_info).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        // Tapping the info window starts ItemController with the item's name as "title" and its
        // intro text as "text".
        assertEquals(ItemController.class.getName(), page.getComponent().getClassName());
        assertEquals("Agios Minas beach", page.getStringExtra("title"));
        assertEquals("About Agios Minas beach", page.getStringExtra("text"));
    }
}
