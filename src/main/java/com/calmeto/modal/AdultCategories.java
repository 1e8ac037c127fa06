package com.calmeto.modal;

import org.simpleframework.xml.Root;

/**
 * The adult sub-categories; the same shape as CategoriesResponse.
 */
@Root(name = "categories")
public class AdultCategories extends CategoriesResponse {
}
