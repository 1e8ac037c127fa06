/*
 * Extends CategoriesResponse under a "series" root and also keeps the root's optional "feet"
 * attribute as a raw string.
 */
package com.calmeto.modal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "series")
public class SeriesResponse extends CategoriesResponse {

    @Attribute (required = false)
    private String feet;

    public String getFeet() {
        return feet;
    }

}
