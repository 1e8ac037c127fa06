/*
 * Reuses the CategoriesResponse mapping under a "movies" root element and adds nothing.
 */
package com.calmeto.modal;

import org.simpleframework.xml.Root;

@Root(name = "movies")
public class MoviesResponse extends CategoriesResponse {


}
