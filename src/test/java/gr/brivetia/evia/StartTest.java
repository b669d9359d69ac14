/*
 * Checks the titles the main menu lists in two ways: after Screens.startApp, against what the
 * server serves, and with no network, against categories written to the database beforehand.
 */
package gr.brivetia.evia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import gr.brivetia.evia.Activities.MainActivity;
import gr.brivetia.evia.Database.Categories;
import gr.brivetia.evia.Database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    @Config(qualifiers = "el")
    public void startListsTheMainCategoriesTheServerServed() throws Exception {
        MainActivity main = Screens.startApp();
        ListView list = (ListView) main.findViewById(R.id.mainList);
        // Titles are compared in order, the empty entry included, as read from each row's
        // titleCategory view.
        assertEquals(Arrays.asList("Διαμονή", "Φαγητό", "Εκδηλώσεις", "Πόλεις", "", "Χρήσιμα", "Χάρτης",
                "Υπηρεσίες online", "Airport Shuttle"), Screens.texts(list, R.id.titleCategory));
        // Starting also stores the served items in the database; 38 is their count.
        assertEquals(38, new DatabaseHelper(main).getAllItems().size());
    }

    @Test
    @Config(qualifiers = "en")
    public void startWithoutNetworkListsWhatTheDatabaseHolds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper dbH = new DatabaseHelper(context);
        // These two parent categories are the only content the offline start can list.
        dbH.saveCategories(new Categories("1", "Stay", "pw_joomla_k2", "", "stay.png"), "ParentCategories");
        dbH.saveCategories(new Categories("2", "Food", "pw_joomla_k2", "", "food.png"), "ParentCategories");
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the activity has to fall back on the database.
        shadowOf(network).setActiveNetworkInfo(null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.mainList);
        assertEquals(Arrays.asList("Stay", "Food"), Screens.texts(list, R.id.titleCategory));
    }
}
