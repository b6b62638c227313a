/*
 * A detail row model holding a banner image URL and a synopsis, both null until set, plus a public
 * IsMovie flag that starts false.
 */
package com.melderia.android.model;

/**
 * [코멘트]
 * <p>
 * ListView에 들어가는 상세 정보 클래스
 * <p>
 */
public class ListingItemDetails extends ListItem {

	private String mBannerURL;
	private String mSynopsis;
	public boolean IsMovie = false;

	public ListingItemDetails() { }

	public String getBannerURL() { return mBannerURL; }

	public void setBannerURL(String _BannerURL) { mBannerURL = _BannerURL; }

	public String getSynopsis() {
		return mSynopsis;
	}

	public void setSynopsis(String _Synopsis) {
		mSynopsis = _Synopsis;
	}

}
