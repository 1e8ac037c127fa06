/*
 * Describes a live channel parsed from an "item" element's attributes and fits it to the MediaData
 * contract. It returns fixed type labels, uses the standard-definition image as its thumbnail and
 * plays from the inherited feed, and it turns off saving playback details. update copies stream
 * fields from a refreshed copy, and getMediaType tags the row when the item is stored through
 * MediaData.objectToCursor.
 */
package com.calmeto.modal;

import android.widget.ImageView;

import com.calmeto.test.ExoPlayerActivityNew;
import com.calmeto.utility.Constants;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "item")
public class ChannelData extends MediaData {

    @Attribute (required = false)
    private String url;
    @Attribute (required = false)
    private String streamFormat;
    @Attribute (required = false)
    private String contentQuality;

    @Attribute (required = false)
    private String hdImg;
    @Attribute (required = false)
    private String contentType;
    @Attribute (required = false)
    private String srt;
    @Attribute (required = false)
    private String sdImg;
    @Attribute (required = false)
    private String title;

    @Attribute (required = false)
    private String description;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStreamFormat() {
        return streamFormat;
    }

    public void setStreamFormat(String streamFormat) {
        this.streamFormat = streamFormat;
    }

    public String getContentQuality() {
        return contentQuality;
    }

    public void setContentQuality(String contentQuality) {
        this.contentQuality = contentQuality;
    }

    public String getHdImg() {
        return hdImg;
    }

    public void setHdImg(String hdImg) {
        this.hdImg = hdImg;
    }

    /**
     * Returns the constant label whatever the contentType attribute holds, so neither the parsed
     * value nor setContentType changes this result.
     */
    @Override
    public String getContentType() {
        return "Channel";
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getSrt() {
        return srt;
    }

    public void setSrt(String srt) {
        this.srt = srt;
    }

    public String getSdImg() {
        return sdImg;
    }

    public void setSdImg(String sdImg) {
        this.sdImg = sdImg;
    }

    /**
     * Uses sdImg rather than the inherited imagen, so a channel without an sdImg attribute yields
     * a null image even when imagen is set.
     */
    @Override
    public String getImage() {
        return sdImg;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Plays from the inherited feed field, not url; update keeps the two in step by copying the
     * source's feed into both.
     */
    @Override
    public String getVideoUrl() {
        return feed;
    }

    @Override
    public void update(MediaData data) {
        super.update(data);
        if (data instanceof ChannelData) {
            this.description = ((ChannelData) data).description;
            this.url = ((ChannelData) data).feed;
            this.feed = ((ChannelData) data).feed;
            this.streamFormat = ((ChannelData) data).streamFormat;
        }
    }

    @Override
    public String toString() {
        return
                "ClassPojo [" +
                        "sdImg = " + sdImg + ", " +
                        "title = " + title + ", " +
                        "tipo = " + getTipo() +
                        ", " +
                        "StarRating = " +
                        ", " +
                        "synopsis = " +
                        ", " +
                        "contentId = " +
                        "]";
    }

    /**
     * Always false, and isSaveVideoPlayDetail is false as well, so a channel never reports a
     * watched state.
     */
    @Override
    public boolean getIsWatched() {
        return false;
    }

    @Override
    public String getTipo() {
        return "canales";
    }

    @Override
    protected Integer getMediaType() {
        return Constants.MEDIA_TYPE_CHANNEL;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean isSaveVideoPlayDetail() {
        return false;
    }

    @Override
    public ImageView.ScaleType getImageScaleType() {
        // CENTER_INSIDE keeps the whole channel image visible instead of the base class's
        // CENTER_CROP.
        return ImageView.ScaleType.CENTER_INSIDE;
    }

    @Override
    public Class<?> getVideoPlayer() {
        return ExoPlayerActivityNew.class;
    }
}
