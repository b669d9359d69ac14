/*
 * Robolectric tests that walk the app's browsing screens as a user would. Each test starts the
 * main screen, taps rows by their title text and builds the screen each tap started. It then
 * compares the shown titles with the expected ones. open, choose, rows, items and opened wrap the
 * Screens helpers so a path of taps reads as one chained call. main is created on first use and
 * reused, so several open calls in one test tap the same main screen. The expected lists encode
 * the app's ordering by date, rating or distance and its leaving out of ended, unstarted or empty
 * entries.
 */
package gr.brivetia.evia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import gr.brivetia.evia.Activities.FiltersController;
import gr.brivetia.evia.Activities.ImageViewer;
import gr.brivetia.evia.Activities.ItemController;
import gr.brivetia.evia.Activities.ListViewController;
import gr.brivetia.evia.Activities.ListViewItemsController;
import gr.brivetia.evia.Activities.MainActivity;
import gr.brivetia.evia.utils.Configuration;
import gr.brivetia.evia.utils.MiscUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Browsing from the main screen: filters, sub-categories, item lists, the item page, favourites.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "el")
public class BrowseTest {

    /**
     * Null until the first open of a test. JUnit makes a new instance per test, so each test
     * starts its own app.
     */
    MainActivity main;

    /** Starts the app and taps a main-screen row. */
    <T extends Activity> T open(String category, Class<T> screen) throws Exception {
        if (main == null) main = Screens.startApp();
        // Taps the row whose R.id.titleCategory text equals category; the next line builds the
        // activity that tap started, typed as T.
        Screens.tap((ListView) main.findViewById(R.id.mainList), R.id.titleCategory, category);
        return Screens.next(main, screen);
    }

    /** Taps a row of a category or filter list. */
    <T extends Activity> T choose(Activity from, String row, Class<T> screen) throws Exception {
        // Filter and sub-category screens both keep their rows in R.id.list_categories, so one
        // helper serves both.
        Screens.tap(Screens.list(from, R.id.list_categories), R.id.titleListCategory, row);
        return Screens.next(from, screen);
    }

    <T extends Activity> T choose(Activity from, String first, String second, Class<T> screen) throws Exception {
        // Two taps: first must open a FiltersController, on which the row second is then tapped.
        return choose(choose(from, first, FiltersController.class), second, screen);
    }

    List<String> rows(Activity screen) throws Exception {
        return Screens.texts(Screens.list(screen, R.id.list_categories), R.id.titleListCategory);
    }

    List<String> items(ListViewItemsController screen) {
        return Screens.texts((ListView) screen.findViewById(R.id.list_items), R.id.titleList);
    }

    String opened(Activity from) {
        // Each call takes the next started intent off the shadow's queue. It is used for rows
        // whose target screen the test does not build.
        return shadowOf(from).getNextStartedActivity().getStringExtra("title");
    }

    @Test
    public void aCategoryOpensItsFiltersAndItsCitiesLeaveOutThoseWithoutItems() throws Exception {
        FiltersController food = open("Φαγητό", FiltersController.class);
        // The trailing empty string is the advert row, whose title text is empty.
        assertEquals(Arrays.asList("Κορυφαία στο TripAdvisor", "Ανά πόλη", "Κατηγορίες", ""), rows(food));
        // Only cities that have food items are listed.
        assertEquals(Arrays.asList("Κύμη", "Λίμνη", "Χαλκίδα"), rows(choose(food, "Ανά πόλη", FiltersController.class)));
    }

