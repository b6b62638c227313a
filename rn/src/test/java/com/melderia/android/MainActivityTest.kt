/*
 * Drives MainActivity through ReactNativeSide and checks what reaches PlaybackController's static
 * state: the Remote Config values, and the US privacy string built from the consent choice. Each
 * test starts a fresh activity and module. iabString is reset first because it is static and would
 * otherwise carry over from an earlier test. The consent tests open the preference centre through
 * the module, play its result back into MainActivity, and read both the static field and the
 * activity's preferences.
 */
package com.melderia.android

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.provider.Settings
import android.view.View
import com.melderia.android.playback.PlaybackController
import com.onetrust.otpublisherssdk.OTPreferenceCenterActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** MainActivity's jobs: the consent download and preference centre, Remote Config, the orientation release. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val rn = ReactNativeSide()

    @Before
    fun setUp() {
        PlaybackController.iabString = null
        rn.start()
    }

    @After
    fun tearDown() {
        rn.stop()
    }

    @Test
    fun remoteConfigDefaultsReachTheControllerOnceConsentDataIsDownloaded() {
        // The values checked are the ones in place once the activity has started; !! fails the
        // test if the config was never set.
        val remoteConfig = PlaybackController.remoteConfig!!
        assertEquals("melderia", remoteConfig.getString(PlaybackController.ACCOUNT_ID))
        assertEquals("standin-policy-key", remoteConfig.getString(PlaybackController.POLICY_KEY))
        assertEquals("https://ads.example/tag?correlator=[timestamp]&vid=[vid]&cust_params=[custparam]",
            remoteConfig.getString(PlaybackController.AD_TAG))
    }

    @Test
    fun consentChosenInThePreferenceCentreIsStoredAndReadBackIntoIabString() {
        rn.module.openCookieConsent()
        rn.settle()
        // The preference centre is started for a result, and the recorded request carries the
        // intent that receiveResult must echo back.
        val request = shadowOf(rn.activity).nextStartedActivityForResult
        assertEquals(OTPreferenceCenterActivity::class.java.name, request.intent.component!!.className)

        val centre = Robolectric.buildActivity(OTPreferenceCenterActivity::class.java, request.intent).setup().get()
        val reject = ArrayList<View>()
        // The button is found by its visible text and must be the only match, since single()
        // throws otherwise.
        centre.window.decorView.findViewsWithText(reject, "Reject all", View.FIND_VIEWS_WITH_TEXT)
        reject.single().performClick()
        // Returns the centre's own result code to MainActivity, which stores the resulting string
        // under IABUSPrivacy_String.
        shadowOf(rn.activity).receiveResult(request.intent, shadowOf(centre).resultCode, null)

        assertEquals("1YYN", PlaybackController.iabString)
        assertEquals("1YYN", rn.activity.getPreferences(Context.MODE_PRIVATE).getString("IABUSPrivacy_String", null))

        // The subject id passed through the module is expected under subjectId in a separate
        // preferences file.
        rn.module.overrideSubjectIdCookieConsent("viewer@example.com")
        rn.settle()
        assertEquals("viewer@example.com", rn.activity.getSharedPreferences("OTStandIn", Context.MODE_PRIVATE).getString("subjectId", null))
    }

    @Test
    fun consentNotChosenCountsAsOptIn() {
        rn.module.openCookieConsent()
        rn.settle()
        val request = shadowOf(rn.activity).nextStartedActivityForResult
        // A cancelled result, as when the centre is left without a choice, gives a different
        // string from the one produced by rejecting all.
        shadowOf(rn.activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)

        assertEquals("1YNN", PlaybackController.iabString)
    }

    @Test
    fun orientationIsReleasedAfterAConfigurationChangeOnlyWithAutoRotateOn() {
        // Before ACCELEROMETER_ROTATION is set to 1, the requested landscape must survive the
        // configuration change; afterwards it must be released to UNSPECIFIED. Each settle gives
        // 4000 ms of looper time for any delayed release to run.
        rn.activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        rn.activity.onConfigurationChanged(Configuration(rn.activity.resources.configuration))
        rn.settle(4000)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, rn.activity.requestedOrientation)

        Settings.System.putInt(rn.activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
        rn.activity.onConfigurationChanged(Configuration(rn.activity.resources.configuration))
        rn.settle(4000)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, rn.activity.requestedOrientation)
    }
}
