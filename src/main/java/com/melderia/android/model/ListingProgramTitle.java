/*
 * Holds the data for a program title row: guid, program title, broadcast text, image URL, episode
 * title and subtitle, a movie flag, and two int values read through getSubtitle and getPlus. Each
 * field has its own setter and is read back unchanged, with nothing validated or derived. Unset
 * strings therefore read as null, ints as 0 and the movie flag as false. IsHotclips is a public
 * field that starts false and has no accessor.
 */
package com.melderia.android.model;

/**
 * [코멘트]
 * <p>
 * ListView에 들어가는 타이틀 클래스
 * <p>
 */
public class ListingProgramTitle extends ListItem {

    public boolean IsHotclips = false;
    private String mGuid;
    private String mProgramTitle;
    private String mBroadcast;
    private String mImageURL;
    private String mEpisodeTitle;
    private String mEpisodeSubtitle;
    private boolean mIsMovie;
    /**
     * Held as an int, not a boolean, so it can carry more than two states.
     */
    private int mSubtitle;
    private int mPlus;

    public ListingProgramTitle() {

    }


    public String getProgramTitle() {
        return mProgramTitle;
    }

    public void setProgramTitle(String _Title) {
        mProgramTitle = _Title;
    }

    public String getBroadcast() {
        return mBroadcast;
    }

    public void setBroadcast(String _Broadcast) {
        mBroadcast = _Broadcast;
    }

    public String getImageURL() {
        return mImageURL;
    }

    public void setImageURL(String _ImageURL) {
        mImageURL = _ImageURL;
    }

    public String getEpisodeTitle() {
        return mEpisodeTitle;
    }

    public void setEpisodeTitle(String _EpisodeTitle) {
        mEpisodeTitle = _EpisodeTitle;
    }

    public String getEpisodeSubtitle() {
        return mEpisodeSubtitle;
    }

    public void setEpisodeSubtitle(String _EpisodeSubtitle) {
        mEpisodeSubtitle = _EpisodeSubtitle;
    }

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String _Guid) {
        mGuid = _Guid;
    }


    public int getPlus() {
        return mPlus;
    }

    public void setPlus(int _Plus) {
        mPlus = _Plus;
    }


    public int getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(int _Subtitle) {
        mSubtitle = _Subtitle;
    }


    public void setMovie(boolean _IsMovie) {

        mIsMovie = _IsMovie;
    }

    public boolean isMovie() {

        return mIsMovie;
    }
}
