/*
 * Stores the ad-consent string in the activity's own private preferences file. commit writes
 * synchronously before returning.
 */
package com.melderia.android

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

object Preferences {
    fun setConsentForAdMob(activity: Activity, consent: String) {
        val sharedPref: SharedPreferences = activity.getPreferences(Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putString("IABUSPrivacy_String", consent)
            commit()
        }
    }
}
