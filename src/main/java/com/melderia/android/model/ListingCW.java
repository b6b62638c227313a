package com.melderia.android.model;

/**
 * [코멘트]
 * <p>
 *     Continue WatchingItem 클래스
 * <p>
 */

public class ListingCW extends ListItem {

    /**
     * Marker row for the continue-watching block; it has no data.
     */
    public ListingCW() {

    }

}
