/*
 * Base activity that adds swipe-back dismissal, applies the user's chosen app language, and links
 * swipe and key events to the shared video and cast controllers. onCreate sets the language,
 * colours the window and swipe layout, scales swipe sensitivity to the physical screen size, and
 * registers the activity as its own swipe listener. A swipe that carries the page fully off screen
 * pauses local playback. Each onStart checks for a stored user GUID and, if there is none,
 * releases the player and restarts at the splash screen.
 */
package com.melderia.android.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.melderia.android.Defines;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.activity.SplashScreenActivity;

import java.util.Locale;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class SwipeActivity extends SwipeBackActivity implements SwipeBackLayout.SwipeListener {
    private final String TAG = "SwipeActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is applied before super.onCreate so resources read while the activity is
        // created already use the chosen locale.
        initLanguage();
        super.onCreate(savedInstanceState);
        // Status bar colouring is only applied from Lollipop on, where the method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.background_dark));
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen diagonal in inches: each side in pixels over its dpi (int over float, so no
        // truncation), then Pythagoras. For 1080x1920 at 480 dpi this gives 2.25 and 4.0 inches,
        // squares 5.0625 and 16, root about 4.589.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double inches = Math.sqrt(x + y);
        // Rounds to one decimal: 4.589 times 10 is 45.89, rounded to 46, divided by 10 gives 4.6.
        inches = ((double)Math.round(inches*10))/10;
        ODKLog.d(TAG, "Inches: "+inches);
        float strip = 1.25F;
        // Sensitivity falls as the screen grows: 1.25 / 4.6 is about 0.27, while a 2.5-inch screen
        // would get 0.5.
        float sensitive = strip/(float)inches;
        ODKLog.d(TAG, "Sensitive: "+sensitive);

        getSwipeBackLayout().setBackgroundColor(getResources().getColor(R.color.ODK_BGCOLOR));
        getSwipeBackLayout().setScrimColor(Color.parseColor("#80f8f8f8"));
        getSwipeBackLayout().setSensitivity(this, sensitive);
        getSwipeBackLayout().addSwipeListener(this);
        getSupportActionBar().hide();
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // swallow the physical menu key
        if (keyCode == KeyEvent.KEYCODE_MENU) return true;

        CastController castController = CastController.getInstance();
        // Volume keys go to the cast receiver only while a cast session is launched, moving its
        // volume by 0.1 per press; returning true consumes them so the device volume is left
        // unchanged.
        if(castController.IsLaunched()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                castController.SetVolume(-0.1f);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                castController.SetVolume(0.1f);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A missing user GUID sends the app back to the splash screen after releasing the shared
        // player.
        if(UserPreferences.getInstance().getUserGuid()==null) {
            ODKLog.v("ActionBarActivityBase", "!!!!! RESTART APP !!!!!");
            VideoController2.getInstance().releasePlayer();
            Intent intent = new Intent(SwipeActivity.this, SplashScreenActivity.class);
            // NEW_TASK with CLEAR_TASK finishes every activity in the current task, this one
            // included, so back cannot return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The user's language is applied again after the superclass handles the change, keeping
        // the chosen locale in place.
        initLanguage();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate so swipe events stop reaching this activity.
        getSwipeBackLayout().removeSwipeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each known language value builds a fresh Configuration carrying only the locale, makes it
     * the JVM default and pushes it into the base context's resources. Other values leave the
     * locale unchanged, and any exception, including one from reading the preference, is printed
     * and ignored so creation continues.
     */
    protected void initLanguage() {
        try {
            switch(UserPreferences.getInstance().getLanguage()) {
                case Defines.LANGUAGE_KO: {
                    Locale locale = new Locale("kr"); //언어를 kr로 변경
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale; //configuration의 로케일을 변경된 로케일로 설정
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                    break;
                }
                case Defines.LANGUAGE_ENG: {
                    Locale locale = new Locale("en"); //언어를 en로 변경
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale; //configuration의 로케일을 변경된 로케일로 설정
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                    break;
                }
                case Defines.LANGUAGE_CN: {
                    Locale locale = new Locale("za");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale; //configuration의 로케일을 변경된 로케일로 설정
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                    break;
                }
                case Defines.LANGUAGE_TW:
                    Locale locale = new Locale("zh");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale; //configuration의 로케일을 변경된 로케일로 설정
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                    break;
                default:
                    break;

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onScrollStateChange(int state, float scrollPercent) {
        ODKLog.d("Swipe", "onScrollStateChange: " + state + ", " + scrollPercent);
        // A scroll fraction of 1 means the page was swiped fully off; playback pauses with
        // play-when-ready false, so a later setPlayer will not auto-start, and
        // ResetSkippingPreroll is called on the cast controller.
        if(scrollPercent>=1) {
            VideoController2.getInstance().pausePlayer(false);
            CastController.getInstance().ResetSkippingPreroll();
        }
        //SwipeBackLayout.STATE_DRAGGING/SETTLING/IDLE, [0~1]
    }

    @Override
    public void onEdgeTouch(int oritentationEdgeFlag) {
        ODKLog.d("Swipe", "onEdgeTouch: " + oritentationEdgeFlag);
    }

    @Override
    public void onScrollOverThreshold() {
        ODKLog.d("Swipe", "onScrollOverThreshold");
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        super.setSwipeBackEnable(enable);
        ODKLog.d("Swipe", "Set Swipe " + enable);
    }
}
