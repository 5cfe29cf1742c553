/*
 * Drives the account flows end to end through Robolectric activities and the server the API points
 * at. Each test starts from the launcher with a country chosen. It moves from screen to screen by
 * clicking views, then takes the intent each screen started and opens the next screen from it. It
 * checks dialogs, preferences and views along the way. Server-side effects are read back over
 * HTTP, such as the mail log, so an activation link or a mailed password is used the way a user
 * would use it. Preferences are shared state: login stores the user name and cookies, and logout
 * clears them, and later steps depend on both.
 */
package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.AlertsActivity_;
import com.norsabex.pricena.activities.FavoritesActivity_;
import com.norsabex.pricena.activities.HistoryActivity_;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.MyScansActivity_;
import com.norsabex.pricena.activities.ReviewsActivity_;
import com.norsabex.pricena.activities.WebViewActivity_;
import com.norsabex.pricena.activities.profile.ChangePasswordActivity_;
import com.norsabex.pricena.activities.profile.EditProfileActivity_;
import com.norsabex.pricena.activities.profile.LoginActivity_;
import com.norsabex.pricena.activities.profile.LoginSignUpActivity_;
import com.norsabex.pricena.activities.profile.MyProfileActivity_;
import com.norsabex.pricena.activities.profile.ResetPasswordActivity_;
import com.norsabex.pricena.activities.profile.SignUpActivity_;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;

/** Log in, sign up, social sign-in, forgotten password, profile, edit, change password, log out. */
public class AccountTest extends JobSteps {

    /**
     * This is one long scenario because each step needs what the step before it left behind: the
     * new address, the current password and the stored session.
     */
    @Test
    public void signUpThenProfileActivationEditPasswordLogOutAndForgottenPassword() throws Exception {
        ActivityController<MainActivity_> home = startLauncherAndChoose("ae");
        // While logged out, this drawer item leads to the login/sign-up choice.
        drawer(home.get(), R.id.home);
        LoginSignUpActivity_ choice = open(LoginSignUpActivity_.class, next(home.get(), LoginSignUpActivity_.class));
        choice.findViewById(R.id.sign_up).performClick();
        SignUpActivity_ signUp = open(SignUpActivity_.class, next(choice, SignUpActivity_.class));

        // The privacy link opens the in-app web screen on a bundled asset; the asset is also
        // opened directly and must have a non-zero first byte.
        signUp.findViewById(R.id.privacyPolicy).performClick();
        Intent policy = next(signUp, WebViewActivity_.class);
        WebViewActivity_ page = open(WebViewActivity_.class, policy);
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(signUp.getString(R.string.privacy_policy), page.getTitle().toString());
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("privacy.html")) {
            assertTrue(in.read() > 0);
        }

        // The nanoTime suffix gives each run a fresh address, so sign-up never meets an account an
        // earlier run left on the server.
        String email = "new" + System.nanoTime() + "@example.com";
        type(signUp, R.id.name, "Nadia");
        type(signUp, R.id.email, email);
        type(signUp, R.id.password, "secret1");
        type(signUp, R.id.repeatPassword, "secret1");
        signUp.findViewById(R.id.signUp).performClick();
        MaterialDialog created = waitForDialog("the sign-up message");
        assertTrue(text(created).contains(email));
        created.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the dialog starts two screens, the profile and a home restart; both intents
        // are taken here in this order and kept for later steps.
        Intent profileIntent = next(signUp, MyProfileActivity_.class);
        Intent restart = next(signUp, MainActivity_.class);
        // The restart clears the task, so the new home screen is built in the logged-in state.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("Nadia", prefs().userName().get());

