/*
 * Lets a user log in or sign up: email login and sign-up open other activities, while Google,
 * Facebook and Twitter sign-in run here. Each social path first clears the identity fields, fills
 * provider, userId, username and email, then calls afterSocialLogin to post them to the server. On
 * status 200 the profile is fetched, its name and email are stored in preferences, and the
 * activity finishes, possibly opening the screen chosen by startActivityCode. If the server
 * reports "Empty email", a dialog that cannot be cancelled asks for an address and the same
 * identity is posted again. onActivityResult hands every result to the Google branch, the Twitter
 * helper and the Facebook callback manager.
 */
package com.norsabex.pricena.activities.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.AlertsActivity_;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.activities.FavoritesActivity_;
import com.norsabex.pricena.activities.HistoryActivity_;
import com.norsabex.pricena.activities.MyScansActivity_;
import com.norsabex.pricena.activities.ReviewsActivity_;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.ProfileResponse;
import com.norsabex.pricena.api.entities.SocialLoginResponse;
import com.norsabex.pricena.twitterlogin.TwitterAuthHelper;
import com.norsabex.pricena.twitterlogin.TwitterCallback;
import com.twitter.sdk.android.core.Twitter;

import java.io.IOException;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EActivity(R.layout.activity_log_in_sign_up)
@SuppressLint("Registered")
public class LoginSignUpActivity extends BaseActivity implements TwitterCallback, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Values for the startActivityCode extra, checked after the profile loads. CLOSE_ACTIVITY
     * finishes and sets the login confirmation flag. 1 to 5 finish and open the matching screen,
     * e.g. 3 opens AlertsActivity_. START_NO_ACTIVITY, or any other value, only finishes.
     */
    public static final int START_NO_ACTIVITY = -1;
    public static final int CLOSE_ACTIVITY = 0;
    public static final int HISTORY_ACTIVITY = 1;
    public static final int FAVORITES_ACTIVITY = 2;
    public static final int ALERTS_ACTIVITY = 3;
    public static final int REVIEWS_ACTIVITY = 4;
    public static final int MYSCANS_ACTIVITY = 5;

    /**
     * Request code for the Google sign-in intent, matched in onActivityResult.
     */
    private static final int GOOGLE_SIGN_IN = 100;

    /**
     * Read from the launching intent and forwarded to LoginActivity_ so the email login gets the
     * same code.
     */
    @Extra
    int startActivityCode;

    private CallbackManager callbackManager;

    private TwitterAuthHelper mTwitter;

    GoogleApiClient mGoogleApiClient;

    /**
     * Saved across recreation with the other identity fields, so a re-shown email dialog can post
     * the same provider data again.
     */
    @InstanceState
    String email;

    /**
     * Set to true when the email dialog is shown and to false once an address is accepted;
     * onResume re-shows the dialog while it is true.
     */
    @InstanceState
    boolean emailDialogShowing;

    @InstanceState
    String provider;

    @InstanceState
    String userId;

    @InstanceState
    String username;

    /**
     * Address typed into the email dialog, sent next to the provider's email, which may be null.
     */
    @InstanceState
    String userInputEmail;

    @ViewById
    Toolbar toolbar;

    @AfterViews
    void init() {
        // Facebook results reach the registered callback only through this manager, in
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onStart() {
        super.onStart();
        String userName = getPreferences().userName().get();
        // A stored user name means a login has already finished, e.g. after getProfileCallback
        // saved it, so the screen closes at once.
        if (!userName.isEmpty()) {
            finish();
        } else {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // Tints the toolbar's back arrow green when the toolbar has one.
            Drawable backArrow = toolbar.getNavigationIcon();
            if (backArrow != null) {
                backArrow.setColorFilter(ContextCompat.getColor(this, R.color.green_6ebd44), PorterDuff.Mode.SRC_ATOP);
            }
            toolbar.setNavigationOnClickListener(view -> {
                finish();
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen path built from the stored country code and app locale.
        logStringToGA(getPreferences().countryCode().get() + "/" + getPreferences().appLocale().get() + "/logIn_signUp");
        if (emailDialogShowing) {
            showEmailInputDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disconnects the Google client when the activity pauses and clears it, so
        // buildGoogleApiClient creates a new one for the next sign-in.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage(this);
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }


    @Click(R.id.log_in)
    void openLogin() {
        // The request code 1 is not checked in onActivityResult; its result still goes to the
        // Twitter and Facebook handlers.
        LoginActivity_.intent(this).startActivityCode(startActivityCode).startForResult(1);
    }

    @Click(R.id.sign_up)
    void createAccount() {
        SignUpActivity_.intent(this).start();
    }

    @Click(R.id.login_gplus)
    void loginGPlus() {
        // Clears the previous attempt's identity so values from another provider are not posted
        // with this one.
        resetFields();
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail();
        builder.requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com");
        GoogleSignInOptions gso = builder.build();
        // Reuses mGoogleApiClient if one already exists, so a client must be nulled on disconnect
        // to be rebuilt with these options.
        buildGoogleApiClient(gso);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    private void buildGoogleApiClient(@NonNull GoogleSignInOptions signInOptions) {
        if (mGoogleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.enableAutoManage(this, this);
            builder.addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions);
            builder.enableAutoManage(this, 0, this);
            mGoogleApiClient = builder.build();
        }
    }

    @Click(R.id.login_facebook)
    void loginFacebook() {
        resetFields();
        // Clears any current Facebook session so each tap starts a new login instead of reusing
        // the previous account.
        LoginManager.getInstance().logOut();
        final LoginManager facebookLoginManager = LoginManager.getInstance();
        // The callback is registered again on every tap; its result arrives through
        // callbackManager.onActivityResult.
        facebookLoginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult result) {
                        AccessToken accessToken = result.getAccessToken();
                        Bundle parameters = new Bundle();
                        // Asks the Graph API for only the id, name and email fields.
                        parameters.putString("fields", "id,name,email");
                        GraphRequest request = GraphRequest.newMeRequest(
                                accessToken,
                                (object, response) -> {
                                    // If the Graph request returns no object, nothing is posted
                                    // and the user stays on this screen.
                                    if (object != null) {
                                        provider = "Facebook";
                                        userId = object.optString("id");
                                        username = object.optString("name");
                                        email = object.optString("email");
                                        // An empty email becomes null, so the server gets no
                                        // provider email and can ask for one with "Empty email".
                                        if(TextUtils.isEmpty(email)) {
                                            email = null;
                                        }
                                        afterSocialLogin();
                                    }
                                });
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    // Cancel and error do nothing; the user stays here and can pick another
                    // option.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                });
        facebookLoginManager.logInWithReadPermissions(this, Arrays.asList("email"));
    }

    @Click(R.id.login_twitter)
    void loginTwitter() {
        // The Twitter SDK is initialised before the helper is made; the helper reports back
        // through onLoginSuccess or onError.
        Twitter.initialize(this);
        resetFields();
        mTwitter = new TwitterAuthHelper(this, this);
        mTwitter.login(this);
    }

    private void resetFields() {
        provider = null;
        userId = null;
        username = null;
        email = null;
        userInputEmail = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GOOGLE_SIGN_IN) {
            final GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // GoogleAuthUtil.getToken blocks, so it runs off the main thread; the token is
                // null if it throws.
                new AsyncTask<Void, Void, String>()
                {
                    @Override
                    protected String doInBackground(Void... params)
                    {
                        String token = null;
                        try {
                            token = GoogleAuthUtil.getToken(LoginSignUpActivity.this, result.getSignInAccount().getEmail(), "oauth2:profile email");
                        } catch (IOException|GoogleAuthException e) {
                            e.printStackTrace();
                        }
                        return token;
                    }

                    @Override
                    protected void onPostExecute(String token)
                    {
                        // Posts the Google identity, then signs out of Google if the client is
                        // still connected and disconnects the client.
                        GoogleSignInAccount acct = result.getSignInAccount();
                        onGoogleAuthSignIn(token, acct.getId(), acct.getDisplayName(), acct.getEmail());
                        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                                    status -> onGoogleAuthSignOut());
                        }
                        disconnectGoogleClient();
                    }

                }.execute();
            } else {
                // On failure only the status message goes to a handler; the client is disconnected
                // so the next tap builds a new one.
                onGoogleAuthSignInFailed(result.getStatus().getStatusMessage());
                disconnectGoogleClient();
            }
        }
        // Neither branch returns early: each result, including a Google one, is also passed to the
        // Twitter helper and the Facebook manager.
        if (mTwitter != null) {
            mTwitter.onActivityResult(requestCode, resultCode, data);
        }
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does what onPause does; a client that was built but never connected is kept and reused by
     * buildGoogleApiClient.
     */
    final void disconnectGoogleClient() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage(this);
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    final void onGoogleAuthSignOut() {
    }

    private void onGoogleAuthSignInFailed(String errorMsg) {
    }

    /**
     * Records a Google account the same way the other providers do before posting it.
     */
    final void onGoogleAuthSignIn(String authToken, String id, String name, String email) {
        provider = "Google";
        userId = id;
        username = name;
        this.email = email;
        afterSocialLogin();
    }

    /**
     * Posts provider, id, name, provider email and typed email with device id, encrypted timestamp
     * and token; the reply goes to afterSocialLoginCallback.
     */
    final void afterSocialLogin() {
        apiCall = getApi().afterSocialLogin(provider, userId, username, email, userInputEmail, getDeviceId_2(), getEncryptedTimestamp(), getToken());
        startApiCall(afterSocialLoginCallback);
    }

    private final Callback<String> afterSocialLoginCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The body is parsed with Gson; status 200 leads to the profile request, any other
            // status shows the server message, and an empty message shows nothing.
            if (response.isSuccessful()) {
                SocialLoginResponse socialLoginResponse = new Gson().fromJson(response.body(), SocialLoginResponse.class);
                if (socialLoginResponse.status == 200) {
                    apiCall = getApi().getProfile(getEncryptedTimestamp(), getToken());
                    startApiCall(getProfileCallback);
                } else if (!TextUtils.isEmpty(socialLoginResponse.msg)) {
                    // The provider gave no email, so ask the user for one
                    if(socialLoginResponse.msg.equals("Empty email")) {
                        // After the user types an address, the dialog's handler posts the same
                        // identity again with userInputEmail filled in.
                        showEmailInputDialog();
                    } else {
                        showInfoDialog(socialLoginResponse.msg);
                    }
                }
            } else {
                // A non-success HTTP code is passed with this callback to the shared error
                // handler.
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };
    private final Callback<String> getProfileCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Saving the profile name makes onStart close this screen on later starts. E.g. code 1
            // finishes this activity and then opens HistoryActivity_; code 0 only finishes and
            // sets the confirmation flag.
            if (response.isSuccessful()) {
                ProfileResponse profileResponse = ResponseParser.parseProfileResponse(response.body());
                getPreferences().userName().put(profileResponse.name);
                getPreferences().notificationEmail().put(profileResponse.email);
                if (startActivityCode == CLOSE_ACTIVITY) {
                    getPreferences().showLoginConfirmation().put(true);
                    finish();

                } else {
                    finish();
                    if (startActivityCode == HISTORY_ACTIVITY) {
                        HistoryActivity_.intent(LoginSignUpActivity.this).start();
                    } else if (startActivityCode == FAVORITES_ACTIVITY) {
                        FavoritesActivity_.intent(LoginSignUpActivity.this).start();
                    } else if (startActivityCode == ALERTS_ACTIVITY) {
                        AlertsActivity_.intent(LoginSignUpActivity.this).start();
                    }else if (startActivityCode == REVIEWS_ACTIVITY) {
                        ReviewsActivity_.intent(LoginSignUpActivity.this).start();
                    }else if (startActivityCode == MYSCANS_ACTIVITY) {
                        MyScansActivity_.intent(LoginSignUpActivity.this).start();
                    }
                }

            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    @Override
    public void onError(String errorMsg) {
        showInfoDialog(errorMsg);
    }

    @Override
    public void onLoginSuccess(String userKey, String userSecret, long userId, String userName, String email) {
        provider = "Twitter";
        this.userId = String.valueOf(userId);
        this.username = userName;
        if(!TextUtils.isEmpty(email)) {
            this.email = email;
        }
        afterSocialLogin();
    }

    private void showEmailInputDialog() {
        // Kept in materialDialog so it is the dialog the activity knows as current.
        materialDialog = new MaterialDialog.Builder(this)
                .content(R.string.please_provide_your_email)
                .positiveColorRes(R.color.green_6ebd44)
                .widgetColorRes(R.color.green_6ebd44)
                .cancelable(false)
                .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT)
                .input(null, null, false, (dialog, input) -> {
                            // OK stays disabled while the field is empty. Because the dialog
                            // cannot be cancelled, it stays open until an address is given.
                            if(!TextUtils.isEmpty(input)) {
                                emailDialogShowing = false;
                                userInputEmail = input.toString();
                                afterSocialLogin();
                            }
                        }).build();
        // The dialog is not shown while finishing, yet the flag is still set, so onResume shows it
        // if the activity comes back.
        if(!isFinishing()) {
            materialDialog.show();
        }
        emailDialogShowing = true;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        disconnectGoogleClient();
    }
}
