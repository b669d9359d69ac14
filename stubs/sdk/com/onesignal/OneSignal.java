/*
 * Stand-in for the OneSignal push SDK (3.x), of which no version is served here: only the members
 * the app calls.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {

    private static NotificationOpenedHandler openedHandler;

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * What the SDK does when the user opens a notification: hands it to the registered handler.
     */
    public static void handleNotificationOpen(OSNotificationOpenResult result) {
        if (openedHandler != null) openedHandler.notificationOpened(result);
    }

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
