/*
 * Simple XML model of a categoryLeaf element: an optional title attribute and inline item children
 * parsed as ChannelData.
 */
package com.calmeto.modal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A leaf category: a titled list of channel items.
 */
@Root(name = "categoryLeaf")
public class CategoryResponse implements Serializable {

    @Attribute(required = false)
    private String title;

    /**
     * Starts empty and stays that way when there are no item elements.
     */
    @ElementList(inline = true, entry = "item", required = false)
    private List<ChannelData> item = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public List<ChannelData> getItem() {
        return item;
    }
}
