package com.melderia.android.model.response;

/**
 * An episode's "ad" object. Category only hands it on, and nothing reads its fields, so Gson fills
 * none.
 */
public class Ad {
}
