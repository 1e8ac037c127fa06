/*
 * Simple XML model of one category element, made of four optional attributes and three inline
 * child lists (movie, serie and categoryLeaf). Each list starts empty, so a kind that is absent
 * from the XML reads as an empty list.
 */
package com.calmeto.modal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One category: its tipo selects how its feed is read. It may hold movies, series or leaf
 * categories of channels.
 */
@Root(name = "category")
public class CategoryData implements Serializable {

    /**
     * Every attribute is optional, and a missing one stays null after parsing.
     */
    @Attribute(required = false)
    private String tipo;
    @Attribute(required = false)
    private String name;
    @Attribute(required = false)
    private String feed;
    @Attribute(required = false)
    private String image;

    @ElementList(inline = true, entry = "movie", required = false)
    private List<MovieData> movie = new ArrayList<>();
    @ElementList(inline = true, entry = "serie", required = false)
    private List<SeriesData> seriesList = new ArrayList<>();
    /**
     * categoryLeaf entries are parsed as CategoryResponse, whose root name is also categoryLeaf.
     */
    @ElementList(inline = true, entry = "categoryLeaf", required = false)
    private List<CategoryResponse> categoryLeaf = new ArrayList<>();

    public String getTipo() {
        return tipo;
    }

    /**
     * Only tipo and feed have setters, so code can rewrite them after parsing; name and image are
     * read-only.
     */
    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getName() {
        return name;
    }

    public String getFeed() {
        return feed;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    public String getImage() {
        return image;
    }

    /**
     * The getters return the live lists, so a caller's changes alter this object.
     */
    public List<MovieData> getMovie() {
        return movie;
    }

    public List<SeriesData> getSeriesList() {
        return seriesList;
    }

    public List<CategoryResponse> getCategoryLeaf() {
        return categoryLeaf;
    }
}