    @Test
    public void subCategoriesShowTheirCountsTheirAdsAndAnEmptyOneSaysSo() throws Exception {
        ListViewController sub = choose(open("Διαμονή", FiltersController.class), "Κατηγορίες", ListViewController.class);
        // The number in brackets is the sub-category's item count, and a sub-category with none
        // still appears as (0).
        assertEquals(Arrays.asList("Ξενοδοχεία (3)", "Ενοικιαζόμενα δωμάτια (3)", "Κάμπινγκ (0)", ""), rows(sub));
        ListView list = Screens.list(sub, R.id.list_categories);
        // The advert at position 3 has no title to tap by, so its view is built and clicked
        // directly. The started intent carries the advert's title.
        Screens.rows(list).getView(3, null, list).performClick();
        assertEquals("Ενοικίαση αυτοκινήτων", opened(sub));

        ListViewItemsController camping = choose(sub, "Κάμπινγκ (0)", ListViewItemsController.class);
        // The empty camping list shows R.string.no_contents in its empty view.
        assertEquals(sub.getString(R.string.no_contents), ((TextView) camping.findViewById(R.id.emptyElement)).getText().toString());
    }

    @Test
    public void theCitiesStartWithTheWelcomeAndACityWithItsWelcomeItsCityAndItsFilters() throws Exception {
        ListViewController cities = open("Πόλεις", ListViewController.class);
        // The welcome row comes before the cities.
        assertEquals(Arrays.asList("Καλώς ήρθατε στην Εύβοια", "Κύμη", "Λίμνη", "Χαλκίδα"), rows(cities));
        Screens.tap(Screens.list(cities, R.id.list_categories), R.id.titleListCategory, "Καλώς ήρθατε στην Εύβοια");
        assertEquals("Καλώς ήρθατε στην Εύβοια", opened(cities));

        ListViewController city = choose(cities, "Χαλκίδα", ListViewController.class);
        ListView list = Screens.list(city, R.id.list_categories);
        // Inside a city, the welcone_mayor row and the city's own page come before its filters.
        // Those two open pages directly, so they are clicked by position and checked through the
        // started intent.
        assertEquals(Arrays.asList(city.getString(R.string.welcone_mayor), "Χαλκίδα", "Αξιοθέατα"), rows(city));
        Screens.rows(list).getView(0, null, list).performClick();
        assertEquals(city.getString(R.string.welcone_mayor), opened(city));
        Screens.rows(list).getView(1, null, list).performClick();
        assertEquals("Χαλκίδα", opened(city));

        FiltersController sights = choose(city, "Αξιοθέατα", FiltersController.class);
        assertEquals(Arrays.asList("Παραλίες", "Όλα τα αξιοθέατα"), rows(sights));
        assertEquals(Arrays.asList("Κάστρο Καράμπαμπα", "Παραλία Λιανή Άμμος"),
                items(choose(sights, "Όλα τα αξιοθέατα", ListViewItemsController.class)));
    }

    @Test
    public void eventKindsHaveNoCountsAndPastEventsAreLeftOut() throws Exception {
        ListViewController kinds = choose(open("Εκδηλώσεις", FiltersController.class), "Ανά είδος", ListViewController.class);
        // Event kinds carry no (n) counts, unlike sub-categories.
        assertEquals(Arrays.asList("Μουσική", "Θέατρο"), rows(kinds));
        assertEquals(Arrays.asList("Έκθεση ζωγραφικής", "Θέατρο στην Κάρυστο"),
                items(choose(kinds, "Θέατρο", ListViewItemsController.class)));
    }

    @Test
    @Config(qualifiers = "en")
    public void eventsAreInDateOrderInEnglishToo() throws Exception {
        ListViewItemsController events = choose(open("Events", FiltersController.class), "All events", ListViewItemsController.class);
        // Under the English qualifier the same list is expected in date order, with titles in
        // English.
        assertEquals(Arrays.asList("Painting exhibition", "Theatre in Karystos", "Concert on the Euripus", "Wine festival",
                "Jazz in Limni", "Agia Anna Fair"), items(events));
    }

