package com.calmeto.presenter;

import androidx.leanback.widget.Presenter;

import com.calmeto.utility.Constants;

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
        cardWidth = Constants.CARD_WIDTH_HORIZONTAL_CONTENT;
        cardHeight = Constants.CARD_HEIGHT_HORIZONTAL_CONTENT;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder,item);

    }
}
