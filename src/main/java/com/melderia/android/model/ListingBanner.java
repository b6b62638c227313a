package com.melderia.android.model;

/**
 * [코멘트]
 * <p/>
 *배너
 * <p/>
 */
public class ListingBanner extends ListItem {

    /**
     * Static flag shared by every banner row.
     */
    public static boolean IsBannerRefresh = false;

    public ListingBanner() {

    }
}
