/*
 * Leanback presenter that builds each card in code as a focusable TextView with white centred text
 * and binds a String item to it. A focus listener swaps the background between default_background
 * and selected_background.
 */
package com.calmeto.presenter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.calmeto.R;

/**
 * Fixed-size text cards for the Settings row; the card's colour follows its focus.
 */
public class SettingItemPresenter extends Presenter {
    /**
     * Raw pixels, not dp, so the card's size on screen changes with display density.
     */
    private static final int CARD_WIDTH = 400, CARD_HEIGHT = 200;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Both colours are read once per view holder and captured by its listener.
        final int defaultColor = parent.getResources().getColor(R.color.default_background);
        final int selectedColor = parent.getResources().getColor(R.color.selected_background);
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(CARD_WIDTH, CARD_HEIGHT));
        // Both focus flags let D-pad and touch navigation land on the card, which fires the focus
        // listener.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(20f);
        view.setBackgroundColor(defaultColor);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.setBackgroundColor(hasFocus ? selectedColor : defaultColor);
            }
        });
        return new ViewHolder(view);
    }

    /**
     * Items must be Strings; any other type fails the cast with a ClassCastException.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view).setText((String) item);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
