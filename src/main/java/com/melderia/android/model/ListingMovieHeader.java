/*
 * A movie list header row holding a public title and a divider flag, both given at construction.
 */
package com.melderia.android.model;

public class ListingMovieHeader extends ListItem {

    public String Title;
    public boolean Divider;

    public ListingMovieHeader(String _Title, boolean _Divider) {

        Title = _Title;
        Divider = _Divider;
    }
}
