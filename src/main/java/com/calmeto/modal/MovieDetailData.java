/*
 * Carries the same fields as MovieData but binds to an "item" element, so it can be parsed inside
 * MovieResponse.
 */
package com.calmeto.modal;

import org.simpleframework.xml.Root;

@Root(name = "item")
public class MovieDetailData extends  MovieData{


}
