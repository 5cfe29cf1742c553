/*
 * Signs the user in through Facebook, Google or Twitter, then with the app's own server. Each
 * provider flow first clears the provider fields, fills them from the provider's reply, and calls
 * submitSocialLogin, which posts them with the device id, language and country. A status 200 reply
 * triggers a profile fetch that is saved to preferences before the screen closes and, depending on
 * returnTo, opens another screen. An "Empty email" reply opens an email prompt whose answer
 * resubmits the same fields. Results from the Google (request code 100), Twitter and Facebook
 * flows all arrive through onActivityResult, and apiCall is replaced at each step, so the server
 * calls run one after another.
 */
package com.norsabex.pricena.activities.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import c.a.a.f;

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
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.AlertsActivity_;
import com.norsabex.pricena.activities.FavoritesActivity_;
import com.norsabex.pricena.activities.HistoryActivity_;
import com.norsabex.pricena.activities.MyScansActivity_;
import com.norsabex.pricena.activities.ReviewsActivity_;
import com.norsabex.pricena.activities.WebViewActivity_;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.ProfileResponse;
import com.norsabex.pricena.api.entities.SocialLoginResponse;
import com.norsabex.pricena.twitterlogin.TwitterAuthHelper;
import com.norsabex.pricena.twitterlogin.TwitterCallback;
import com.twitter.sdk.android.core.Twitter;

import java.io.IOException;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("Registered")
public class SocialSignInActivity extends BaseActivity implements TwitterCallback, GoogleApiClient.OnConnectionFailedListener {
  Toolbar toolbar;
  /**
   * Chooses where to go after sign-in: 0 just closes and marks a fresh login, and 1 to 5 open
   * history, favorites, alerts, reviews or scans. Any other value only closes. It is also passed
   * on to the email login screen.
   */
  int returnTo;
  /**
   * Last step of the chain after a successful social login; the login time is recorded from the
   * device clock in milliseconds.
   */
  private final Callback<String> profileCallback = new Callback<String>() {
    @Override public void onResponse(Call<String> call, Response<String> response) {
      if(response.isSuccessful()) {
        ProfileResponse profile = ResponseParser.parseProfile(response.body());
        prefs().setUserName(profile.name);
        prefs().setUserEmail(profile.email);
        prefs().setLoginTime(System.currentTimeMillis());
        if(returnTo == 0) {
          prefs().setJustLoggedIn(Boolean.TRUE);
          finish();
        } else {
          // This screen finishes in every branch, so the chosen screen opens in its place.
          finish();
          if (returnTo == 1) {
            HistoryActivity_.intent(SocialSignInActivity.this).start();
          } else if (returnTo == 2) {
            FavoritesActivity_.intent(SocialSignInActivity.this).start();
          } else if (returnTo == 3) {
            AlertsActivity_.intent(SocialSignInActivity.this).start();
          } else if (returnTo == 4) {
            ReviewsActivity_.intent(SocialSignInActivity.this).start();
          } else if (returnTo == 5) {
            MyScansActivity_.intent(SocialSignInActivity.this).start();
          }
        }
      } else {
        handleErrorResponse(response.b(), this);
      }
    }

    @Override public void onFailure(Call<String> call, Throwable t) {
      handleFailure(t, this);
    }
  };
  /**
   * Provider fields filled by each sign-in flow and sent together by submitSocialLogin, with null
   * meaning unknown; promptedEmail holds the address typed into the email prompt.
   */
  String provider;
  String providerUserId;
  String providerName;
  String providerEmail;
  String promptedEmail;
  private GoogleApiClient googleClient;
  private TwitterAuthHelper twitterAuthHelper;
  private CallbackManager facebookCallbackManager;

  /**
   * Sends whatever provider fields are set at the time; a resubmission from the email prompt
   * reuses the earlier values plus promptedEmail.
   */
  private void submitSocialLogin() {
    apiCall = api().afterSocialLogin(provider, providerUserId, providerName, providerEmail, promptedEmail, deviceId(), language(), country());
    enqueue(socialLoginCallback);
  }

  private final Callback<String> socialLoginCallback = new Callback<String>() {
    @Override public void onResponse(Call<String> call, Response<String> response) {
      if(response.isSuccessful()) {
        SocialLoginResponse baseModel = new Gson().fromJson(response.body(), SocialLoginResponse.class);

        // Status 200 signs the user in. Otherwise the message decides: the exact text "Empty
        // email" asks for an address, other non-empty text is shown, and an empty message does
        // nothing.
        if(baseModel.status == 200) {
          apiCall = api().getProfile(language(), country());
          enqueue(profileCallback);
        } else if(!TextUtils.isEmpty(baseModel.msg)) {
          if (baseModel.msg.equals("Empty email")) {
            promptForEmail();
          } else {
            showMessage(baseModel.msg);
          }
        }
      } else {
        handleErrorResponse(response.b(), this);
      }
    }

    @Override public void onFailure(Call<String> call, Throwable t) {
      handleFailure(t, this);
    }
  };

