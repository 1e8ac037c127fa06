/*
 * Represents a film from a "movie" element and adds its own description, subtitle address
 * ("subtitulo"), playback url and stream format. getDescription falls back to the inherited
 * synopsis, and update refreshes these fields from another MovieData.
 */
package com.calmeto.modal;

import android.text.TextUtils;

import com.calmeto.utility.Constants;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "movie")
public class MovieData extends MediaData {

    @Attribute(required = false)
    private String description;
    @Attribute(name = "subtitulo", required = false)
    private String subtitleUrl;
    @Attribute(required = false)
    private String url;
    @Attribute(required = false)
    private String streamFormat;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getDescription() {
        // A null or empty description yields the synopsis; for example, a description of "" with a
        // synopsis of "A trip" returns "A trip".
        if (TextUtils.isEmpty(description)) {
            return getSynopsis();
        }
        return description;
    }

    @Override
    public String getSubtitle() {
        return super.getSubtitle();
    }

    @Override
    public String getVideoUrl() {
        return url;
    }

    @Override
    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    @Override
    public void update(MediaData data) {
        super.update(data);
        // Copies only when the source is a MovieData. url takes the source's feed rather than its
        // url, in the same way as ChannelData.
        if (data instanceof MovieData) {
            this.description = ((MovieData) data).description;
            this.subtitleUrl = ((MovieData) data).subtitleUrl;
            this.url = ((MovieData) data).feed;
            this.feed = ((MovieData) data).feed;
            this.streamFormat = ((MovieData) data).streamFormat;
        }
    }

    @Override
    protected Integer getMediaType() {
        return Constants.MEDIA_TYPE_MOVIES;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStreamFormat() {
        return streamFormat;
    }

    public void setStreamFormat(String streamFormat) {
        this.streamFormat = streamFormat;
    }

    @Override
    public String getContentType() {
        return "Pelicula";
    }

}
