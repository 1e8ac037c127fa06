/*
 * Binds category cards itself and passes every other item to MediaPresenter's binding. For a
 * CategoryData it sets the name as title, uses the inherited cardWidth and cardHeight, hides the
 * watched tick, and shows either the dummy poster or an image that Picasso loads into a Target.
 */
package com.calmeto.presenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.leanback.widget.Presenter;

import com.calmeto.R;
import com.calmeto.ViewHolder.MyImageCardView;
import com.calmeto.modal.CategoryData;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Cards for sub-categories: a CategoryData shows its name and image; media items (such as
 * SeriesData) are bound by MediaPresenter.
 */
public class SubCategoryPresenter extends MediaPresenter {

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        if (!(item instanceof CategoryData)) {
            super.onBindViewHolder(viewHolder, item);
            // The return keeps the category code below from running on a media item.
            return;
        }
        CategoryData category = (CategoryData) item;
        // The view holder's view must be a MyImageCardView, or this cast throws.
        final MyImageCardView cardView = (MyImageCardView) viewHolder.view;
        cardView.setTitleText(category.getName());
        cardView.setMainImageDimensions(cardWidth, cardHeight);
        // Cards are recycled, so this hides a tick left visible by an earlier media bind.
        cardView.getWatchedTicked().setVisibility(View.GONE);

        // A null or empty image URL shows the dummy poster and starts no network load.
        if (TextUtils.isEmpty(category.getImage())) {
            cardView.setMainImage(cardView.getResources().getDrawable(R.drawable.dummy_poster_image));
            return;
        }
        // Picasso holds a Target weakly: the image view's tag keeps it until the next bind.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                cardView.setMainImage(new BitmapDrawable(cardView.getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                cardView.setMainImage(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        cardView.getMainImageView().setTag(target);
        // On a failed load, error() hands the dummy poster to onBitmapFailed, which sets it as the
        // main image.
        Picasso.with(cardView.getContext()).load(category.getImage()).error(R.drawable.dummy_poster_image).into(target);
    }
}
