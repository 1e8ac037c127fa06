package com.calmeto.presenter;

/**
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an Image CardView
 */
public class MoviePresenter extends MediaPresenter {
    /**
     * Adds nothing, so movie cards use the base 270x405 size and binding.
     */
    private static final String TAG = "CardPresenter";
}
