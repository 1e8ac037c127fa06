/*
 * Sets the shared browse layout and places a MediaDetailsFragment in its container; the fragment
 * reads its input from the intent that started this activity.
 */
package com.calmeto.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calmeto.R;
import com.calmeto.fragment.MediaDetailsFragment;

/** Hosts {@link MediaDetailsFragment}, which reads "index" from this activity's intent. */
public class MediaDetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        // On recreation the restored fragment is kept instead of adding a new one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.main_browse_fragment, new MediaDetailsFragment()).commit();
        }
    }
}
