/*
 * Base model shared by movies, episodes, series and channels. It holds optional XML attributes for
 * display metadata plus local state: shortlist, watched, play position and last watch time.
 * objectToCursor serialises the whole object to JSON beside the id, type and state columns, and
 * initiateWithCursor reads it back, using the stored type to pick the concrete class. Subclasses
 * supply getMediaType and getContentType and override the display getters, and equals and hashCode
 * rest on getContentId.
 */
package com.calmeto.modal;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.ImageView;

import com.calmeto.db.MediaItemDbHelper;
import com.calmeto.test.ExoPlayerActivityNew;
import com.calmeto.utility.Constants;
import com.google.gson.Gson;

import org.simpleframework.xml.Attribute;

public abstract class MediaData extends BaseData {

    @Attribute(required = false)
    private String imagen;
    @Attribute(required = false)
    private String name;
    @Attribute(required = false)
    private String accion;
    @Attribute(name = "traile", required = false)
    private String trailer;
    @Attribute(required = false)
    private String synopsis;
    @Attribute(required = false)
    private String generes;
    @Attribute(required = false)
    private String StarRating;
    @Attribute(required = false)
    private String runtime;
    @Attribute(required = false)
    private String tipo;
    @Attribute(required = false)
    private String contentId;

    /**
     * Stored as 0 or 1 to fit integer columns. The boolean setter writes only 0 or 1, but
     * setShortList accepts any int, and getIsShortList treats any value other than 1 as false.
     */
    @Attribute(required = false)
    private int isShortList = 0;

    @Attribute(required = false)
    private int isWatched = 0;

    @Attribute(required = false)
    private int playTime = 0;

    @Attribute(required = false)
    private long lastWatchTime = 0;

    // Column 2 holds the media type, column 11 the JSON metadata.
    public static MediaData initiateWithCursor(
            Cursor cursor) {
        // Deserialises the JSON metadata column into the subclass matching the type code, with a
        // new Gson for each call. A code that matches none of the four cases returns null, so
        // callers must handle null.
        int type = cursor.getInt(MediaItemDbHelper.COLUMN_POS_MEDIA_TYPE);
        switch (type) {
            case Constants.MEDIA_TYPE_MOVIES:
                return new Gson().fromJson(cursor.getString(MediaItemDbHelper.COLUMN_POS_META_DATA), MovieData.class);
            case Constants.MEDIA_TYPE_EPISODE:
                return new Gson().fromJson(cursor.getString(MediaItemDbHelper.COLUMN_POS_META_DATA), EpisodeData.class);
            case Constants.MEDIA_TYPE_CHANNEL:
                return new Gson().fromJson(cursor.getString(MediaItemDbHelper.COLUMN_POS_META_DATA), ChannelData.class);
            case Constants.MEDIA_TYPE_SERIES:
                return new Gson().fromJson(cursor.getString(MediaItemDbHelper.COLUMN_POS_META_DATA), SeriesData.class);
        }
        return null;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccion() {
        return accion;
    }

    public void setAccion(String accion) {
        this.accion = accion;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getStarRating() {
        return StarRating;
    }

    public void setStarRating(String starRating) {
        StarRating = starRating;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getImage() {
        return this.imagen;
    }

    public String getTitle() {
        return this.name;
    }

    public String getDescription() {
        return this.synopsis;
    }

    public String getSubtitle() {
        return "";
    }

    public String getVideoUrl() {
        return "";
    }

    public String getSubtitleUrl() {
        return "";
    }

    /**
     * Does nothing here; MovieData and ChannelData call this first and then copy their own fields
     * from a refreshed object.
     */
    public void update(MediaData data) {
    }

    public abstract  String getContentType();

    protected abstract Integer getMediaType();

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    @Override
    public boolean equals(Object o) {
        // Two items with the same non-null content id are equal whatever their subclass. Without
        // an id, the check falls back to the inherited equals. Since SeriesData overrides
        // getContentId, a series without an id compares by its title.
        if (o instanceof MediaData && getContentId() != null) {
            return getContentId().equals(((MediaData) o).getContentId());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Mirrors equals by hashing the content id when it is present, so equal items share a hash
        // in hash-based collections.
        if (getContentId() != null) {
            return getContentId().hashCode();
        }
        return super.hashCode();
    }

    @Override
    public String toString() {
        return
                "ClassPojo [" +
                        "imagen = " + imagen + ", " +
                        "contentId = " + contentId + ", " +
                        "name = " + name + ", " +
                        " " +
                        "StarRating = " + StarRating + ", " +
                        "synopsis = " + synopsis +
                        "]";
    }

    @Override
    public void initWithCursor(Cursor cursor) {

    }

    @Override
    public ContentValues objectToCursor() {
        ContentValues values = new ContentValues();
        // Calls the getters rather than reading fields, so subclass overrides, such as
        // SeriesData's fallback to the name, decide the stored id and type.
        values.put(MediaItemDbHelper.FIELD_CONTENT_ID, getContentId());
        values.put(MediaItemDbHelper.FIELD_MEDIA_TYPE, getMediaType());
        // Gson writes the object's fields, the state flags included. initiateWithCursor rebuilds
        // items from this JSON alone, not from the separate state columns.
        values.put(MediaItemDbHelper.FIELD_META_DATA, new Gson().toJson(this));
        values.put(MediaItemDbHelper.FIELD_IS_SHORTLIST, isShortList);
        values.put(MediaItemDbHelper.FIELD_IS_WATCHED, isWatched);
        values.put(MediaItemDbHelper.FIELD_PLAY_TIME, playTime);
        values.put(MediaItemDbHelper.FIELD_LAST_WATCHED_TIME, lastWatchTime);
        return values;
    }

    public boolean getIsShortList() {
        return isShortList == 1;
    }

    public boolean getIsWatched() {
        return isWatched == 1;
    }

    public int getShortList() {
        return isShortList;
    }

    public void setIsShortList(boolean isShortList) {
        this.isShortList = isShortList ? 1 : 0;
    }

    public void setIsWatched(boolean isWatched) {
        this.isWatched = isWatched ? 1 : 0;
    }

    public void setShortList(int isShortList) {
        this.isShortList = isShortList;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public long getLastWatchTime() {
        return lastWatchTime;
    }

    public void setLastWatchTime(long lastWatchTime) {
        this.lastWatchTime = lastWatchTime;
    }

    public boolean isSaveVideoPlayDetail() {
        return true;
    }

    public ImageView.ScaleType getImageScaleType() {
        return ImageView.ScaleType.CENTER_CROP;
    }

    public Class<?> getVideoPlayer() {
        // Returns ExoPlayerActivityNew whether or not the address contains ".m3u8".
        if (getVideoUrl() != null && getVideoUrl().contains(".m3u8")) {
            return ExoPlayerActivityNew.class;
        } else {
            return ExoPlayerActivityNew.class;
        }
    }

    public String getTrailer() {
        return trailer;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }
}