    @Test
    public void bookingAndTripAdvisorListsAreOrderedByTheirRatings() throws Exception {
        // Accommodation is expected in rating order, and the food list in its TripAdvisor order.
        assertEquals(Arrays.asList("Θέρμαι Σύλλα", "Ξενοδοχείο Λούση", "Ξενώνας Μαρμαρίου", "Δωμάτια Λίμνης", "Κύμη Παλάς"),
                items(choose(open("Διαμονή", FiltersController.class), "Όλα τα καταλύματα", ListViewItemsController.class)));
        assertEquals(Arrays.asList("Μπαρ Πορθμός", "Καφέ Λίμνη", "Ταβέρνα Ντόκος", "Ψαροταβέρνα Κύμης"),
                items(choose(open("Φαγητό", FiltersController.class), "Κορυφαία στο TripAdvisor", ListViewItemsController.class)));
    }

    @Test
    public void offersLeaveOutEndedAndUnstartedOnesAndRecommendedAreTheFeaturedItems() throws Exception {
        FiltersController stay = open("Διαμονή", FiltersController.class);
        ListViewItemsController offers = choose(stay, "Προσφορές", ListViewItemsController.class);
        // Ended and not yet started offers are left out. The recommended list holds only the two
        // featured items.
        assertEquals(Arrays.asList("Ξενοδοχείο Λούση", "Θέρμαι Σύλλα", "Ξενώνας Μαρμαρίου"), items(offers));
        assertEquals(Arrays.asList("Ξενοδοχείο Λούση", "Θέρμαι Σύλλα"), items(choose(stay, "Προτεινόμενα", ListViewItemsController.class)));

        // An offer's last day is today: its item page still shows it.
        Screens.tap((ListView) offers.findViewById(R.id.list_items), R.id.titleList, "Ξενώνας Μαρμαρίου");
        // The offer's discount is shown on the item page as a percentage.
        assertEquals("25%", ((TextView) Screens.next(offers, ItemController.class).findViewById(R.id.perce)).getText().toString());
    }

    @Test
    public void aRecycledRowOfTheOtherKindIsNotReusedForAnAdOrACategory() throws Exception {
        // main is set here, so the open calls below reuse this main screen.
        ListView mainList = (ListView) (main = Screens.startApp()).findViewById(R.id.mainList);
        // indexOf("") finds the advert row on the main list, whose title is empty.
        rebindAcross(mainList, R.id.titleCategory, Screens.texts(mainList, R.id.titleCategory).indexOf(""));
        FiltersController food = open("Φαγητό", FiltersController.class);
        // Position 3 is the advert row in both filter lists, matching the fourth, empty entry
        // checked above.
        rebindAcross(Screens.list(food, R.id.list_categories), R.id.titleListCategory, 3);
        rebindAcross(Screens.list(choose(open("Διαμονή", FiltersController.class), "Κατηγορίες", ListViewController.class),
                R.id.list_categories), R.id.titleListCategory, 3);
    }

    /** Binds row 0 into the ad row's view and the ad row into row 0's view, as a scrolled list may. */
    void rebindAcross(ListView list, int title, int ad) {
        ListAdapter rows = Screens.rows(list);
        // Both views are first built without a recycled view, so each starts as the right kind.
        View adView = rows.getView(ad, null, list), rowView = rows.getView(0, null, list);
        String first = ((TextView) rowView.findViewById(title)).getText().toString();
        // Given the plain row's view as convertView, the ad position must still come back as an ad
        // view, holding R.id.image_ad.
        assertTrue(rows.getView(ad, rowView, list).findViewById(R.id.image_ad) != null);
        // In the other direction, row 0 built into the ad's view must show the same title as the
        // freshly built row 0.
        assertEquals(first, ((TextView) rows.getView(0, adView, list).findViewById(title)).getText().toString());
    }

