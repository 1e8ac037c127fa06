/*
 * Represents a series from a "serie" element, with its inline "Temporada" seasons. It prefers its
 * own title and sdImg attributes over the inherited name and imagen. Because getName returns
 * getTitle and getContentId falls back to getName, a series with no content id is identified,
 * stored and compared by its title.
 */
package com.calmeto.modal;

import android.text.TextUtils;

import com.calmeto.utility.Constants;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "serie")
public class SeriesData extends MediaData {


    @ElementList(inline = true, name = "Temporada", required = false)
    private List<SeasonData> seasons = new ArrayList<>();

    @Attribute (required = false)
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Attribute (required = false)
    private String title;
    @Attribute(required = false)
    private String sdImg;

    public List<SeasonData> getSeasons() {
        return seasons;
    }

    public void setSeasons(List<SeasonData> seasons) {
        this.seasons = seasons;
    }

    /**
     * The chain getName, then getTitle, then super.getTitle ends there, because super.getTitle
     * reads the name field directly rather than calling getName, so there is no recursion.
     */
    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public String getContentId() {
        if (super.getContentId() == null) {
            return getName();
        }
        return super.getContentId();
    }

    @Override
    public String getImage() {
        if (!TextUtils.isEmpty(sdImg)) {
            return sdImg;
        }
        return super.getImage();
    }

    @Override
    public String getTitle() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return super.getTitle();
    }

    @Override
    protected Integer getMediaType() {
        return Constants.MEDIA_TYPE_SERIES;
    }

    @Override
    public String getContentType() {
        return "Serie";
    }


}
