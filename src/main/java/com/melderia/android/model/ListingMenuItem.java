/*
 * Holds one menu entry: a title with either a Drawable image or an image URI, an optional image
 * title, and ad and premium VOD flags. getImageType reports which image form the constructor
 * received: 1 for a Drawable, 2 for a URL, and 0 from the no-argument constructor, which leaves
 * the title and images null.
 */
package com.melderia.android.model;

import android.graphics.drawable.Drawable;

/**
 * [코멘트]
 * <p/>
 * 메뉴 리스트에 들어가는 각각의 항목
 * <p/>
 */
public class ListingMenuItem {


    private String mTitle;
    private String mImageURI;
    private Drawable mImage;
    private int mImageType;
    public String mImageTitle;
    public boolean mIsAds;
    public boolean mIsPremiumVOD;

    /**
     * The only constructor that marks the entry as an ad; every other constructor clears both
     * flags and sets the image title to an empty string.
     */
    public ListingMenuItem() {

        mIsAds = true;
        mIsPremiumVOD = false;
    }
    public ListingMenuItem(String _Title, Drawable _Image) {
        mTitle = _Title;
        mImage = _Image;
        mImageType = 1;
        mImageTitle = "";
        mIsAds = false;
        mIsPremiumVOD = false;
    }

    public ListingMenuItem(String _Title, String _ImageURL) {
        mTitle = _Title;
        mImageURI =_ImageURL;
        mImageType = 2;
        mImageTitle = "";
        mIsAds = false;
        mIsPremiumVOD = false;
    }

    public ListingMenuItem(String _Title, String _ImageURL, String _ImageTitle) {
        mTitle = _Title;
        mImageURI =_ImageURL;
        mImageType = 2;
        mImageTitle = _ImageTitle;
        mIsAds = false;
        mIsPremiumVOD = false;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String _Title) {
        mTitle = _Title;
    }

    public Drawable getImage() {
        return mImage;
    }

    public String getImageURI() {
        return mImageURI;
    }

    public int getImageType() {
        return mImageType;
    }

    /**
     * Does not change the image type, so an entry built from a URL keeps type 2 after a Drawable
     * is set.
     */
    public void setImage(Drawable _Image) {
        mImage = _Image;
    }
}
