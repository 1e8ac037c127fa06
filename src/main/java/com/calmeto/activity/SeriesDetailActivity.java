/*
 * Shows the series detail layout. DATA is a public key string that other code can pass extras
 * under.
 */
package com.calmeto.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calmeto.R;

public class SeriesDetailActivity extends Activity {

    private final static String TAG = SeriesDetailActivity.class.getSimpleName();
    public static final String DATA = "data";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_series_detail);
    }
}
