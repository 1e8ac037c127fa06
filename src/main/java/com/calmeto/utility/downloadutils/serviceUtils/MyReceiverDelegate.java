/*
 * Callback MyReceiver invokes with each broadcast's context and intent.
 */
package com.calmeto.utility.downloadutils.serviceUtils;

import android.content.Context;
import android.content.Intent;

interface MyReceiverDelegate {
    void onBroadcastReceive(Context context, Intent intent);
}
