/*
 * Represents a series episode from a "capitulo" element. Its playback address arrives in the
 * "feet" attribute, and getFeed, getVideoUrl and setFeed all go through that field, so the
 * inherited feed and feet agree after a set. The subtitle address comes from "subtitle", and the
 * type label matches that of series.
 */
package com.calmeto.modal;

import com.calmeto.utility.Constants;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "capitulo")
public class EpisodeData extends MediaData {
    @Attribute(name = "descripcion", required = false)
    private String description;
    @Attribute(name = "subtitle", required = false)
    private String subTitle;
    @Attribute(name = "Format",required = false)
    private String format;
    @Attribute(name = "feet",required = false)
    private String feet;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Reads feet, not the inherited feed, so a value parsed into feet is visible through getFeed
     * even though feed itself was never set.
     */
    @Override
    public String getFeed() {
        return feet;
    }

    @Override
    public void setFeed(String feed) {
        this.feed = feed;
        this.feet = feed;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getVideoUrl() {
        return  feet;
    }

    /**
     * Returns the same subTitle string as getSubTitle, so the parsed "subtitle" attribute serves
     * as the subtitle address.
     */
    @Override
    public String getSubtitleUrl() {
        return subTitle;
    }

    @Override
    public String toString() {
        return
                "Pojo [" +
                        "id =  " +
                        "feed = " + feed +
                        ", imageLarge =  " +
                        "]";
    }

    @Override
    protected Integer getMediaType() {
        return Constants.MEDIA_TYPE_EPISODE;
    }

    @Override
    public String getContentType() {
        return "Serie";
    }

}
