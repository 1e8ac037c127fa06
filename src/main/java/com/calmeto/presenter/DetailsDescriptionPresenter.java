/*
 * Fills the title, subtitle and body text of a leanback details description pane from a MediaData
 * item; a null item leaves all three text views unchanged.
 */
package com.calmeto.presenter;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.calmeto.modal.MediaData;

public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object item) {
        MediaData data = (MediaData)item;
        if (data != null) {
            viewHolder.getTitle().setText(data.getTitle());
            viewHolder.getSubtitle().setText(data.getSubtitle());
            viewHolder.getBody().setText(data.getDescription());
        }
    }
}
