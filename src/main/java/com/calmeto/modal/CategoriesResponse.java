/*
 * Simple XML model of a categories root whose category children sit directly under it, without a
 * wrapping element.
 */
package com.calmeto.modal;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of inline "category" elements. The list starts empty.
 */
@Root(name = "categories")
public class CategoriesResponse implements Serializable {

    /**
     * Optional, so a response with no category elements parses and keeps this initial empty list.
     */
    @ElementList(inline = true, entry = "category", required = false)
    private List<CategoryData> category = new ArrayList<>();

    public List<CategoryData> getCategory() {
        return category;
    }
}
