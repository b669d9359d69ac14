package gr.brivetia.evia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import gr.brivetia.evia.Activities.MainActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Walks the app's screens as a user does: starts it, taps rows, opens what a tap started.
 */
public class Screens {

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1200 && !done.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue(done.call());
    }

    public static MainActivity startApp() throws Exception {
        StubServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.mainList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return main;
    }

    /** The activity that the last tap on this screen started, as the system would start it. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for a list screen to fill its list. */
    public static ListView list(Activity screen, int id) throws Exception {
        final ListView list = (ListView) screen.findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The text of each row's view with this id ("" for rows without one, such as ads). */
    public static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        ListAdapter rows = rows(list);
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            TextView text = (TextView) rows.getView(i, null, list).findViewById(id);
            texts.add(text == null ? "" : text.getText().toString());
        }
        return texts;
    }

    /** Taps the row whose view with this id shows this text. */
    public static void tap(ListView list, int id, String text) {
        ListAdapter rows = rows(list);
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            TextView view = (TextView) row.findViewById(id);
            if (view != null && view.getText().toString().equals(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list, id));
    }
}
