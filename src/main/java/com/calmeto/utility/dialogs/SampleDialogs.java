/*
 * Ready-made dialogs: an OK message whose title and message are given as text, and a retry prompt
 * built through DialogBuilderUtils with the app name as its title.
 */
package com.calmeto.utility.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calmeto.R;

public class SampleDialogs {

    /**
     * A message with one OK button; a listener of null only closes it.
     */
    public static Dialog getOkDialog(Context context, String title, String message, final DialogButtonListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onPositiveButtonClick(dialog, which);
                    }
                })
                .create();
    }

    /**
     * A message with a Try again button, and Cancel.
     */
    public static Dialog getTryAgainDialog(Context context, int message, boolean cancelable, final DialogButtonListener listener) {
        // Try again reaches onPositiveButtonClick and Cancel reaches onNegativeButtonClick.
        Dialog dialog = DialogBuilderUtils.getDialog(context, listener, R.string.app_name, message, R.string.try_again, R.string.cancel);
        // With cancelable set to false, Back and outside touches leave the dialog open, and only
        // its buttons close it.
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
