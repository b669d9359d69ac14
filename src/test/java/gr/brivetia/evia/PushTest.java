/*
 * Checks that opening a push notification through the OneSignal SDK makes the application show an
 * AlertDialog holding the notification's message text.
 */
package gr.brivetia.evia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void anOpenedNotificationShowsItsMessage() throws Exception {
        // The application registered its handler on start; the SDK hands it the opened notification.
        OneSignal.handleNotificationOpen(new JSONObject().put("message", "Festival in Chalkida tonight"), null);
        // Runs any work queued on the main thread, so the dialog exists before it is looked up.
        shadowOf(getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals("Festival in Chalkida tonight", message.getText().toString());
    }
}
