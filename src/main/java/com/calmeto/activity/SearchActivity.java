/*
 * Sets the shared browse layout and places a MySearchFragment in its container; the fragment reads
 * its input from this activity's intent.
 */
package com.calmeto.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calmeto.R;
import com.calmeto.fragment.MySearchFragment;

/** Hosts {@link MySearchFragment}, which reads "type" from this activity's intent. */
public class SearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        // On recreation the restored fragment is kept instead of adding a new one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.main_browse_fragment, new MySearchFragment()).commit();
        }
    }
}
