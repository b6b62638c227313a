package com.melderia.android.common;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments.
 */
public class FragmentBase extends Fragment {
}
