/*
 * Drives the account menu of a newly signed-up user and the screens its rows open, by tapping
 * through the app, and checks what each screen shows or changes. Before each test, signUp launches
 * the app, registers a new email with the password secret1 and clears the record of started
 * activities, and keeps the email in mEmail for the checks. myAccount starts the menu straight
 * from an intent, and rows reads the visible row texts. openRow taps a row by its text and follows
 * to the screen it opens. Tests then type into fields, click, and settle so that queued work has
 * run before they assert.
 */
package com.melderia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melderia.android.AppDriver;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.common.Information;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.melderia.android.activity.AuthenticationActivityTest.dialog;
import static com.melderia.android.activity.AuthenticationActivityTest.message;
import static com.melderia.android.activity.AuthenticationActivityTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14, J21-J24 and J15: the account screen of a newly signed-up user and the screens it opens, against the stand-in
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    /**
     * Set in signUp before every test; the account screen must show it, and the password test
     * signs in with it again.
     */
    private String mEmail;

    @Before
    public void signUp() {
        AppDriver.launch();
        mEmail = AuthenticationActivityTest.newEmail();
        assertNotNull(AuthenticationActivityTest.signUp(mEmail, "secret1"));
        // Clears what the sign-up started, so that later next-started-activity checks see only
        // what the test itself did.
        AuthenticationActivityTest.forgetStartedActivities();
    }

    /**
     * Opens the account menu by intent on the application context rather than through the home
     * screen. The coupon test calls it a second time so that it gets a screen built after the
     * redeem.
     */
    static MenuMyAccountActivity myAccount() {
        return (MenuMyAccountActivity) AppDriver.start(
                new Intent(RuntimeEnvironment.getApplication(), MenuMyAccountActivity.class));
    }

    /**
     * Builds every adapter view and takes its first text. The null check in the loop condition
     * turns a list with no adapter into an empty result instead of a NullPointerException.
     */
    static List<String> rows(Activity account) {
        ListView list = (ListView) account.findViewById(R.id.list_menu);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row view must hold at least one text, or get(0) throws.
            rows.add(AppDriver.texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return rows;
    }

    /** Taps the menu row with the given text and starts the screen it opens. */
    private static Activity openRow(Activity account, int text) {
        ListView list = (ListView) account.findViewById(R.id.list_menu);
        // Matches on the row's text rather than a fixed position, because free and Plus accounts
        // list different rows.
        int position = rows(account).indexOf(string(text));
        // indexOf gives -1 for a missing text, and the message then lists the rows that are there.
        assertTrue(string(text) + " not in " + rows(account), position >= 0);
        shadowOf(list).performItemClick(position);
        // A null here means the tap started no screen, which fails the test.
        Activity next = AppDriver.follow(account);
        assertNotNull(next);
        return next;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Settling after the click lets the work it queued, such as a request and its dialog,
        // finish before the caller asserts.
        AppDriver.settle();
    }

    @Test
    public void myAccountShowsTheUserAndTheRowsOfAFreeAccount() {
        Activity account = myAccount();
        assertEquals(mEmail, ((TextView) account.findViewById(R.id.text_username)).getText().toString());
        // A free account hides the Plus badge; the coupon test expects the badge to be visible
        // after a redeem.
        assertEquals(View.GONE, account.findViewById(R.id.image_plus_icon).getVisibility());
        List<String> rows = rows(account);
        // Using rows as the message shows the actual rows if the upgrade row is missing.
        assertTrue(rows.toString(), rows.contains(string(R.string.my_account_upgrade_plus)));
        assertTrue(rows.contains(string(R.string.my_account_watch_history)));
        assertTrue(rows.contains(string(R.string.my_account_change_password)));
        assertTrue(rows.contains(string(R.string.my_account_coupon_code)));
    }

    @Test
    public void changedPasswordIsTheOneThatSignsIn() {
        Activity change = openRow(myAccount(), R.string.my_account_change_password);
        // The two fields differ, so the first attempt must give the mismatch dialog.
        type(change, R.id.edit_password, "secret2");
        type(change, R.id.edit_configm, "secret3");
        click(change, R.id.button_change);
        assertEquals(string(R.string.my_account_change_mismatch), message(dialog()));
        // Dismissed so that the next dialog() call reads the dialog from the second attempt.
        dialog().dismiss();

        // The new password contains a space, so the sign-in at the end also shows that the space
        // is kept.
        type(change, R.id.edit_password, "secret 2");
        type(change, R.id.edit_configm, "secret 2");
        click(change, R.id.button_change);
        // Confirming the result dialog is the step that finishes the change screen, as the
        // isFinishing check requires.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(change.isFinishing());

        // A sign-in that starts no next activity counts as refused: the old password must fail and
        // the new one must succeed.
        assertEquals(null, shadowOf(AuthenticationActivityTest.signIn(mEmail, "secret1")).getNextStartedActivity());
        assertNotNull(shadowOf(AuthenticationActivityTest.signIn(mEmail, "secret 2")).getNextStartedActivity());
    }

    @Test
    public void couponMakesTheUserPlusAndABadOneShowsTheServersMessage() {
        Activity coupon = openRow(myAccount(), R.string.my_account_coupon_code);
        // An unknown code; the server's refusal text is kept to compare against the success
        // message.
        type(coupon, R.id.edit_coupon_code, "NO-SUCH-COUPON");
        click(coupon, R.id.button_redeem);
        String refused = message(dialog());
        // Only non-empty is checked, since the wording comes from the server.
        assertFalse(refused.isEmpty());
        dialog().dismiss();

        type(coupon, R.id.edit_coupon_code, "PLUS30");
        click(coupon, R.id.button_redeem);
        // Success is told apart by a message that differs from the refusal, not by a fixed text.
        assertNotEquals(refused, message(dialog()));

        // A new account screen is built so that it reads the account state after the redeem.
        Activity account = myAccount();
        assertEquals(View.VISIBLE, account.findViewById(R.id.image_plus_icon).getVisibility());
        // A Plus account offers neither the coupon row nor the upgrade row.
        assertFalse(rows(account).contains(string(R.string.my_account_coupon_code)));
        assertFalse(rows(account).contains(string(R.string.my_account_upgrade_plus)));
    }

    @Test
    public void watchHistoryListsWhatWasWatchedAndAPosterOpensTheShow() {
        // What the player records while the user watches Seoul Nights episode 3.
        NetworkManager.recordCW(UserPreferences.getInstance().getUserGuid2(), "455", "1013", "600", "2700");
        // Lets the record request finish before the history screen loads the list.
        AppDriver.settle();

        Activity history = openRow(myAccount(), R.string.my_account_watch_history);
        ListView list = (ListView) history.findViewById(R.id.list_watch);
        // The first row holds the one record made above, since the user is newly signed up.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(AppDriver.texts(row).toString(), AppDriver.texts(row).toString().contains("Ep. 3"));
        row.findViewById(R.id.showLeftImageButton).performClick();
        AppDriver.settle();
        Intent show = shadowOf(history).getNextStartedActivity();
        assertEquals(ProgramDetail3Activity.class.getName(), show.getComponent().getClassName());
        // The poster opens the show by its guid, 101, not by the episode id 1013 passed to
        // recordCW.
        assertEquals("101", show.getStringExtra("guid"));
    }

    @Test
    public void plusBenefitsOpensTheOfferInTheBrowser() {
        Activity benefit = openRow(myAccount(), R.string.my_account_upgrade_plus);
        click(benefit, R.id.button_subscribe);
        Intent browser = shadowOf(benefit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the scheme is pinned, so the offer link itself may change without affecting the
        // test.
        assertTrue(browser.getDataString().startsWith("https://"));
    }

    @Test
    public void signOutOpensTheSignInPagesWithANewAnonymousSession() {
        // Read before sign-out, so the new anonymous session can be shown to carry a different
        // token.
        String token = Information.getInstance().getToken();
        Activity account = myAccount();
        click(account, R.id.button_logout);
        Intent auth = shadowOf(account).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), auth.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK drops the signed-in screens from the task, so Back cannot
        // return to them.
        assertTrue((auth.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // After sign-out the stored email is a guest one and no password is kept.
        assertTrue(Utils.isGuest(UserPreferences.getInstance().getEmail()));
        assertNull(UserPreferences.getInstance().getPassword());
        assertNotEquals(token, Information.getInstance().getToken());
    }
}
