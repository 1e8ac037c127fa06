/*
 * Puts leanback's ErrorFragment, with the error_fragment message and an OK button that finishes
 * this activity, into the shared browse layout's container.
 */
package com.calmeto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.ErrorFragment;

import com.calmeto.R;

/** Shows leanback's error screen; its button closes it. */
public class BrowseErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second one.
        if (savedInstanceState == null) {
            ErrorFragment fragment = new ErrorFragment();
            fragment.setMessage(getString(R.string.error_fragment));
            fragment.setButtonText(getString(android.R.string.ok));
            fragment.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            getFragmentManager().beginTransaction().replace(R.id.main_browse_fragment, fragment).commit();
        }
    }
}
