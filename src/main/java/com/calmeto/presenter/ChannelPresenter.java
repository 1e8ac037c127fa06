/*
 * Card presenter for channel items that reuses MediaPresenter's card creation and binding, but
 * sizes the main image with the horizontal content dimensions instead of the vertical defaults.
 */
package com.calmeto.presenter;

import androidx.leanback.widget.Presenter;

import com.calmeto.utility.Constants;

public class ChannelPresenter extends MediaPresenter {
    private static final String TAG = "ChannelPresenter";

    public ChannelPresenter() {
        super();
        cardWidth = Constants.CARD_WIDTH_HORIZONTAL_CONTENT;
        cardHeight = Constants.CARD_HEIGHT_HORIZONTAL_CONTENT;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder,item);

    }
}
