package com.calmeto.modal;

import android.content.ContentValues;
import android.database.Cursor;

import org.simpleframework.xml.Attribute;

import java.io.Serializable;

/**
 * Base of the media models: the feed address they share, and the mapping to and from a database row.
 */
public abstract class BaseData implements Serializable {

    @Attribute(required = false)
    protected String feed;

    public String getFeed() {
        return feed;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    public abstract void initWithCursor(Cursor cursor);

    public abstract ContentValues objectToCursor();
}
