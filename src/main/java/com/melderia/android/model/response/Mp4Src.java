package com.melderia.android.model.response;

/**
 * One entry of an episode's "mp4Src" list. Category only hands the list on, and nothing reads an
 * entry's fields, so Gson fills none.
 */
public class Mp4Src {
}
