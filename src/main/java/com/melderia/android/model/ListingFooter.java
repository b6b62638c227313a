package com.melderia.android.model;

/**
 * [코멘트]
 * <p/>
 * View More 버튼을 화면에 부착하기 위한 Item
 * <p/>
 */
public class ListingFooter extends ListItem {

    /**
     * Whether the footer shows its more button.
     */
    boolean mIsMore;

    public ListingFooter(boolean _IsVisible) {

        mIsMore = _IsVisible;
    }

    public boolean IsMore() {
        return mIsMore;
    }
}
