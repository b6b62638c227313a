/*
 * Host activity that adds consent, casting and remote-config setup to the navigation UI. onCreate
 * starts a OneTrust data download, and its completion callback sets up Firebase Remote Config for
 * PlaybackController. While started, the activity handles EventBus consent messages. One opens the
 * preference center, whose result becomes an opt-in or opt-out string for PlaybackController and
 * Preferences. The other sets the data subject id.
 */
package com.melderia.android

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melderia.android.eventbus.MessageEvent
import com.melderia.android.eventbus.MessageType
import com.melderia.android.playback.IABString
import com.melderia.android.playback.PlaybackController
import com.onetrust.otpublisherssdk.DownloadCompleteStatus
import com.onetrust.otpublisherssdk.OTPublishersSDK
import com.reactnative.googlecast.GoogleCastModule
import com.reactnativenavigation.NavigationActivity
import com.reactnativenavigation.utils.UiThread
import org.devio.rn.splashscreen.SplashScreen
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : NavigationActivity(), OTPublishersSDK.OneTrustDataDownloadListener {
    /**
     * Assigned once in onCreate, and used to unregister the download listener and to override the
     * subject id; other methods build separate SDK instances.
     */
    private lateinit var  otPublishersSDK: OTPublishersSDK

    override fun onCreate(savedInstanceState: Bundle?) {
        SplashScreen.show(this)
        super.onCreate(savedInstanceState)
        GoogleCastModule.initializeCast(this)
        initializeOneTrust()
    }

    /**
     * Registered only between onStart and onStop, so messages posted while the activity is stopped
     * are not delivered here.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)

    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Relies on onCreate having assigned otPublishersSDK, and removes this activity as the
     * listener that downloadOneTrustData registered.
     */
    override fun onDestroy() {
        otPublishersSDK.unRegisterOneTrustDataDownloadListener(this)
        super.onDestroy()
    }

    /**
     * Three seconds after any configuration change, the requested orientation is reset to
     * unspecified if the system auto-rotate setting is on (nonzero); with auto-rotate off (0) it
     * is left unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        UiThread.postDelayed( {
            val rotation = Settings.System.getInt(this@MainActivity.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
            if (rotation == 0) {
                return@postDelayed
            }

            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }, 3000)
    }

    /**
     * Only the consent request code is handled; a targeting-group status of 0 maps to OPT_OUT, and
     * any other value maps to OPT_IN, which is then stored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ONE_TRUST_ACTIVITY_REQUEST_CODE) {
            val consentStatus = OTPublishersSDK(this).getConsentStatusForGroupId(getString(R.string.one_trust_category_targeting))
            PlaybackController.iabString = if(consentStatus == 0) IABString.OPT_OUT.value else IABString.OPT_IN.value
            Preferences.setConsentForAdMob(this, PlaybackController.iabString!!)
        }
    }

    /**
     * Runs for every download status, so remote config is set up whether or not the consent data
     * arrived.
     */
    override fun onDownloadComplete(status: DownloadCompleteStatus?) {
        Log.d("CCPA", "onDownloadComplete")
        initRemoteConfig()
    }

    /**
     * On API 24 and below the night bits are cleared first, so uiMode 0x21 (night yes, normal
     * type) becomes 0x01.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            overrideConfiguration.uiMode = overrideConfiguration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv();
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Both calls are asynchronous and not awaited, so PlaybackController gets the instance before
     * fetched values are active and reads defaults until activation.
     */
    private fun initRemoteConfig() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        firebaseRemoteConfig.fetchAndActivate()
        PlaybackController.remoteConfig = firebaseRemoteConfig
    }

    /**
     * Passing this activity as the listener routes the download result to onDownloadComplete.
     */
    private fun initializeOneTrust() {
        otPublishersSDK = OTPublishersSDK(this)
        otPublishersSDK.initializeOneTrustPublishersSDK("https://cdn.cookielaw.org/scripttemplates/otSDKStub.js", "YOUR_ONETRUST_DOMAIN_ID")
        otPublishersSDK.downloadOneTrustData(this)
    }

    /**
     * Delivered on the main thread; the preference center's result comes back through
     * onActivityResult with the shared request code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent) {
        if (messageEvent.messageType == MessageType.OPEN_COOKIE_CONSENT) {
            val intent = OTPublishersSDK(this).loadPreferenceCenter(true)
            startActivityForResult(intent, ONE_TRUST_ACTIVITY_REQUEST_CODE)
        } else if(messageEvent.messageType == MessageType.SET_SUBJECT_ID_COOKIE_CONSENT) {
            Log.d("OneTrust", "subjectId: ${messageEvent.subjectId}")
            otPublishersSDK.overrideDataSubjectIdentifier(messageEvent.subjectId)
        }
    }
}
