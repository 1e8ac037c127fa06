package com.calmeto.presenter;

import androidx.leanback.widget.Presenter;

/**
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an Image CardView
 */
public class SeriesPresenter extends MediaPresenter {
    private static final String TAG = "CardPresenter";

    /**
     * With no constructor this keeps the base 270x405 size; the override only delegates.
     */
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder,item);

    }
}
