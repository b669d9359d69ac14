package gr.brivetia.evia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import gr.brivetia.evia.Activities.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "el-w360dp-h640dp-xhdpi")
public class ZzScratchShotTest {
    static void shot(Activity a, String name) throws Exception {
        View screen = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(b));
        Screens.waitFor(() -> false);
        screen.draw(new Canvas(b));
        FileOutputStream out = new FileOutputStream("/tmp/shot_" + name + ".png");
        b.compress(Bitmap.CompressFormat.PNG, 100, out); out.close();
    }
    @Test public void shots() throws Exception {
        stubserver.StubServer.start();
        shot(BridgeTest.openBridge().get(), "bridge");
        FiltersController f = PharmaciesTest.pharmacyFilters();
        PharmaciesTest.tapFilter(f, "pw_pharma_all");
        shot(f, "filters");
        ListViewItemsController l = Screens.next(f, ListViewItemsController.class);
        PharmaciesTest.shown(l);
        shot(l, "pharmacies");
        android.widget.ListView list = (android.widget.ListView) l.findViewById(R.id.list_items);
        Screens.rows(list).getView(0, null, list).performClick();
        shot(Screens.next(l, ItemController.class), "page");
    }
}
