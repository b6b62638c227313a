/*
 * Keeps the app's user settings in one eagerly created singleton that mirrors a private
 * SharedPreferences file. initPrefs must run before any method that touches sSharedPreferences,
 * because it opens that file and loads the cached fields. Most setters write the value with a
 * synchronous commit and update the in-memory copy, and the matching getters read only that copy.
 * Search history, per-key sort and filter, the restart flag and show history are read straight
 * from storage. The plus, Facebook-link, timeline, skip, guid, Facebook email and name fields, and
 * the password, live only in memory and are gone when the process ends.
 */
package com.melderia.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.facebook.login.LoginManager;
import com.melderia.android.common.ODKLog;
import com.melderia.android.model.SubtitleItem;
import com.melderia.android.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class UserPreferences {

	/**
	 * Created when the class loads, so getInstance never returns null, but the instance has no
	 * storage until initPrefs is called.
	 */
	private static volatile UserPreferences	sUserPreferences				= new UserPreferences();
	private static String	PREF_USER									= "USER_PREFS";
	private static String	PREF_LANGUAGE								= "PREF_LANGUAGE";
	private static String	PREF_EMAIL									= "PREF_EMAIL";
	private static String	PREF_PASSWORD								= "PREF_PASSWORD";
	private static String	PREF_IS_LOGGED_IN							= "PREF_LOGGED_IN";
	private static String	PREF_SEARCH_HISTORY							= "PREF_SEARCH_HISTORY";
	private static String	PREF_FACEBOOK_USER							= "PREF_FACEBOOK_USER";
	private static String	PREF_RESTART								= "PREF_RESTART";
	private static String	PREF_ADTIME									= "PREF_ADTIME";
	private static String	PREF_PLAYER_HELP							= "PREF_PLAYER_HELP";
	/**
	 * PREF_FILTER and PREF_SORT are prefixes: the caller's key is appended, so "abc" is stored
	 * under "PREF_SORT_abc" and each key keeps its own setting.
	 */
	private static String	PREF_FILTER									= "PREF_FILTER_";
	private static String	PREF_SORT									= "PREF_SORT_";
	private static String	PREF_SUBTITLE								= "PREF_SUBTITLE";
	private static String	PREF_FACEBOOK_NAME							= "PREF_FBNAME";
	private static String	PREF_SELECTED_SUBTITLE       				= "PREF_SELECTED_SUBTITLE";
	private static String	PREF_CAST_VOLUME       						= "PREF_CAST_VOLUME";
	private static String	PREF_AD_INFORMATION       					= "PREF_AD_INFORMATION";
	private static String	PREF_USER_GUID       					= "PREF_USER_GUID";
	public static final String  PREF_FACEBOOK_ADS_AVAILABLE           = "PREF_FACEBOOK_ADS_AVAILABE"; 
	
	/**
	 * -1 means no language has been saved; getSelectedSubtitle then falls to its default branch.
	 */
	private int				mLanguage									= -1;
	private String			mEmail										= null;
	private String			mPassword									= null;
	/**
	 * Boxed, so it stays null until initPrefs loads it.
	 */
	private Boolean			mIsLoggedIn;
	private int				mIsFacebookUser;
	private int				mSkip;
	private String			mFacebookEmail;  //email for facebook
	private String			mFacebookName;
	private boolean			mIsShowPlayerHelp;
	private String			mUserGuid 									= null;
	private String			mAdTime										= null;
	private int 			mIsPlus;
	private int 			mHasConnectedFbAccount;
	private int 			mPostOnFbTimeline;
	/**
	 * Unlike mUserGuid, which is memory-only, this value is saved under PREF_USER_GUID and
	 * reloaded by initPrefs.
	 */
	private String			mUserGuid2									= null;
	
	private int 			mSubtitle;
	/**
	 * A negative value means the user has not picked a subtitle yet.
	 */
	private int 			mSelectedSubtitle;
	private float			mCastVolume;
	private String 			mAdInformation;
	private boolean         mFacebookAdsAvailable                      = false;

	/**
	 * Joins the terms into one string with "||" between them, oldest first. For example, [a, b]
	 * builds "||a||b", and the leading separator is then cut to give "a||b".
	 */
	public void saveSearchResults(List<String> searchResults) {
		Editor editor = sSharedPreferences.edit();
		String string = new String();
		Iterator<String> it = searchResults.iterator();
		// keep at most 14 entries by dropping the oldest one
		if (searchResults.size() == 15) {
			// The list is trimmed only at exactly 15 entries. addSearch appends new terms at the
			// end, so the skipped first element is the oldest.
			it.next();
		}
		while (it.hasNext()) {
			string += ("||" + it.next());
		}
		if (string.charAt(0) == '|' && string.charAt(1) == '|')
			string = string.substring(2);
		ODKLog.d("pref", "string = " + string);
		editor.putString(PREF_SEARCH_HISTORY, string);
		editor.commit();
		return;
	}

	/**
	 * A repeated term is moved to the end instead of being stored twice, so the newest search is
	 * always last. The list reaches 15 only here, and saveSearchResults cuts it back to 14.
	 */
	public void addSearch(String s) {
		ODKLog.d("userPref", "add " + s);
		List<String> string = getSearchHistory();
		if (string == null) {
			string = new ArrayList<String>();
		}
		if (string.contains(s))
			string.remove(s);
		string.add(s);
		saveSearchResults(string);
	}

	public void clearSearchHistory() {
		Editor editor = sSharedPreferences.edit();
		editor.remove(PREF_SEARCH_HISTORY);
		editor.commit();
		return;
	}


	/**
	 * Returns an empty list when nothing has been saved yet.
	 */
	public ArrayList<String> getSearchHistory() {
		List<String> results = new ArrayList<String>();

		if (sSharedPreferences.contains(PREF_SEARCH_HISTORY)) {

			String searchString = sSharedPreferences.getString(PREF_SEARCH_HISTORY, null);

			// StringTokenizer treats each '|' as its own delimiter and skips empty tokens, so
			// "a||b" yields [a, b]. This reverses the "||" join in saveSearchResults.
			StringTokenizer strtok = new StringTokenizer(searchString, ("||"));

			while(strtok.hasMoreElements()) {
				String term = strtok.nextToken();
				ODKLog.d("pref", "term :" + term);
				results.add(term);
			}
		}

		return (ArrayList<String>) results;
	}

	/**
	 * Despite the s prefix, this is an instance field. It is null until initPrefs assigns it.
	 */
	private SharedPreferences sSharedPreferences;


	/**
	 * Also loads defaults for keys not yet saved: language -1, subtitle filter
	 * FILTER_SUBTITLE_ALL, selected subtitle -1, cast volume 0.5.
	 */
	public void initPrefs(Context context) {
		sSharedPreferences = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
		mLanguage = sSharedPreferences.getInt(PREF_LANGUAGE, -1);
		mEmail = sSharedPreferences.getString(PREF_EMAIL, null);
		mPassword = sSharedPreferences.getString(PREF_PASSWORD, null);
		mIsLoggedIn = sSharedPreferences.getBoolean(PREF_IS_LOGGED_IN, false);
		mIsFacebookUser = sSharedPreferences.getInt(PREF_FACEBOOK_USER, 0);
		mAdTime = sSharedPreferences.getString(PREF_ADTIME, "");
		mIsShowPlayerHelp = sSharedPreferences.getBoolean(PREF_PLAYER_HELP, false);
		mSubtitle = sSharedPreferences.getInt(PREF_SUBTITLE, Defines.FILTER_SUBTITLE_ALL);
		mSelectedSubtitle = sSharedPreferences.getInt(PREF_SELECTED_SUBTITLE, -1);
		mCastVolume = sSharedPreferences.getFloat(PREF_CAST_VOLUME, 0.5f);
		mAdInformation = sSharedPreferences.getString(PREF_AD_INFORMATION, "");
		mUserGuid2 = sSharedPreferences.getString(PREF_USER_GUID, "");
		mFacebookAdsAvailable = sSharedPreferences.getBoolean(PREF_FACEBOOK_ADS_AVAILABLE, false);
	}

	private void saveToPref(Context context) {
	}

	public void printAll(){
		ODKLog.d("UserPreferences", "Preference : " + mLanguage + " " + mEmail);
		ODKLog.d("UserPreferences", "isPlus : " + mIsPlus);
		ODKLog.d("UserPreferences", "HasConnectedFbAccount : " + mHasConnectedFbAccount);
		ODKLog.d("UserPreferences", "PostOnFbTimeline : " + mPostOnFbTimeline);
		ODKLog.d("UserPreferences", "user_guid : " + mUserGuid);
	}
	
	/**
	 * Each setter commits on its own, so an exception partway through leaves the later steps
	 * undone; it is only printed. Language, subtitle, cast volume and guid values are kept.
	 */
	public void logout() {
		try {
			setEmail(null);
			setIsLoggedIn(false);
			setPassword(null);
			setFacebookEmail(null);
			mIsPlus = 0;
			mHasConnectedFbAccount = 0;
			mPostOnFbTimeline = 0;
			setIsFacebookUser(0);
			setAdTime("");
			LoginManager.getInstance().logOut();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stored under a literal key that is not among the constants above; GetShowHistory returns ""
	 * when it is missing.
	 */
	public void SetShowHistory(String product_list_id) {
		Editor editor = sSharedPreferences.edit();
		editor.putString("SHOW_HISTORY", product_list_id);
		editor.commit();
	}

	public String GetShowHistory() {
		return sSharedPreferences.getString("SHOW_HISTORY", "");
	}

	// Getters and Setters

	public String getUserGuid(){
		return this.mUserGuid;
	}

	public void setUserGuid(String str){
		this.mUserGuid = str;
	}
	
	public int getHasConnectedFbAccount(){
		return this.mHasConnectedFbAccount;
	}
	
	public void setHasConnectedFbAccount(int i){
		this.mHasConnectedFbAccount = i;
	}

	public int getIsPlus(){
		return this.mIsPlus;
	}
	
	public void setIsPlus(int i){
		this.mIsPlus = i;
	}
	public int getPostOnFbTimeline(){
		return this.mPostOnFbTimeline;
	}
	
	public void setPostOnFbTimeline(int i){
		this.mPostOnFbTimeline = i;
	}
	public int getLanguage() {
		return mLanguage;
	}

	public void setLanguage(int pLanguage) {
		Editor editor = sSharedPreferences.edit();
		editor.putInt(PREF_LANGUAGE, pLanguage);
		editor.commit();
		mLanguage = pLanguage;
	}

	public String getEmail() {
		// Callers get "" instead of null when no email is stored.
		if (mEmail == null) return "";
		return mEmail;
	}

	public void setEmail(String pEmail) {
		Editor editor = sSharedPreferences.edit();
		editor.putString(PREF_EMAIL, pEmail);
		editor.commit();
		mEmail = pEmail;
	}

	public String getPassword() {
		return mPassword;
	}

	// The password is kept in memory only; a copy that an older version stored is removed.
	public void setPassword(String pPassword) {
		Editor editor = sSharedPreferences.edit();
		editor.remove(PREF_PASSWORD);
		editor.commit();
		mPassword = pPassword;
	}

	public Boolean getIsLoggedIn() {
		return mIsLoggedIn;
	}

	/**
	 * putBoolean takes a primitive, so a null argument throws when it is unboxed, before the cache
	 * is updated.
	 */
	public void setIsLoggedIn(Boolean pIsLoggedIn) {
		Editor editor = sSharedPreferences.edit();
		editor.putBoolean(PREF_IS_LOGGED_IN, pIsLoggedIn);
		editor.commit();
		mIsLoggedIn = pIsLoggedIn;
	}

	public int getSkip() {
		return this.mSkip;
	}

	public void setSkip(int pSkip) {
		this.mSkip = pSkip;
	}

	public synchronized static UserPreferences getInstance() {
		return sUserPreferences;
	}

	public int getIsFacebookUser() {
		return mIsFacebookUser;
	}

	public void setIsFacebookUser(int pIsFacebookUser) {
		Editor editor = sSharedPreferences.edit();
		editor.putInt(PREF_FACEBOOK_USER, pIsFacebookUser);
		editor.commit();
		mIsFacebookUser = pIsFacebookUser;
	}

	public String getFacebookEmail() {
		return mFacebookEmail;
	}

	public void setFacebookEmail(String pFacebookEmail) {
		this.mFacebookEmail = pFacebookEmail;
	}
	public String getFacebookName() {
		return mFacebookName;
	}

	public void setFacebookName(String pFacebookName) {
		this.mFacebookName = pFacebookName;
	}
	/**
	 * Opens the same file through the given context, so the restart flag works even before
	 * initPrefs has run.
	 */
	public void setRestart(Context context, int pRestart) {
		SharedPreferences sharedPref = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
		Editor editor = sharedPref.edit();
		editor.putInt(PREF_RESTART, pRestart);
		editor.commit();
	}

	public int getRestart(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
		return sharedPref.getInt(PREF_RESTART, 0);
	}
	
	public String getAdTime(){
		return this.mAdTime;
	}
	 
	public void setAdTime(String s){
		Editor editor = sSharedPreferences.edit();
		editor.putString(PREF_ADTIME, s);
		editor.commit();
		mAdTime = s;
	}

	public boolean getPlayerHelp() {
		return mIsShowPlayerHelp;
	}

	/**
	 * A one-way flag: nothing here sets it back to false.
	 */
	public void setPlayerHelp() {
		mIsShowPlayerHelp = true;
		Editor editor = sSharedPreferences.edit();
		editor.putBoolean(PREF_PLAYER_HELP, true);
		editor.commit();
	}
	public int getFilterSubtitle(){
		return mSubtitle;
	}

	public void setFilterSubtitle(int i){
		mSubtitle = i;
		Editor editor = sSharedPreferences.edit();
		editor.putInt(PREF_SUBTITLE, i);
		editor.commit();
	}

	public int getFilterSort(String s){
		// The default depends on the key: SORT_RECENT when Utils.isMovieWithoutPPV(s) is true,
		// otherwise SORT_POPULAR.
		return sSharedPreferences.getInt(PREF_SORT + s, (Utils.isMovieWithoutPPV(s) ? Defines.SORT_RECENT : Defines.SORT_POPULAR));
	}

	public void setFilterSort(String s, int i){
		Editor editor = sSharedPreferences.edit();
		editor.putInt(PREF_SORT + s, i);
		editor.commit();
	}

	public int getFilterFilter(String s){
		// Keys with no saved value fall back to FILTER_SEASON_ALL.
		return sSharedPreferences.getInt(PREF_FILTER + s, Defines.FILTER_SEASON_ALL);
	}

	public void setFilterFilter(String s, int i){
		Editor editor = sSharedPreferences.edit();
		editor.putInt(PREF_FILTER + s, i);
		editor.commit();
	}

	public int getSelectedSubtitle(){
		ODKLog.d("UserPreferences", "Get Selected Subtitle: " + mSelectedSubtitle);
		// no subtitle chosen yet: derive a default from the app language
		if(mSelectedSubtitle < 0)
		{
			// Maps the app language to a subtitle type. For example, LANGUAGE_ENG gives
			// TYPE_ENGLISH, and an unset language (-1) or any unlisted value gives TYPE_NONE. The
			// derived value is not saved, so it follows later language changes.
			switch(getLanguage()){
			case Defines.LANGUAGE_KO:
				return SubtitleItem.TYPE_KOREAN;
			case Defines.LANGUAGE_ENG:
				return SubtitleItem.TYPE_ENGLISH;
			case Defines.LANGUAGE_CN:
				return SubtitleItem.TYPE_CHINESE_CN;
			case Defines.LANGUAGE_TW:
				return SubtitleItem.TYPE_CHINESE_TW;
			default:
				return SubtitleItem.TYPE_NONE;
			}
		}
		else{
			return mSelectedSubtitle;
		}
	}

	public void setSelectedSubtitle(int i){
		// The cache is set before the write, as in the other subtitle, volume, ad and guid
		// setters.
		mSelectedSubtitle = i;
		Editor editor = sSharedPreferences.edit();
		editor.putInt(PREF_SELECTED_SUBTITLE, i);
		editor.commit();
	}

	public float getCastVolume(){
		return mCastVolume;
	}

	/**
	 * The value is stored as is; no range is enforced here.
	 */
	public void setCastVolume(float i){
		mCastVolume = i;
		Editor editor = sSharedPreferences.edit();
		editor.putFloat(PREF_CAST_VOLUME, i);
		editor.commit();
	}
	
	public String getAdInformation(){
		return mAdInformation;
	}

	public void setAdInformation(String s){
		mAdInformation = s;
		Editor editor = sSharedPreferences.edit();
		editor.putString(PREF_AD_INFORMATION, mAdInformation);
		editor.commit();
	}
	public String getUserGuid2(){
		return this.mUserGuid2;
	}

	public void setUserGuid2(String str){
		mUserGuid2 = str;
		Editor editor = sSharedPreferences.edit();
		editor.putString(PREF_USER_GUID, mUserGuid2);
		editor.commit();
	}
	/**
	 * Saved under the public PREF_FACEBOOK_ADS_AVAILABLE key, so other code can read the same
	 * entry directly.
	 */
	public void setPrefFacebookAdsAvailable(boolean isAvailable){
		mFacebookAdsAvailable = isAvailable;
		Editor editor = sSharedPreferences.edit();
		editor.putBoolean(PREF_FACEBOOK_ADS_AVAILABLE, mFacebookAdsAvailable);
		editor.commit();
	}
	public boolean getPrefFacebookAdsAvailable(){
		return this.mFacebookAdsAvailable;
	}
}
