/*
 * Builds focusable image cards for leanback rows and binds MediaData items to them. Each bind sets
 * the title and scale type, fixes the main image size, loads the poster through Picasso, and shows
 * a watched tick when the current session lists the item as watched. onCreateViewHolder reads the
 * two background colors into shared fields, which the card's setSelected override then uses to
 * repaint on focus changes. Subclasses may overwrite cardWidth and cardHeight in their
 * constructors to change the image size. Unbinding clears the main and badge images.
 */
package com.calmeto.presenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import androidx.leanback.widget.Presenter;
import androidx.appcompat.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.R;
import com.calmeto.ViewHolder.MyImageCardView;
import com.calmeto.modal.MediaData;
import com.calmeto.utility.Constants;
import com.calmeto.utility.CurrentSession;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

/**
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an Image CardView
 */
public class MediaPresenter extends Presenter {
    private static final String TAG = "CardPresenter";

    /**
     * Reread from resources on every onCreateViewHolder call and shared by all cards of this
     * presenter; both stay zero until the first call.
     */
    protected int selectedBackgroundColor;
    protected int defaultBackgroundColor;
    /**
     * Applied to the main image on each bind; subclasses replace the vertical defaults in their
     * constructors, before any view is bound.
     */
    protected int cardWidth = Constants.CARD_WIDTH_VERTICAL_CONTENT, cardHeight = Constants.CARD_HEIGHT_VERTICAL_CONTENT,
            CARD_HEIGHT_TEXT_ONLY = Constants.CARD_HEIGHT_TEXT_CONTENT;

    /**
     * Picks the selected or default color from the fields filled in onCreateViewHolder.
     */
    private void updateCardBackgroundColor(MyImageCardView view, boolean selected) {
        int color = selected ? selectedBackgroundColor : defaultBackgroundColor;

        // Both background colors should be set because the view's background is temporarily visible
        // during animations.
        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");

        defaultBackgroundColor =
                parent.getResources().getColor(R.color.default_background);
        selectedBackgroundColor =
                parent.getResources().getColor(R.color.selected_background);

        // The anonymous subclass hooks setSelected so each selection change repaints both
        // backgrounds before the card's own selection handling runs.
        MyImageCardView cardView = new MyImageCardView(new ContextThemeWrapper(parent.getContext(), R.style.CustomImageCardViewStyle)) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        ((TextView)cardView.findViewById(R.id.title_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP,20f);
        ((TextView)cardView.findViewById(R.id.title_text)).setEllipsize(TextUtils.TruncateAt.MARQUEE);
        ((TextView)cardView.findViewById(R.id.title_text)).setSingleLine(true);

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // New cards start in the unselected color.
        updateCardBackgroundColor(cardView, false);
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Items of any other type are skipped, so a recycled card keeps whatever it showed before.
        if(item instanceof MediaData) {
            MediaData media = (MediaData) item;
            MyImageCardView cardView = (MyImageCardView) viewHolder.view;

            cardView.setMainImageScaleType(media.getImageScaleType());

            cardView.setTitleText(media.getTitle());

            //loading Image by Picasso
            String url = media.getImage();

            // Applies this presenter's card size to the main image before the load starts.
            cardView.setMainImageDimensions(cardWidth, cardHeight);

            loadImage(url, cardView);

            // List.contains compares with MediaData.equals, so an equal item gets the tick even
            // when it is not the same instance; GONE clears a tick left over from a recycled card.
            List<MediaData> watchedItems = CurrentSession.i().getWatchedItems();
            if(watchedItems.contains(item)){
                cardView.getWatchedTicked().setVisibility(View.VISIBLE);
            }
            else{
                cardView.getWatchedTicked().setVisibility(View.GONE);
            }
        }

    }

    /**
     * Loads the url asynchronously into a Target stored as the image view's tag, because Picasso
     * holds targets only weakly and an otherwise unreferenced target could be collected before the
     * bitmap arrives.
     */
    private void loadImage(String url, final MyImageCardView cardView) {
        // Hold a reference to the target using a tag on the image view
        ImageView cardImageView = cardView.getMainImageView();

        // On success the bitmap replaces the main image and layout is requested again; on failure
        // the dummy poster is shown instead.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                cardView.setMainImage(new BitmapDrawable(bitmap));
                cardView.requestLayout();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                cardView.setMainImage(cardView.getResources().getDrawable(R.drawable.dummy_poster_image));
                Log.d(TAG, "onBitmapFailed() called with: " + "errorDrawable = [" + errorDrawable + "]");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Log.d(TAG, "onPrepareLoad() called with: " + "placeHolderDrawable = [" + placeHolderDrawable + "]");
            }
        };

        // Binding again cancels the earlier target's request and replaces the tag that held it.
        Picasso.with(cardView.getContext()).cancelRequest((Target) cardImageView.getTag());
        cardImageView.setTag(target);

        Picasso.with(cardView.getContext())
                .load(Uri.parse(url))
                .into(target);

    }

    /**
     * The Picasso target stays in the image view's tag after unbinding, and it is cancelled only
     * when this card is bound again.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        MyImageCardView cardView = (MyImageCardView) viewHolder.view;
        // Remove references to images so that the garbage collector can free up memory
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
