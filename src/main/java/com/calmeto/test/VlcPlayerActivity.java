/*
 * Defines an activity that only calls the base onCreate and sets no layout, so it shows an empty
 * window.
 */
package com.calmeto.test;

import android.app.Activity;
import android.os.Bundle;

public class VlcPlayerActivity extends Activity {

    private String url = "http://live.example:8080/live/user2/pass2/17625.m3u8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
