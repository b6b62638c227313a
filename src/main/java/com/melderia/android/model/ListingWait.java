package com.melderia.android.model;

/**
 * [코멘트]
 * <p/>
 * 데이터 로딩 대기 화면의 Listing Item 클래스
 * <p/>
 */
public class ListingWait extends ListItem {

    /**
     * Category whose data this placeholder row waits for.
     */
    public String CategoryId;

    public ListingWait(String _CategoryId) {

        CategoryId = _CategoryId;
    }
}
