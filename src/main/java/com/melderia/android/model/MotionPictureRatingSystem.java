/*
 * Maps a rating string to a motion picture grade. "All" or "A" in any case gives G, "12" gives PG,
 * "15" gives PG-13, and any other value gives R. toString returns the display text with a hyphen,
 * getGrade returns the enum, and isAdult is true only for R.
 */
package com.melderia.android.model;

public class MotionPictureRatingSystem {


	public enum MotionPictureRating {G, PG, PG_13, R}

	private String rating;

	public MotionPictureRatingSystem(String _Rating) {

		rating = _Rating;
	}

	@Override
	public String toString() {
		String r;

		// equalsIgnoreCase is called on rating itself, so a null rating from the constructor
		// throws NullPointerException here and in getGrade.
		if (rating.equalsIgnoreCase("All") || rating.equalsIgnoreCase("A")) {
			r = "G";
		} else if (rating.equalsIgnoreCase("12")) {
			r = "PG";
		} else if (rating.equalsIgnoreCase("15")) {
			r = "PG-13";
		} else {
			r = "R";
		}
		
		return r;
	}

	public MotionPictureRating getGrade() {
		MotionPictureRating r = null;
		
		if (rating.equalsIgnoreCase("All") || rating.equalsIgnoreCase("A")) {
			r = MotionPictureRating.G;			
		} else if (rating.equalsIgnoreCase("12")) {
			r = MotionPictureRating.PG;
		} else if (rating.equalsIgnoreCase("15")) {
			r = MotionPictureRating.PG_13;
		} else {
			r = MotionPictureRating.R;
		}
		
		return r;
	}
	
	public Boolean isAdult() {
		
		return getGrade() == MotionPictureRating.R;
	}
}
