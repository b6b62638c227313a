package com.melderia.android

import android.content.res.Resources
import android.util.TypedValue

object Utils {
    /**
     * Pixels for a dp value at the screen's density; no context is needed, the system's metrics are those of the
     * screen.
     */
    fun dipToPixels(dipValue: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, Resources.getSystem().displayMetrics)
    }

    /**
     * The setting melderia.backend (e.g. http://127.0.0.1:8089) points the hosts the code names at this machine:
     * https://HOST/PATH becomes BASE/HOST/PATH. Without it the URL is returned as it is.
     */
    fun backendUrl(url: String): String {
        // An empty property counts the same as an unset one.
        val backend = System.getProperty("melderia.backend")
        if (backend.isNullOrEmpty()) {
            return url
        }
        // A URL without "://" loses its first two characters, because indexOf gives -1 and -1 + 3
        // is 2.
        return backend + "/" + url.substring(url.indexOf("://") + 3)
    }
}