        // the profile: not active until the e-mailed link is opened
        MyProfileActivity_ profile = open(MyProfileActivity_.class, profileIntent);
        // The profile loads from the server, so the test polls until the name arrives before it
        // reads the other fields.
        waitFor("the profile", () -> "Nadia".equals(textOf(profile, R.id.name)));
        assertEquals(email, textOf(profile, R.id.email));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.notActiveLayout).getVisibility());
        profile.findViewById(R.id.resend).performClick();
        assertTrue(text(waitForDialog("the resend message")).contains(email));
        // The activation path is cut from the mailed link by dropping everything up to /activate/
        // (…/activate/abc becomes activate/abc), then requested directly, as a user opening the
        // mail would do.
        fetchText("activate/" + lastMail(email).get("link").getAsString().replaceAll(".*/activate/", ""));

        // edit the name, then change the password from the edit screen
        profile.findViewById(R.id.editProfile).performClick();
        Intent editIntent = next(profile, EditProfileActivity_.class);
        // This screen gets its own controller instead of open so that its lifecycle can be driven
        // by hand below.
        ActivityController<EditProfileActivity_> editing = Robolectric.buildActivity(EditProfileActivity_.class, editIntent).setup();
        EditProfileActivity_ edit = editing.get();
        assertEquals(email, textOf(edit, R.id.email));
        type(edit, R.id.name, "Nadia K");
        // the typed name outlives a visit to the password screen
        edit.findViewById(R.id.changePassword).performClick();
        next(edit, ChangePasswordActivity_.class);
        // Only lifecycle callbacks run here and the instance is kept, so a lost name would have to
        // come from the screen's own restart or resume code.
        editing.pause().stop().restart().resume();
        assertEquals("Nadia K", textOf(edit, R.id.name));
        edit.findViewById(R.id.save).performClick();
        MaterialDialog updated = waitForDialog("the update message");
        assertEquals("Your profile has been updated.", text(updated));
        updated.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the update dialog closes the edit screen and stores the new name locally.
        assertTrue(edit.isFinishing());
        assertEquals("Nadia K", prefs().userName().get());
        // The edit screen's result intent is handed to the profile with receiveResult, and the
        // profile then shows the new name without another load.
        shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Nadia K", textOf(profile, R.id.name));

        edit.findViewById(R.id.changePassword).performClick();
        ChangePasswordActivity_ change = open(ChangePasswordActivity_.class, next(edit, ChangePasswordActivity_.class));
        // The server refuses a wrong current password and the screen stays open; the retry below
        // uses secret1, the password set at sign-up.
        type(change, R.id.oldPassword, "wrong1");
        type(change, R.id.newPassword, "secret2");
        type(change, R.id.repeatPassword, "secret2");
        change.findViewById(R.id.save).performClick();
        MaterialDialog refused = waitForDialog("the wrong-password message");
        assertEquals("The current password is incorrect.", text(refused));
        // The refusal is dismissed so the retry types into the same change-password screen.
        refused.dismiss();
        type(change, R.id.oldPassword, "secret1");
        type(change, R.id.newPassword, "secret2");
        type(change, R.id.repeatPassword, "secret2");
        change.findViewById(R.id.save).performClick();
        MaterialDialog changed = waitForDialog("the password message");
        assertEquals("Your password has been changed.", text(changed));
        changed.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(change.isFinishing());

        // a reopened profile reads the server again: active now
        MyProfileActivity_ again = open(MyProfileActivity_.class, new Intent(home.get(), MyProfileActivity_.class));
        // Name and banner visibility are polled together, so neither one is checked before the
        // fresh load ends.
        waitFor("the active profile", () -> "Nadia K".equals(textOf(again, R.id.name))
                && again.findViewById(R.id.notActiveLayout).getVisibility() == View.GONE);

        // log out from the drawer of the restarted home screen
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, restart).setup().get();
        // The home screen is built from the restart intent saved after sign-up, so its drawer
        // offers logout.
        drawer(main, R.id.logout);
        waitFor("the logout", () -> prefs().userName().get().isEmpty());
        // Logout empties both cookies and swaps the drawer back: the login entry returns and the
        // logout entry is gone.
        assertEquals("", prefs().sessionCookie().get());
        assertEquals("", prefs().idCookie().get());
        assertNotNull(navigation(main).getMenu().findItem(R.id.home));
        assertEquals(null, navigation(main).getMenu().findItem(R.id.logout));

        // forgotten password: the mailed password logs in
        drawer(main, R.id.home);
        // The same drawer item as at the start now leads to the login choice again, which proves
        // the logged-out state.
        LoginSignUpActivity_ choice2 = open(LoginSignUpActivity_.class, next(main, LoginSignUpActivity_.class));
        choice2.findViewById(R.id.log_in).performClick();
        LoginActivity_ login = open(LoginActivity_.class, next(choice2, LoginActivity_.class));
        login.findViewById(R.id.forgotPassword).performClick();
        // The reset screen opens from the login screen, and that login screen is used again below
        // once the mail arrives.
        ResetPasswordActivity_ reset = open(ResetPasswordActivity_.class, next(login, ResetPasswordActivity_.class));
        type(reset, R.id.email, email);
        reset.findViewById(R.id.resetPassword).performClick();
        assertTrue(text(waitForDialog("the reset message")).contains(email));
        // The new password is taken as the last word of the mail body: the regex removes
        // everything through the final space, so a body "Your new password is abc123" gives
        // abc123.
        String mailed = lastMail(email).get("body").getAsString().replaceAll(".* ", "");
        // The address and mailed password are typed into the login screen that opened the reset
        // screen.
        type(login, R.id.email, email);
        type(login, R.id.password, mailed);
        login.findViewById(R.id.logIn).performClick();
        // A successful login finishes the screen, and the user name comes back from the server as
        // last saved, the edited name.
        waitFor("the login", login::isFinishing);
        assertEquals("Nadia K", prefs().userName().get());
    }

    /**
     * Each provider is driven only as far as the app's own handling of its result. Google fails
     * inside the library's hub screen, Facebook's screen returns cancelled, and a preset Twitter
     * session has no e-mail, so the app asks for one.
     */
    @Test
    public void socialSignInGoogleUnavailableFacebookCancelledTwitterAsksForTheEmail() {
        ActivityController<MainActivity_> home = startLauncherAndChoose("ae");
        // The scan drawer item is the route into the login choice here, and it decides which
        // screen opens after the social login.
        drawer(home.get(), R.id.scan);
        LoginSignUpActivity_ choice = open(LoginSignUpActivity_.class, next(home.get(), LoginSignUpActivity_.class));

        // Google: this device has no Play services, so the library's sign-in screen reports failure
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choice.findViewById(R.id.login_gplus).performClick();
        Intent google = next(choice, SignInHubActivity.class);
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, google).setup().get();
        assertTrue(hub.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // The hub's own result code and data are passed back to the choice screen, which must stay
        // open after the failed sign-in.
        shadowOf(choice).receiveResult(google, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        settle();
        assertFalse(choice.isFinishing());

        // Facebook: its login screen is left without signing in
        choice.findViewById(R.id.login_facebook).performClick();
        Intent facebook = next(choice, FacebookActivity.class);
        // A cancelled result with no data is the Facebook screen left without a login; the choice
        // screen stays and no user name is stored.
        shadowOf(choice).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        settle();
        assertFalse(choice.isFinishing());
        assertEquals("", prefs().userName().get());

        // Twitter discloses no e-mail: the app asks for one, then signs in and opens My scans
        String email = "tw" + System.nanoTime() + "@example.com";
        // The session the sign-in click receives is preset, with user name tweeter and no e-mail.
        TwitterAuthClient.setSignInSession(new TwitterSession(new TwitterAuthToken("token", "secret"), 4242L, "tweeter"));
        choice.findViewById(R.id.login_twitter).performClick();
        MaterialDialog prompt = waitForDialog("the e-mail prompt");
        assertEquals(choice.getString(R.string.please_provide_your_email), text(prompt));
        assertFalse("no address yet: OK is off", prompt.getActionButton(DialogAction.POSITIVE).isEnabled());
        // Setting the input text turns OK on at once, so the button follows what is typed.
        prompt.getInputEditText().setText(email);
        assertTrue(prompt.getActionButton(DialogAction.POSITIVE).isEnabled());
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        // The social login closes the choice screen. The typed address is stored as the
        // notification e-mail, and the scan item's start code opens My scans.
        waitFor("the social login", choice::isFinishing);
        assertEquals("tweeter", prefs().userName().get());
        assertEquals(email, prefs().notificationEmail().get());
        next(choice, MyScansActivity_.class);
    }

    /**
     * Each drawer item carries a start code through the login, and after logging in the matching
     * screen opens. The home item has none, so the home screen shows the login confirmation
     * instead. Every round ends with the confirmation flag false.
     */
    @Test
    public void logInOpensTheScreenItsStartCodeNames() {
        ActivityController<MainActivity_> home = startLauncherAndChoose("ae");
        // The arrays are parallel: items[i] leads to targets[i], and null marks the item with no
        // destination.
        int[] items = {R.id.history, R.id.fav, R.id.alerts, R.id.reviews, R.id.scan, R.id.home};
        Class<?>[] targets = {HistoryActivity_.class, FavoritesActivity_.class, AlertsActivity_.class,
                ReviewsActivity_.class, MyScansActivity_.class, null};
        for (int i = 0; i < items.length; i++) {
            drawer(home.get(), items[i]);
            LoginActivity_ login = logInAsDemo(next(home.get(), LoginSignUpActivity_.class));
            if (targets[i] != null) {
                next(login, targets[i]);
                assertFalse(prefs().showLoginConfirmation().get());
                // Home is paused and resumed as if the user came back to it, before its drawer is
                // used again.
                home.pause().resume();
                // Logging out restores the logged-out state, so the next item again leads to the
                // login choice.
                drawer(home.get(), R.id.logout);
                waitFor("the logout", () -> prefs().userName().get().isEmpty());
            } else {
                // no start code: nothing opens, the home screen confirms the login
                assertEquals(null, nextStartedActivity(login));
                // On resume home shows the confirmation text, and the flag is false afterwards.
                home.pause().resume();
                assertEquals(home.get().getString(R.string.you_logged_in_successfully), textOf(home.get(), R.id.alertText));
                assertFalse(prefs().showLoginConfirmation().get());
            }
        }
    }

    /**
     * Local checks run before any request. Bad addresses show the inline e-mail error and an empty
     * password shows the incorrect-password hint. Only a well-formed pair reaches the server, and
     * its refusal arrives in a dialog.
     */
    @Test
    public void wrongPasswordAndInvalidEmailsAreShown() {
        ActivityController<MainActivity_> home = startLauncherAndChoose("ae");
        drawer(home.get(), R.id.home);
        LoginSignUpActivity_ choice = open(LoginSignUpActivity_.class, next(home.get(), LoginSignUpActivity_.class));
        choice.findViewById(R.id.log_in).performClick();
        LoginActivity_ login = open(LoginActivity_.class, next(choice, LoginActivity_.class));
        View emailError = login.findViewById(R.id.emailError);

        // The three inputs are empty, a domain with no dot, and text with no @; the assert message
        // names the input that failed.
        for (String wrong : new String[]{"", "demo@example", "demo example.com"}) {
            type(login, R.id.email, wrong);
            type(login, R.id.password, "demo1234");
            login.findViewById(R.id.logIn).performClick();
            assertEquals(wrong, View.VISIBLE, emailError.getVisibility());
        }
        type(login, R.id.email, "demo@example.com");
        type(login, R.id.password, "");
        login.findViewById(R.id.logIn).performClick();
        assertEquals(View.GONE, emailError.getVisibility());
        // With a valid address the e-mail error is hidden again, and the empty password is
        // reported through the showPassword view's text.
        assertEquals(login.getString(R.string.incorrect_password), textOf(login, R.id.showPassword));

        type(login, R.id.password, "wrong-password");
        login.findViewById(R.id.logIn).performClick();
        assertEquals("Incorrect e-mail or password.", text(waitForDialog("the server's message")));
        // After the server refuses, the screen stays open and no user is stored.
        assertFalse(login.isFinishing());
        assertEquals("", prefs().userName().get());

        // sign-up and forgotten password check the e-mail the same way
        login.findViewById(R.id.signUp).performClick();
        SignUpActivity_ signUp = open(SignUpActivity_.class, next(login, SignUpActivity_.class));
        type(signUp, R.id.name, "Someone");
        type(signUp, R.id.email, "someone@");
        type(signUp, R.id.password, "secret1");
        type(signUp, R.id.repeatPassword, "secret1");
        signUp.findViewById(R.id.signUp).performClick();
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.emailError).getVisibility());
        // Nothing is started when the address is rejected, so sign-up stays on its screen.
        assertEquals(null, nextStartedActivity(signUp));

        login.findViewById(R.id.forgotPassword).performClick();
        ResetPasswordActivity_ reset = open(ResetPasswordActivity_.class, next(login, ResetPasswordActivity_.class));
        type(reset, R.id.email, "nobody");
        reset.findViewById(R.id.resetPassword).performClick();
        // The reset screen reports a bad address in a dialog, not inline. A fresh well-formed
        // address passes that check, and the server answers that no account exists.
        assertEquals(reset.getString(R.string.please_enter_valid_email), text(waitForDialog("the e-mail check")));
        type(reset, R.id.email, "nobody" + System.nanoTime() + "@example.com");
        reset.findViewById(R.id.resetPassword).performClick();
        // latestDialog is read inside the poll, so the check follows the newest dialog until one
        // starts with No account.
        waitFor("the server's answer", () -> text((MaterialDialog) latestDialog()).startsWith("No account"));
    }

    /**
     * The preferences are filled by hand with a session the server rejects. The profile's load
     * must then log the user out, clear both cookies and leave the name empty.
     */
    @Test
    public void anUnauthorizedAnswerLogsOut() {
        ActivityController<MainActivity_> home = startLauncherAndChoose("ae");
        // signed in on this device, but the server no longer knows the session
        prefs().userName().put("Demo User");
        prefs().sessionCookie().put("expired");
        prefs().idCookie().put("1");
        // Pause and resume let home take up the hand-written login state, so the drawer item leads
        // straight to the profile instead of the login choice.
        home.pause().resume();
        drawer(home.get(), R.id.home);
        MyProfileActivity_ profile = open(MyProfileActivity_.class, next(home.get(), MyProfileActivity_.class));
        waitFor("the logout", () -> prefs().userName().get().isEmpty());
        assertEquals("", prefs().sessionCookie().get());
        assertEquals("", prefs().idCookie().get());
        assertEquals("", textOf(profile, R.id.name));
    }

    /** The last e-mail the server "sent" to an address (activation link, new password). */
    private static JsonObject lastMail(String to) throws Exception {
        // Reads the server's whole mail log as a JSON array. It keeps the last entry whose to
        // field matches case-insensitively, so a later mail to the same address, such as a resend
        // or reset, wins over earlier ones. If nothing matches, the assert fails the test.
        JsonObject last = null;
        for (JsonElement m : JsonParser.parseString(fetchText("_mail")).getAsJsonArray()) {
            if (m.getAsJsonObject().get("to").getAsString().equalsIgnoreCase(to)) {
                last = m.getAsJsonObject();
            }
        }
        assertNotNull("no mail to " + to, last);
        return last;
    }
}
