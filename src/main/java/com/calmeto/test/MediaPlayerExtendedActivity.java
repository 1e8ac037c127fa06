/*
 * Declares an activity subclass that adds nothing to the base Activity.
 */
package com.calmeto.test;

import android.app.Activity;

public class MediaPlayerExtendedActivity extends Activity {
}
