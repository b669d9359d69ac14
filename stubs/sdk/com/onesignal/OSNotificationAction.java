/*
 * A stand-in for the OneSignal push SDK (3.x), because no 3.x version resolves here: only the
 * members the app calls.
 */
package com.onesignal;

/** How a notification was opened: by a tap on it, or by one of its action buttons. */
public class OSNotificationAction {
    public ActionType type;
    public String actionID;

    public enum ActionType {
        Opened, ActionTaken
    }
}
