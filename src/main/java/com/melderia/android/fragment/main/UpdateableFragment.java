package com.melderia.android.fragment.main;

/**
 * A listing fragment that can refresh what it shows.
 */
public interface UpdateableFragment {
    /**
     * Asks the fragment to refresh what it shows. Each implementer decides how.
     */
    void update();
}
