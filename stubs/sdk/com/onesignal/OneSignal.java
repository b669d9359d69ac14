/*
 * A stand-in for the OneSignal push SDK (3.x), because no 3.x version resolves here: only the
 * members the app calls.
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {

    private static NotificationOpenedHandler openedHandler;

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * What the SDK does when the user opens a notification carrying additionalData: a tap on it
     * (actionID null) or on its action button actionID. The registered handler gets the result.
     */
    public static void handleNotificationOpen(JSONObject additionalData, String actionID) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = additionalData;
        result.action = new OSNotificationAction();
        result.action.actionID = actionID;
        result.action.type = actionID == null ? OSNotificationAction.ActionType.Opened : OSNotificationAction.ActionType.ActionTaken;
        if (openedHandler != null) openedHandler.notificationOpened(result);
    }

    /** Set-up of the SDK; init() registers the opened handler. */
    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }
}
