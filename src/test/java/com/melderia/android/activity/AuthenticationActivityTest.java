/*
 * Tests the authentication screen end to end: sign-up, sign-in, a mid-flow sign-in that returns,
 * guest skip, forgot password and Facebook login. Each test first launches the app through
 * AppDriver, so the backend is running and the device is registered, and then drops the activities
 * that start opened. The static helpers open AuthenticationActivity with a gologin extra, find a
 * page's view by its fragment type, type and click as a user does, and read the latest alert
 * dialog. AppDriver.settle() follows each click, so network answers arrive before the assertions.
 * MainActivityTest and MyAccountTest share helpers with this class, such as signIn and myAccount.
 */
package com.melderia.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.internal.WebDialog;
import com.google.gson.JsonObject;
import com.melderia.android.AppDriver;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.fragment.authentication.ForgotPasswordFragment;
import com.melderia.android.fragment.authentication.SigninFragment;
import com.melderia.android.fragment.authentication.SignupFragment;
import com.melderia.android.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J16-J20: sign in, sign up, guest, forgot password and Facebook on the authentication pages, against the stand-in
 * backend, after the app's own start has registered the device.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    /**
     * Runs before every test. The launch is what registers the device; the activities it started
     * are then discarded.
     */
    @Before
    public void startApp() {
        AppDriver.launch();
        forgetStartedActivities();
    }

    /** Drops the screens started so far (Splash's main screen), so that a test sees only what its own steps start. */
    static void forgetStartedActivities() {
        // Each getNextStartedActivity call removes one intent from the application's queue, so
        // calling it until it returns null empties the queue; the loop body has nothing else to
        // do.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Opens the authentication screen as the logout chain and the guest's account row do. */
    static AuthenticationActivity open(boolean goLogin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class);
        // 1 opens the pager on the sign-in page and 0 on sign-up. The tests below show that page 0
        // is sign-up, 1 is sign-in and 2 is forgot password.
        intent.putExtra("gologin", goLogin ? 1 : 0);
        // AppDriver.start creates, starts and resumes the activity and then settles, so the
        // pager's pages exist when this returns.
        return (AuthenticationActivity) AppDriver.start(intent);
    }

    static View page(AuthenticationActivity activity, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of the given type. If no such page is
        // attached, the test fails with an error naming the type.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    static int currentPage(AuthenticationActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.auth_pager)).getCurrentItem();
    }

    /** Types the text a key at a time, as a user does, so that the fields' watchers see each step. */
    static void type(View root, int id, String text) {
        EditText field = (EditText) root.findViewById(id);
        // Clearing first lets a field be typed again, e.g. a corrected password. Typing "" appends
        // nothing and leaves the field empty.
        field.setText("");
        for (char key : text.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // The settle lets the request that the click sends come back, and lets any dialog it opens
        // show, before the caller checks.
        AppDriver.settle();
    }

    static AlertDialog dialog() {
        // This is the most recently created alert dialog, which can be one an earlier step left.
        // The isShowing check rejects a dismissed one, which is why tests dismiss each dialog once
        // they have read it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String message(AlertDialog dialog) {
        // String.valueOf turns a missing message into the text "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String newEmail() {
        // Uses System.nanoTime, so repeated sign-ups within a run use fresh addresses and do not
        // collide with an account made earlier.
        return "user" + System.nanoTime() + "@example.com";
    }

    /** Signs up a new user through the sign-up page and returns the screen the app opens next. */
    static Intent signUp(String email, String password) {
        AuthenticationActivity auth = open(false);
        View signup = page(auth, SignupFragment.class);
        type(signup, R.id.auth_emailEditText, email);
        type(signup, R.id.auth_passwordEditText, password);
        click(signup, R.id.auth_signupButton);
        // The sign-up click shows a dialog first. Its positive button continues the sign-up, and
        // the settle waits for the backend's answer.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // This is the intent the sign-up started, or null when it started none, e.g. after a
        // refusal.
        return shadowOf(auth).getNextStartedActivity();
    }

    /** Signs in through the sign-in page; returns the activity so that callers see what it showed or started. */
    static AuthenticationActivity signIn(String email, String password) {
        AuthenticationActivity auth = open(true);
        View signin = page(auth, SigninFragment.class);
        type(signin, R.id.auth_emailEditText, email);
        type(signin, R.id.auth_passwordEditText, password);
        // No outcome is checked here. Callers read the returned activity's started intents or its
        // dialogs.
        click(signin, R.id.auth_loginButton);
        return auth;
    }

    private static void assertOpensMain(Intent next) {
        assertNotNull("nothing started", next);
        // Only the component's class name is compared; extras are not checked.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signInWithEmailAndPassword() {
        AuthenticationActivity auth = open(false);
        // With gologin 0 the pager starts on sign-up, index 0. The login link below moves it to
        // sign-in, index 1.
        assertEquals(0, currentPage(auth));
        click(page(auth, SignupFragment.class), R.id.loginlinkbutton);
        assertEquals(1, currentPage(auth));

        View signin = page(auth, SigninFragment.class);
        type(signin, R.id.auth_emailEditText, "");
        type(signin, R.id.auth_passwordEditText, "");
        click(signin, R.id.auth_loginButton);
        assertEquals(string(R.string.authentication_alert_empty_fields_message), message(dialog()));
        // Dismissed so that the next dialog() call cannot pass on this one if the wrong-password
        // step showed none.
        dialog().dismiss();

        type(signin, R.id.auth_emailEditText, "viewer@example.com");
        type(signin, R.id.auth_passwordEditText, "wrong-password");
        click(signin, R.id.auth_loginButton);
        // A rejected password gives the sign-in error title, a non-empty message from the backend,
        // and no new screen.
        assertEquals(string(R.string.authentication_signin_error), String.valueOf(shadowOf(dialog()).getTitle()));
        assertFalse(message(dialog()).isEmpty());
        assertEquals(null, shadowOf(auth).getNextStartedActivity());
        dialog().dismiss();

        // Only the password is retyped; the email typed above is still in its field.
        type(signin, R.id.auth_passwordEditText, "watch123");
        click(signin, R.id.auth_loginButton);
        assertOpensMain(shadowOf(auth).getNextStartedActivity());
        assertEquals("viewer@example.com", UserPreferences.getInstance().getEmail());
        // A successful sign-in stores the email and a non-empty user guid in UserPreferences.
        assertFalse(UserPreferences.getInstance().getUserGuid2().isEmpty());
        // The password is not written to the app's storage.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREFS", 0).getAll().containsValue("watch123"));
    }

    @Test
    public void signInInTheMiddleGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class);
        // A LOGIN_IN_MID sign-in is opened from within the app. On success it finishes to return
        // to its caller instead of starting MainActivity, which the two assertions below check.
        intent.putExtra("type", "LOGIN_IN_MID");
        intent.putExtra("gologin", 1);
        AuthenticationActivity auth = (AuthenticationActivity) AppDriver.start(intent);
        assertEquals(1, currentPage(auth));
        View signin = page(auth, SigninFragment.class);
        type(signin, R.id.auth_emailEditText, "viewer@example.com");
        type(signin, R.id.auth_passwordEditText, "watch123");
        click(signin, R.id.auth_loginButton);
        assertTrue(auth.isFinishing());
        assertEquals(null, shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void signUpThenSignInWithTheSamePassword() {
        AuthenticationActivity auth = open(false);
        // Pressing sign up with both fields empty gives the same empty-fields alert as sign-in
        // does.
        click(page(auth, SignupFragment.class), R.id.auth_signupButton);
        assertEquals(string(R.string.authentication_alert_empty_fields_message), message(dialog()));

        String email = newEmail();
        assertOpensMain(signUp(email, "secret1"));
        assertEquals(email, UserPreferences.getInstance().getEmail());

        // Registering the same address again is refused with the server's message.
        AuthenticationActivity again = open(false);
        View signup = page(again, SignupFragment.class);
        type(signup, R.id.auth_emailEditText, email);
        type(signup, R.id.auth_passwordEditText, "secret1");
        click(signup, R.id.auth_signupButton);
        // The second sign-up goes through the same confirmation dialog. The backend then refuses
        // it with a message, and no screen is started.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(message(dialog()).isEmpty());
        assertEquals(null, shadowOf(again).getNextStartedActivity());

        // The account made above still signs in with its password.
        assertOpensMain(shadowOf(signIn(email, "secret1")).getNextStartedActivity());
    }

    @Test
    public void skipSignsInAsGuestWhenTheServerAllowsIt() throws Exception {
        AuthenticationActivity auth = open(false);
        View signup = page(auth, SignupFragment.class);
        // With the seed's config the skip button shows, and pressing it signs in as a guest whose
        // email Utils.isGuest recognizes.
        assertEquals(View.VISIBLE, signup.findViewById(R.id.auth_skipButton).getVisibility());
        click(signup, R.id.auth_skipButton);
        assertOpensMain(shadowOf(auth).getNextStartedActivity());
        assertTrue(Utils.isGuest(UserPreferences.getInstance().getEmail()));

        // The start's /device answer says whether guests may skip.
        JsonObject data = AppDriver.seedData();
        // Only config.skip changes; the rest of the seed JSON stays as AppDriver.seedData read it.
        data.getAsJsonObject("config").addProperty("skip", 0);
        AppDriver.server().reset(data.toString());
        try {
            // A fresh launch makes the device call again, so the app picks up the new skip
            // setting.
            AppDriver.launch();
            View hidden = page(open(false), SignupFragment.class);
            // The button is hidden as INVISIBLE, not GONE, so it keeps its place in the layout.
            assertEquals(View.INVISIBLE, hidden.findViewById(R.id.auth_skipButton).getVisibility());
        } finally {
            // In finally, so the backend is back on its seed data even when an assertion above
            // fails.
            AppDriver.server().reset();
        }
    }

    @Test
    public void answersArrivingAfterThePageIsLeftAreDropped() {
        ActivityController<AuthenticationActivity> forgot = Robolectric.buildActivity(AuthenticationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class).putExtra("gologin", 1)).setup();
        click(page(forgot.get(), SigninFragment.class), R.id.auth_forgotPasswordButton);
        View reset = page(forgot.get(), ForgotPasswordFragment.class);
        type(reset, R.id.auth_emailEditText, "viewer@example.com");
        // The reset request is sent by performClick without a settle, and the activity is
        // destroyed before its answer is let through.
        reset.findViewById(R.id.auth_resetlinkButton).performClick();
        forgot.pause().stop().destroy();
        // The test passes when this settle, which delivers the answer to a destroyed activity,
        // throws nothing.
        AppDriver.settle();

        // With the backend unreachable, the guest request started below fails, and that failure
        // also arrives only after its activity is destroyed.
        AppDriver.backendDown();
        ActivityController<AuthenticationActivity> guest = Robolectric.buildActivity(AuthenticationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class)).setup();
        page(guest.get(), SignupFragment.class).findViewById(R.id.auth_skipButton).performClick();
        guest.pause().stop().destroy();
        AppDriver.settle();
        // Points the app back at the running backend for later steps.
        AppDriver.server();
        // The failed guest sign-in must have started no screen from the destroyed activity.
        assertEquals(null, shadowOf(guest.get()).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        AuthenticationActivity auth = open(true);
        click(page(auth, SigninFragment.class), R.id.auth_forgotPasswordButton);
        // The forgot-password link moves the pager from sign-in (1) to forgot password (2).
        assertEquals(2, currentPage(auth));

        View forgot = page(auth, ForgotPasswordFragment.class);
        type(forgot, R.id.auth_emailEditText, "viewer@example.com");
        click(forgot, R.id.auth_resetlinkButton);
        assertEquals(string(R.string.authentication_forgot_password), String.valueOf(shadowOf(dialog()).getTitle()));
        assertFalse(message(dialog()).isEmpty());

        click(forgot, R.id.btngoback);
        // The go-back button on that page returns the pager to sign-in, index 1.
        assertEquals(1, currentPage(auth));
    }

    @Test
    public void facebookButtonSignsInToTheFacebookAccount() {
        AuthenticationActivity auth = open(true);
        click(page(auth, SigninFragment.class), R.id.auth_loginFacebookButton);
        Intent login = shadowOf(auth).getNextStartedActivity();
        // The Facebook button starts the Facebook SDK's login activity for a result. Its intent is
        // taken here and started below by hand.
        assertNotNull("Facebook login not started", login);

        // The SDK's own activity, started for a result from the sign-in page, opens Facebook's login page. The
        // INTERNET permission the manifest asks for is granted, as a device grants it at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Built without setup, so the calling activity can be set before it is created.
        ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class, login);
        // Marks auth as the caller, so the created FacebookActivity acts as one started for a
        // result from the sign-in page.
        shadowOf(facebook.get()).setCallingActivity(auth.getComponentName());
        facebook.setup();
        AppDriver.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog);
        WebView page = findWebView(dialog.getWindow().getDecorView());
        String url = shadowOf(page).getLastLoadedUrl();
        // The login runs in a WebDialog, whose WebView loaded a facebook.com address that asks for
        // the email scope.
        assertTrue(url, url.contains("facebook.com") && url.contains("scope=email"));

        // Facebook's page can't be had: its redirect after a sign-in (a token for user 42) goes on from here.
        String signedRequest = "x." + Base64.encodeToString("{\"user_id\":\"42\"}".getBytes(),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        // Handing the redirect address to the dialog's WebViewClient lets the SDK finish the login
        // with token FBTOKEN as if the page had redirected there.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "fbconnect://success#access_token=FBTOKEN&expires_in=3600&granted_scopes=email&signed_request=" + signedRequest);
        AppDriver.settle();
        assertTrue(facebook.get().isFinishing());
        // Robolectric does not pass a finished activity's result back to its caller, so the result
        // code and intent are handed to auth here.
        shadowOf(auth).receiveResult(login, shadowOf(facebook.get()).getResultCode(), shadowOf(facebook.get()).getResultIntent());
        AppDriver.settle();

        // onFacebookLogin posts the token to /user/authenticate, which signs in to the token's Facebook account.
        assertEquals("FBTOKEN", AccessToken.getCurrentAccessToken().getToken());
        // Once the token is posted to the backend, the sign-in opens MainActivity.
        assertOpensMain(shadowOf(auth).getNextStartedActivity());
        String fbEmail = UserPreferences.getInstance().getEmail();
        // The stored email must be neither a guest's nor empty, and the assertion message shows
        // it.
        assertFalse(fbEmail, Utils.isGuest(fbEmail) || fbEmail.isEmpty());

        // My Account then shows the Facebook icon and the account's email as the user name, and
        // has no change-password row.
        Activity account = MyAccountTest.myAccount();
        assertEquals(View.VISIBLE, account.findViewById(R.id.image_facebook_icon).getVisibility());
        assertEquals(fbEmail, ((TextView) account.findViewById(R.id.text_username)).getText().toString());
        assertFalse(MyAccountTest.rows(account).contains(string(R.string.my_account_change_password)));
    }

    /**
     * Depth-first search in child order; returns the first WebView found, or null when the tree
     * has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
