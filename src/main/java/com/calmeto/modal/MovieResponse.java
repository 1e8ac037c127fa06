/*
 * Wraps a "movie" document whose "item" children parse as MovieDetailData; getMovie returns only
 * the first.
 */
package com.calmeto.modal;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "movie")
public class MovieResponse {

    @ElementList(inline = true, name = "item")
    private List<MovieDetailData> movie = new ArrayList<>();

    public MovieData getMovie() {
        // Throws IndexOutOfBoundsException when no item was parsed.
        return movie.get(0);
    }

}
