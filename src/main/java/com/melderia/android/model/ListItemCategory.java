/*
 * Holds one category entry: its guid, name and icon URL behind accessors, plus public icon title,
 * icon slide text, an int field, and an alternative program id and name.
 */
package com.melderia.android.model;

/**
 * [코멘트]
 * <p>
 *     Category 리스트를 만들기 위한 객체
 * <p>
 */
public class ListItemCategory {

	private String mGuid;
	private String mName;
	private String mCategoryIconURL;

	public String mCategoryIconTitle;
	public String mCategoryIconSlide;

	public int mNorminal;

	/**
	 * These start as empty strings rather than null, so they are never null unless reassigned.
	 */
	public String AlternativeProgramId = "";
	public String AlternativeProgramName = "";

	public ListItemCategory() {



	}

	public String getGuid() { return mGuid; }

	public void setGuid(String _Guid) { mGuid = _Guid; }

	public String getName() { return mName; }

	public void setName(String _Name) { mName = _Name; }

	public String getCategoryIconURL() { return mCategoryIconURL; }

	public void setCategoryIconURL(String _CategoryIconURL) { mCategoryIconURL = _CategoryIconURL; }

}
