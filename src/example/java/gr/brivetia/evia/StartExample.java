package gr.brivetia.evia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.onesignal.OneSignal;

import gr.brivetia.evia.Activities.MainActivity;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Starts the app the way a phone does, with the servers' stand-in on this machine: the real
 * Application, MainActivity as launched, the real download. Prints the main screen's rows and
 * writes a screenshot of it under target/screenshots, then opens a push notification (the
 * property "evia.push" gives its message) and prints what the app shows. One method per device
 * language.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @BeforeClass
    public static void startServers() throws Exception {
        StubServer.start();
    }

    @Test
    @Config(qualifiers = "el-w360dp-h640dp-xhdpi")
    public void greekDevice() throws Exception {
        start("el");
    }

    @Test
    @Config(qualifiers = "en-w360dp-h640dp-xhdpi")
    public void englishDevice() throws Exception {
        start("en");
    }

    private void start(String lang) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.mainList);
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("Main screen (" + lang + "):");
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.titleCategory);
            System.out.println("  " + (title != null ? title.getText() : "[ad picture]"));
        }
        // Ion loads a picture once its view is drawn: draw, let the pictures come, draw to start
        // their fade-in, let the looper's clock run through it, draw again.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        screen.draw(new Canvas(bitmap));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("evia.out", "target"), "screenshots/main_" + lang + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file);

        String push = System.getProperty("evia.push", "Welcome to Evia!");
        OneSignal.handleNotificationOpen(new JSONObject().put("message", push), null);
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Notification opened, the app shows: "
                + ((TextView) dialog.findViewById(android.R.id.message)).getText());
    }
}
