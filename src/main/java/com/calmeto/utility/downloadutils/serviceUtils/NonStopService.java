/*
 * Abstract started service. onCreate runs the subclass's initializeService, then registers a
 * receiver that reports START_APP_UPDATE_DOWNLOAD broadcasts to this service as its delegate;
 * onDestroy unregisters it. Each start command calls isServiceRunning and returns START_STICKY.
 * scheduleAlarm sets a repeating alarm that starts MyService.
 */
package com.calmeto.utility.downloadutils.serviceUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;

import com.calmeto.utility.Constants;

/**
 * A service that stays started: it listens for the start-download broadcast while it runs, and an
 * alarm starts it again when the system has stopped it.
 */
public abstract class NonStopService extends Service implements MyReceiverDelegate {
    /**
     * 60 * 1000 ms is one minute, used as both the alarm's first delay and its repeat interval.
     */
    private static final long RESTART_INTERVAL = 60 * 1000;

    protected Class<?> service;
    private MyReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        initializeService();
        receiver = new MyReceiver();
        receiver.setDelegate(this);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this service instance.
        registerReceiver(receiver, new IntentFilter(Constants.START_APP_UPDATE_DOWNLOAD));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isServiceRunning();
        // START_STICKY asks the system to recreate the service after killing it, calling this
        // method again, possibly with a null intent, which this code does not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void initializeService();

    protected abstract void isServiceRunning();

    protected abstract void retryDownloading(NonStopService context);

    public static void scheduleAlarm(Context context) {
        // The target is MyService, whichever subclass calls this.
        Intent intent = new Intent(context.getApplicationContext(), MyService.class);
        // The same request code and intent yield the same PendingIntent on each call, so
        // scheduling again replaces the alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is inexact, so the system may batch and delay firings. The elapsed-realtime
        // clock counts time since boot, including sleep, and this alarm type wakes the device.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + RESTART_INTERVAL, RESTART_INTERVAL, pendingIntent);
    }
}
