package com.calmeto;

import android.app.Application;

import com.calmeto.db.DatabaseHandler;
import com.calmeto.utility.CurrentSession;
import com.calmeto.utility.PrefHelper;

public class MyApplication extends Application {
    /** True while the item being played is a live channel. */
    public static boolean isLiveTV;

    @Override
    public void onCreate() {
        super.onCreate();
        CurrentSession.i().init(this);
        PrefHelper.i().init(this);
        DatabaseHandler.initialise(this);
    }
}
