/*
 * Handles a tapped OneSignal notification by showing the payload's "message" in an OK dialog
 * through MiscUtils.AlertDialog. When a notification button was pressed, it also logs that
 * button's action id.
 */
package gr.brivetia.evia.utils;

import android.app.Application;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    // This fires when a notification is opened by tapping on it.
    private Application application;
    MiscUtils utils=new MiscUtils();

    public MyNotificationOpenedHandler(Application application) {
        this.application = application;
    }

    @Override

    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject data = result.notification.payload.additionalData;
        String message;
        // No additional data means no dialog. Without a "message" key, optString returns the null
        // fallback, which is passed on as the message.
        if (data != null) {
            message = data.optString("message", null);
            utils.AlertDialog(application,message);
        }

        if (result.action.type == OSNotificationAction.ActionType.ActionTaken)
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);
    }
}
