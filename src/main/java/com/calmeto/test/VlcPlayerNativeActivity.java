/*
 * Declares an empty activity that inherits everything from Activity.
 */
package com.calmeto.test;

import android.app.Activity;

public class VlcPlayerNativeActivity extends Activity {
}
