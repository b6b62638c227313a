/*
 * Collects shows in insertion order, along with a last index and an ascending flag that are both
 * fixed at construction. GetLastItem returns that stored index, not a show, and GetItem throws
 * IndexOutOfBoundsException outside 0 to GetSize() minus one.
 */
package com.melderia.android.model;

import java.util.ArrayList;

public class EpisodeItem {

    private ArrayList<Show> mList = new ArrayList<>();
    private int mLastIndex = 0;
    private boolean mAsc = false;

    public EpisodeItem(int _LastIndex, boolean _IsAsc) {

        mLastIndex = _LastIndex;
        mAsc = _IsAsc;
    }

    public void AddItem(Show _Item) {

        mList.add(_Item);
    }

    public Show GetItem(int _Index) {

        return mList.get(_Index);
    }

    public int GetSize() {

        return mList.size();
    }

    public int GetLastItem() {

        return mLastIndex;
    }

    public boolean isAsc() {
        return mAsc;
    }
}
