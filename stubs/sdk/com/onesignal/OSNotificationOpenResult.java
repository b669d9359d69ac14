/*
 * A stand-in for the OneSignal push SDK (3.x), because no 3.x version resolves here: only the
 * members the app calls.
 */
package com.onesignal;

/** What the opened handler is given: the notification and how it was opened. */
public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
