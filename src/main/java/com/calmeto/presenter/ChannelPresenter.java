package com.calmeto.presenter;

import androidx.leanback.widget.Presenter;

public class ChannelPresenter extends MediaPresenter {
    private static final String TAG = "ChannelPresenter";

    public ChannelPresenter() {
        super();
        // Landscape 450x270 card replacing the base 270x405 default; set here because each bind
        // reads these fields.
        cardWidth = 450;
        cardHeight = 270;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder,item);

    }
}