  /**
   * Same release steps as disconnectGoogleClient; once the field is nulled, buildGoogleClient
   * makes a new client on the next Google attempt.
   */
  @Override protected void onPause() {
    super.onPause();
    if (googleClient != null && googleClient.e()) {
      googleClient.stopAutoManage((FragmentActivity) this);
      googleClient.b();
      googleClient = null;
    }
  }

  private void disconnectGoogleClient() {
    if (googleClient != null && googleClient.e()) {
      googleClient.stopAutoManage((FragmentActivity) this);
      googleClient.b();
      googleClient = null;
    }
  }

  @Override protected void onResume() {
    super.onResume();
    trackScreen(prefs().country() + "/" + prefs().language() + "/logIn_signUp");
    // A prompt still pending when the screen left the foreground is built and shown again; the
    // flag is cleared only when a non-empty address is entered.
    if (emailPromptPending) promptForEmail();
  }

  /**
   * Runs at the start of each provider flow, so values from an earlier attempt with another
   * provider are not sent.
   */
  private void clearProviderData() {
    provider = null;
    providerUserId = null;
    providerName = null;
    providerEmail = null;
    promptedEmail = null;
  }

  boolean emailPromptPending;

  /**
   * A non-empty entry is stored in promptedEmail and the login is resent; an empty entry leaves
   * the prompt pending.
   */
  private void promptForEmail() {
    f.d_2 builder = new f.d_2(this);
    builder.a(R.string.please_provide_your_email);
    builder.i(R.color.green_6ebd44);
    builder.l(R.color.green_6ebd44);
    builder.a(false);
    builder.d(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    builder.a(null, null, (inputDialog, input) -> {
      if (!TextUtils.isEmpty(input)) {
        emailPromptPending = false;
        promptedEmail = input.toString();
        submitSocialLogin();
      }
    });
    // The dialog is kept in the shared dialog field and shown only while the activity is not
    // finishing, but the pending flag is set either way so onResume can show it again.
    dialog = builder.a();
    if(!isFinishing()) {
      dialog.show();
    }
    emailPromptPending = true;
  }

  void openSignUp() {
    SignUpActivity_.intent(this).start();
  }

  @Override protected void onStart() {
    super.onStart();

    // A user already stored in preferences means there is nothing to sign in to, so the screen
    // closes before setting up the toolbar.
    if(!prefs().loggedInUser().isEmpty()) {
      finish();
      return;
    }
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().d(true);
    }

    Drawable icon = toolbar.getNavigationIcon();
    if (icon != null) {
      icon.setColorFilter(ContextCompat.getColor(this, R.color.green_6ebd44), PorterDuff.Mode.SRC_ATOP);
    }

    toolbar.setNavigationOnClickListener(v -> finish());
  }

  /**
   * loginWithFacebook registers its callback on this manager, and onActivityResult forwards
   * results to it only once it is set.
   */
  void initFacebookCallbacks() {
    facebookCallbackManager = CallbackManager.Factory.create();
  }

