/*
 * Builds two-button AlertDialogs from string resource ids and forwards each button press to a
 * DialogButtonListener.
 */
package com.calmeto.utility.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogBuilderUtils {

    /**
     * An AlertDialog whose buttons report to the listener; a listener of null only closes it.
     */
    public static Dialog getDialog(Context context, final DialogButtonListener listener, int title,
                                   int message, int positiveButton, int negativeButton) {
        // The dialog is created but not shown; callers must call show, as MainActivity does.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes after either button whether or not a listener is set.
                        // No neutral button is added, so onNeutralButtonClick is not called from
                        // this dialog.
                        if (listener != null) listener.onPositiveButtonClick(dialog, which);
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onNegativeButtonClick(dialog, which);
                    }
                })
                .create();
    }
}
