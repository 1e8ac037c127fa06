/*
 * Extends leanback's ImageCardView with a square tick image added inside the card's info field,
 * aligned to its end and centred vertically. The tick starts GONE, and presenters show or hide it
 * per bind through getWatchedTicked.
 */
package com.calmeto.ViewHolder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.leanback.widget.ImageCardView;

import com.calmeto.R;

/**
 * An ImageCardView with a small "watched" tick at the end of its info area, hidden until a
 * presenter shows it.
 */
public class MyImageCardView extends ImageCardView {

    private final ImageView watchedTicked;

    public MyImageCardView(Context context) {
        super(context);
        // Converts 24 dp to pixels, so at density 2.0 the tick is 48 px square and at density 1.0
        // it is 24 px.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        watchedTicked = new ImageView(context);
        watchedTicked.setImageResource(android.R.drawable.checkbox_on_background);
        watchedTicked.setVisibility(GONE);
        ((ViewGroup) findViewById(R.id.info_field)).addView(watchedTicked, params);
    }

    public ImageView getWatchedTicked() {
        return watchedTicked;
    }
}
