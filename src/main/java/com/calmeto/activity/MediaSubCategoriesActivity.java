package com.calmeto.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calmeto.R;
import com.calmeto.fragment.MediaSubCategoriesFragment;

/** Hosts {@link MediaSubCategoriesFragment}, which reads "data" from the intent; nested levels replace it. */
public class MediaSubCategoriesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.main_browse_fragment, new MediaSubCategoriesFragment()).commit();
        }
    }
}
