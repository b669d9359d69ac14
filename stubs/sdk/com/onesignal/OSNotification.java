/*
 * A stand-in for the OneSignal push SDK (3.x), because no 3.x version resolves here: only the
 * members the app calls.
 */
package com.onesignal;

/** A notification that was received. */
public class OSNotification {
    public OSNotificationPayload payload;
}
