/*
 * Holds up to three shows for one row, filled in order by addShow; a fourth or later call is
 * ignored. getShow returns null for an index of 3 or more or for a slot not yet filled. The left
 * and right fields inherited from the two-show row are kept apart from this array.
 */
package com.melderia.android.model;

/**
 * [코멘트]
 * <p>
 * 한줄에 세개의 show 이미지를 넣기위한 class
 * <p>
 */
public class ListingTriple extends ListingDouble{

    private Show[] mListShow = new Show[3];
    int mIndex;

    public ListingTriple() {

        mListShow[0] = mListShow[1] = mListShow[2] = null;
        mIndex = 0;
    }

    public void addShow(Show _Show) {

        if (mIndex >= 3) return;

        mListShow[mIndex] = _Show;
        mIndex++;
    }

    public Show getShow(int _Index) {

        if (_Index >= 3) return null;

        return mListShow[_Index];
    }
}