  void loginWithFacebook() {
    clearProviderData();
    LoginManager.getInstance().a();
    LoginManager.getInstance().registerCallback(facebookCallbackManager,
        new FacebookCallback<LoginResult>() {
          @Override public void onCancel() {

          }

          @Override public void onSuccess(LoginResult loginResult) {
            Bundle parameters = new Bundle();
            // Asks the Graph API for the id, name and email of the user who just logged in.
            parameters.putString("fields", "id,name,email");

            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
              if (object != null) {
                provider = "Facebook";
                providerUserId = object.optString("id");
                providerName = object.optString("name");
                providerEmail = object.optString("email");
                // An empty email from Facebook becomes null, so the address is sent as absent
                // rather than as an empty string.
                if (TextUtils.isEmpty(providerEmail)) {
                  providerEmail = null;
                }
                submitSocialLogin();
              }
            });
            request.setParameters(parameters);
            request.b();
          }

          @Override public void onError(FacebookException e) {

          }
        });
    // Starts the Facebook login with the email permission; its result comes back through
    // onActivityResult to the callback manager.
    LoginManager.getInstance().b(SocialSignInActivity.this, Arrays.asList("email"));
  }

  void loginWithGoogle() {
    clearProviderData();
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.q)
        .b()
        .a("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
        .build();
    buildGoogleClient(gso);
    // Google sign-in runs as an activity for result with request code 100, which onActivityResult
    // checks.
    startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleClient), 100);
  }

  void loginWithTwitter() {
    // Twitter is initialized on each use, and because this activity is passed as the callback, the
    // helper reports back through onTwitterLogin or onTwitterError.
    Twitter.initialize(this);
    clearProviderData();
    twitterAuthHelper = new TwitterAuthHelper(this, this);
    twitterAuthHelper.authorize(this);
  }

  void openLogin() {
    // Passes returnTo on so that the email login screen can route to the same place afterwards.
    LoginActivity_.intent(this).returnTo(returnTo).startForResult(1);
  }

  void openPrivacyPolicy() {
    try {
      Uri uri = Uri.parse("file:///android_asset/privacy.html");
      if (uri != null) {
        WebViewActivity_.intent(SocialSignInActivity.this).url(uri).title(getString(R.string.privacy_policy)).start();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // For a successful Google result, a token is fetched on a background thread; onPostExecute
    // then hands the account's fields to onGoogleAccount on the main thread.
    if (requestCode == 100) {
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      if (result.isSuccess()) {
        final GoogleSignInResult finalResult = result;
        new AsyncTask<Void, Void, String>() {
          @Override protected String doInBackground(Void... voids) {
            String lastAuthToken = null;
            try {
              //noinspection deprecation
              lastAuthToken = GoogleAuthUtil.getToken(SocialSignInActivity.this,
                  finalResult.getSignInAccount().h(),
                  "oauth2:profile email");
            } catch (IOException | GoogleAuthException e) {
              e.printStackTrace();
            }
            return lastAuthToken;
          }

          @Override protected void onPostExecute(String lastAuthToken) {
            GoogleSignInAccount gsa = finalResult.getSignInAccount();
            // After the account is handed on, the Google session is signed out when the client
            // passes its check, and the client is then released in every case.
            onGoogleAccount(lastAuthToken, gsa.k(), gsa.f(), gsa.h());
            if (googleClient != null && googleClient.e()) {
              Auth.GoogleSignInApi.b(googleClient)
                  .setResultCallback(new ResultCallback<Status>() {
                    @Override public void onResult(Status status) {
                      onGoogleSignedOut();
                    }
                  });
            }
            disconnectGoogleClient();
          }
        }.execute();
      } else {
        onGoogleError(result.getStatus().f());
        disconnectGoogleClient();
      }
    }
    // Every result, including Google's, is also offered to the Twitter and Facebook handlers, each
    // of which exists only after its flow or setup has run.
    if (twitterAuthHelper != null) {
      twitterAuthHelper.onActivityResult(requestCode, resultCode, data);
    }
    if (facebookCallbackManager != null) facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void onGoogleSignedOut() {

  }

  private void onGoogleError(String message) {

  }

  /**
   * Fills the Google provider fields from the account and submits them to the server.
   */
  private void onGoogleAccount(String lastAuthToken, String userId, String name, String email) {
    provider = "Google";
    providerUserId = userId;
    providerName = name;
    providerEmail = email;
    submitSocialLogin();
  }

  @Override public void onTwitterError(String message) {
    showMessage(message);
  }

  /**
   * The numeric Twitter id is sent as its decimal string, so 12345 becomes "12345". An empty email
   * leaves providerEmail as null, set by clearProviderData at the start of the flow.
   */
  @Override public void onTwitterLogin(String authToken, String tokenSecret, long userId, String screenName, String userEmail) {
    provider = "Twitter";
    providerUserId = String.valueOf(userId);
    providerName = screenName;
    if (!TextUtils.isEmpty(userEmail)) {
      providerEmail = userEmail;
    }
    submitSocialLogin();
  }

  /**
   * A client is built only when none is held; the pause and failure paths null it, so a later
   * Google attempt gets a fresh one.
   */
  private void buildGoogleClient(GoogleSignInOptions gso) {
    if (googleClient == null) {
      GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this).enableAutoManage(this, this)
          .addApi(Auth.GOOGLE_SIGN_IN_API, gso);

      builder.enableAutoManage(this, 0 /* clientId */, this);
      googleClient = builder.build();
    }
  }

  /**
   * A failed Google connection releases the client the same way onPause does.
   */
  @Override public void onConnectionFailed(ConnectionResult result) {
    disconnectGoogleClient();
  }
}
