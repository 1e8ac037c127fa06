package com.calmeto.utility.dialogs;

import android.content.DialogInterface;

public interface DialogButtonListener {

    /**
     * Called onClick of Postive button click.
     *
     * @param dialog
     * @param which
     */
    void onPositiveButtonClick(DialogInterface dialog, int which);

    /**
     * Called onClick of Negative button click.
     *
     * @param dialog
     * @param which
     */
    void onNegativeButtonClick(DialogInterface dialog, int which);

    /**
     * Called onClick of Neutral button click.
     *
     * @param dialog
     * @param which
     */
    void onNeutralButtonClick(DialogInterface dialog, int which);
}
