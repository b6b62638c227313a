package com.melderia.android.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melderia.android.UserPreferences;

import java.util.Locale;

/**
 * Base of the activities that keep the action bar and do not swipe back: the twin of
 * SwipeActivity, applying the saved language before the activity builds its views.
 */
public class ActivityBase extends AppCompatActivity {

    // Locales of the stored language indices 0 to 3, as SwipeActivity maps them.
    private static final String[] LANGUAGES = {"kr", "en", "za", "zh"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initLanguage();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initLanguage();
    }

    protected void initLanguage() {
        int language = UserPreferences.getInstance().getLanguage();
        if (language < 0 || language >= LANGUAGES.length) {
            return;
        }
        Locale locale = new Locale(LANGUAGES[language]);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
}
