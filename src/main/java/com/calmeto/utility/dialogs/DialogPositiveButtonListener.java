package com.calmeto.utility.dialogs;

import android.content.DialogInterface;

/**
 * A listener for dialogs where only the positive button acts; the others do nothing unless
 * overridden.
 */
public abstract class DialogPositiveButtonListener implements DialogButtonListener {

    @Override
    public void onNegativeButtonClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onNeutralButtonClick(DialogInterface dialog, int which) {
    }
}