    @Test
    public void cityAndAreaFiltersListTheirOwnItems() throws Exception {
        FiltersController stay = open("Διαμονή", FiltersController.class);
        FiltersController cities = choose(stay, "Ανά πόλη", FiltersController.class);
        assertEquals(Arrays.asList("Κάρυστος", "Κύμη", "Λίμνη", "Χαλκίδα"), rows(cities));
        assertEquals(Arrays.asList("Θέρμαι Σύλλα", "Δωμάτια Λίμνης"), items(choose(cities, "Λίμνη", ListViewItemsController.class)));
        // Area filters take two taps: the area mode first, then the area itself.
        assertEquals(Arrays.asList("Στούντιο Καρύστου", "Ξενώνας Μαρμαρίου"),
                items(choose(stay, "Ανά περιοχή", "Νότια Εύβοια", ListViewItemsController.class)));
        assertEquals(Arrays.asList("Έκθεση ζωγραφικής", "Συναυλία στον Εύριπο"),
                items(choose(open("Εκδηλώσεις", FiltersController.class), "Ανά περιοχή", "Χαλκίδα", ListViewItemsController.class)));
    }

    @Test
    public void beachesAreNearestFirstFromTheDevicesLastLocation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The location permission and a last known location must be set before the beach list is
        // opened, because its distances are measured from that point.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location pefki = new Location(LocationManager.GPS_PROVIDER);
        pefki.setLatitude(39.0);
        pefki.setLongitude(23.2);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled and reports 39.0, 23.2 as its last known location.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, pefki);

        ListViewController beaches = choose(open("Χρήσιμα", FiltersController.class), "Παραλίες και αγαπημένα", ListViewController.class);
        ListViewItemsController north = choose(beaches, "Παραλίες Βόρειας Εύβοιας (2)", ListViewItemsController.class);
        assertEquals(Arrays.asList("Παραλία Πευκί", "Παραλία Αγίου Γεωργίου"), items(north));
        // R.id.meters shows the distance in metres for the nearer beach and in kilometres for the
        // farther one, in the same nearest-first order as the titles.
        assertEquals(Arrays.asList("1728m", "21km"), Screens.texts((ListView) north.findViewById(R.id.list_items), R.id.meters));
    }

    @Test
    public void theItemPageShowsPicturesButtonsAndTheOfferPeriod() throws Exception {
        ListViewItemsController offers = choose(open("Διαμονή", FiltersController.class), "Προσφορές", ListViewItemsController.class);
        Screens.tap((ListView) offers.findViewById(R.id.list_items), R.id.titleList, "Ξενοδοχείο Λούση");
        ItemController item = Screens.next(offers, ItemController.class);

        ViewPager pager = (ViewPager) item.findViewById(R.id.pager);
        // The item has two pictures. Instantiating page 1 gives the second picture's view, and its
        // click starts a screen with the file name as the name extra.
        assertEquals(2, pager.getAdapter().getCount());
        View picture = (View) pager.getAdapter().instantiateItem(pager, 1);
        picture.performClick();
        assertEquals("beach.png", shadowOf(item).getNextStartedActivity().getStringExtra("name"));

        // The offer is expected to run from five days ago to twenty days from now. It is shown
        // with full Greek weekday and month names, with the from and to strings between the dates.
        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd MMMM yyyy", new Locale("el", "GR"));
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -5);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_MONTH, 20);
        assertEquals(item.getString(R.string.from) + " " + format.format(from.getTime()) + " " + item.getString(R.string.to) + " "
                + format.format(to.getTime()), ((TextView) item.findViewById(R.id.date_offer)).getText().toString());
        assertEquals("20%", ((TextView) item.findViewById(R.id.perce)).getText().toString());
        // Full alpha marks a usable web button; the next test expects 0.5 for an item without a
        // website.
        assertEquals(1f, item.findViewById(R.id.web).getAlpha(), 0f);
        assertEquals(View.GONE, item.findViewById(R.id.offer2).getVisibility());
    }

    @Test
    public void anItemWithoutWebsiteOrCurrentOfferGreysItsButtonAndHidesTheOffer() throws Exception {
        ListViewItemsController book = choose(open("Διαμονή", FiltersController.class), "Όλα τα καταλύματα", ListViewItemsController.class);
        Screens.tap((ListView) book.findViewById(R.id.list_items), R.id.titleList, "Κύμη Παλάς");
        ItemController item = Screens.next(book, ItemController.class);
        // The web button is greyed at 0.5, while the call button stays at full alpha.
        assertEquals(0.5f, item.findViewById(R.id.web).getAlpha(), 0f);
        assertEquals(1f, item.findViewById(R.id.call).getAlpha(), 0f);
        assertEquals(View.GONE, item.findViewById(R.id.offer_view).getVisibility());
        item.findViewById(R.id.web).performClick();
        Intent started = shadowOf(item).getNextStartedActivity();
        // A null intent means the tap started nothing at all. Either way, no ACTION_VIEW may be
        // started.
        assertTrue(started == null || !Intent.ACTION_VIEW.equals(started.getAction()));
    }

    @Test
    public void anItemMadeAFavouriteIsInTheFavouritesAndGoneWhenRemoved() throws Exception {
        ListViewItemsController offers = choose(open("Διαμονή", FiltersController.class), "Προσφορές", ListViewItemsController.class);
        Screens.tap((ListView) offers.findViewById(R.id.list_items), R.id.titleList, "Ξενοδοχείο Λούση");
        ItemController item = Screens.next(offers, ItemController.class);
        item.findViewById(R.id.add_to_favorites).performClick();

        ListViewController more = choose(open("Χρήσιμα", FiltersController.class), "Παραλίες και αγαπημένα", ListViewController.class);
        Screens.tap(Screens.list(more, R.id.list_categories), R.id.titleListCategory, "Αγαπημένα (0)");
        // The favourites row's intent is built into a real screen, so the same instance can be
        // paused and resumed later.
        ActivityController<ListViewItemsController> favourites =
                Robolectric.buildActivity(ListViewItemsController.class, shadowOf(more).getNextStartedActivity()).setup();
        assertEquals(Arrays.asList("Ξενοδοχείο Λούση"), items(favourites.get()));

        // Opened again, the stored favourite is removed by one tap; back on the favourites, the list is empty.
        Screens.tap((ListView) offers.findViewById(R.id.list_items), R.id.titleList, "Ξενοδοχείο Λούση");
        Screens.next(offers, ItemController.class).findViewById(R.id.add_to_favorites).performClick();
        // Pausing and resuming makes the favourites screen reload its list.
        favourites.pause().resume();
        ListView list = (ListView) favourites.get().findViewById(R.id.list_items);
        // A layout pass and an idle main looper are needed before getChildCount reflects the
        // reloaded adapter.
        list.requestLayout();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, favourites.get().findViewById(R.id.emptyElement).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesAreCachedWhereTheImageLoaderLooksForThem() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Registers block count, free and available blocks for external storage, so the app sees
        // room there to cache pictures.
        ShadowStatFs.registerStats(storage, 100000, 50000, 50000);
        main = Screens.startApp();
        String url = Configuration.imageUrl + "beach.png";
        // The cache file is named by the hex form of the full URL, with .PNG appended, under
        // storage plus Configuration.SDimagePath.
        File cached = new File(storage + Configuration.SDimagePath, new MiscUtils().toHex(url) + ".PNG");
        assertTrue(cached.length() > 0);

        // Offline, the main screen's advert shows its cached picture (yellow), not the placeholder.
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the app see no connection, so the picture can only come from
        // the cache.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final ImageView ad = (ImageView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.image_ad);
        final Bitmap drawn = Bitmap.createBitmap(ad.getWidth(), ad.getHeight(), Bitmap.Config.ARGB_8888);
        // Each poll advances the main looper by 100 ms and redraws the view. It then samples pixel
        // (2, 2), accepting high red with low blue.
        Screens.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            ad.draw(new Canvas(drawn));
            return Color.red(drawn.getPixel(2, 2)) > 200 && Color.blue(drawn.getPixel(2, 2)) < 120;
        });
    }
}
