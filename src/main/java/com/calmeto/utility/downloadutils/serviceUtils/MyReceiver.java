/*
 * Forwards every received broadcast to a settable delegate; setDelegate must be called before any
 * broadcast arrives.
 */
package com.calmeto.utility.downloadutils.serviceUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
    private MyReceiverDelegate delegate;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null delegate here throws NullPointerException.
        delegate.onBroadcastReceive(context, intent);
    }

    public void setDelegate(MyReceiverDelegate del) {
        delegate = del;
    }

}
