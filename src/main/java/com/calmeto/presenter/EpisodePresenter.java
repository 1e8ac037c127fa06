package com.calmeto.presenter;

import androidx.leanback.widget.Presenter;

/**
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an Image CardView
 */
public class EpisodePresenter extends MediaPresenter {
    private static final String TAG = "CardPresenter";

    public EpisodePresenter() {
        super();
        // Same landscape 450x270 size as channel cards; assigned before any bind reads these
        // fields.
        cardWidth = 450;
        cardHeight = 270;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder,item);

    }
}
