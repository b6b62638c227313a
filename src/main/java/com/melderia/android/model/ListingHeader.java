/*
 * Holds a list section title row: the title text, a more-available flag, a full-list flag and a
 * position. Public fields add a continue-watching marker, a subtitle type and a plus flag. The
 * constructor always clears isCW, so continue-watching headers must be marked afterwards.
 */
package com.melderia.android.model;

/**
 * [코멘트]
 * <p/>
 * ListView에 들어가는 타이틀 클래스
 * <p/>
 */

public class ListingHeader extends ListItem {

	/** 타이틀 이름 */
	private String mTitle;
	/**
	 * Boxed Boolean: a null passed in comes back from getMoreAvailable as null, and unboxing it
	 * throws NullPointerException.
	 */
	private Boolean mMoreAvailable;
   	/** true: 전체리스트 */
	private Boolean mFullList;
	public int Position = 0;
	public boolean isCW;

	public int SubtitleType;
	public boolean IsPlus;

	public ListingHeader(String _Title, Boolean _MoreAvailable, Boolean _FullList, int _Position) {

		mTitle = _Title;
		mMoreAvailable = _MoreAvailable;
		mFullList = _FullList;
		Position = _Position;
		isCW = false;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String _Title) {
		mTitle = _Title;
	}

	public Boolean getMoreAvailable() {
		return mMoreAvailable;
	}

	public Boolean getFullList() {
		return mFullList;
	}

	public void setMoreAvailable(Boolean _MoreAvailable) {
		mMoreAvailable = _MoreAvailable;
	}

	public void setFullList(Boolean _FullList) {
		mFullList = _FullList;
	}
}
