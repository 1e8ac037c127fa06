/*
 * Empty Activity subclass that adds nothing beyond the platform Activity.
 */
package com.calmeto.test;

import android.app.Activity;

public class AmazonFlingTestActivity extends Activity {
}
