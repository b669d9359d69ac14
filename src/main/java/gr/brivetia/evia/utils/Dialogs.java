/*
 * Static factories that return SweetAlertDialogs without showing them. Error and warning dialogs
 * carry the message as their title, and the loading dialog has no text.
 */
package gr.brivetia.evia.utils;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Builds the app's SweetAlert dialogs; the caller shows them.
 */
public class Dialogs {

    public static SweetAlertDialog errorDialog(Context context, String message) {
        return new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(message);
    }

    public static SweetAlertDialog warningDialog(Context context, String message) {
        return new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(message);
    }

    public static SweetAlertDialog loadingDialog(Context context) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        // Not cancelable, so the back button cannot close it; the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }
}
