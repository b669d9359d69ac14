/*
 * Stand-in for the OneSignal push SDK (3.x), of which no version is served here: only the members
 * the app calls.
 */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
