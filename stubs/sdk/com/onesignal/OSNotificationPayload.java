/*
 * A stand-in for the OneSignal push SDK (3.x), because no 3.x version resolves here: only the
 * members the app calls.
 */
package com.onesignal;

import org.json.JSONObject;

/** What a notification carries; additionalData holds the sender's own keys, or null. */
public class OSNotificationPayload {
    public JSONObject additionalData;
}
