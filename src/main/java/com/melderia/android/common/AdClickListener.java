/*
 * Single callback, onAdClicked, with no arguments and no return value.
 */
package com.melderia.android.common;

public interface AdClickListener {
    public void onAdClicked();
}
