/*
 * A list row model carrying two shows, left and right, each set and read on its own; either side
 * stays null until its setter is called, so a row may hold a single show.
 */
package com.melderia.android.model;

/**
 * [코멘트]
 * <p>
 * 한줄에 두개의 show 이미지를 넣기위한 class
 * <p>
 */
public class ListingDouble extends ListItem {

    private Show mShowLeft;
    private Show mShowRight;

    public ListingDouble() {

    }

    public Show getShowLeft() {
        return mShowLeft;
    }

    public void setShowLeft(Show _ShowLeft) {
        mShowLeft = _ShowLeft;
    }

    public Show getShowRight() {
        return mShowRight;
    }

    public void setShowRight(Show _ShowRight) {
        mShowRight = _ShowRight;
    }
}
