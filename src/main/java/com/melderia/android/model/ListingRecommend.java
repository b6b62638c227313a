package com.melderia.android.model;

/**
 * [코멘트]
 * <p/>
 * 추천
 * <p/>
 */
public class ListingRecommend extends ListItem {

    /**
     * Marker row for recommendations; it has no data.
     */
    public ListingRecommend() {

    }

}
