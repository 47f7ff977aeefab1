/*
 * Connects the Facebook SDK's login, access token, profile and Graph API features to native code.
 * The constructor registers the object as an AppActivity listener and initializes the SDK if
 * needed. It then sets up a login callback and access-token and profile trackers whose changes go
 * to native methods. Login results reach the callback only because onActivityResult passes
 * activity results to the shared CallbackManager, and the trackers are stopped when the activity
 * is destroyed. Each Graph request carries a caller-chosen tag through
 * FBTaggedGraphResultCallback. The profile tag is parsed into a Bundle, and any other tag forwards
 * the raw JSON.
 */
package ru.bridanix.nfm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook extends FacebookBase implements AppActivity.Listener {
    private final CallbackManager _callbackManager;
    private final AccessTokenTracker _accessTokenTracker;
    private final ProfileTracker _profileTracker;
    private final Activity _activity;

    /**
     * Tag that makes onApiResponse parse the response as a profile Bundle instead of forwarding
     * the raw JSON.
     */
    private static final String FB_TAG_PROFILE = "__profile__";

    public Facebook(AppActivity activity) {
        _activity = activity;
        activity.addListener(this);

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }

        _callbackManager = CallbackManager.Factory.create();
        // The three outcomes map to (success, cancel): success gives (true, false), cancel gives
        // (false, true) and error gives (false, false).
        LoginManager.getInstance().registerCallback(_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("Facebook", "Login success");
                nativeOnLogin(true, false);
            }

            @Override
            public void onCancel() {
                Log.d("Facebook", "Login cancelled");
                nativeOnLogin(false, true);
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("Facebook", "Login error: ");
                nativeOnLogin(false, false);
                e.printStackTrace();
            }
        });

        _accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                Log.d("Facebook", "access token changed");
                // After logout the current token is null, so native code receives an empty string
                // instead.
                nativeOnAccessTokenChanged(currentAccessToken != null ? currentAccessToken.getToken() : "");
            }
        };

        _profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                Log.d("Facebook", "Profile changed");
                // No profile data is passed with this notification, only the fact that it changed.
                nativeOnProfileChanged();
            }
        };
    }

    @Override
    public Bundle getAccessToken() {
        // Returns an empty Bundle when nobody is logged in; otherwise it holds "token" and
        // "userID".
        Bundle result = new Bundle();
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            result.putString("token", token.getToken());
            result.putString("userID", token.getUserId());
        }
        return result;
    }

    @Override
    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public void login() {
        // The outcome returns through onActivityResult and the callback registered in the
        // constructor.
        LoginManager.getInstance().logInWithReadPermissions(_activity, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void api(String command, Bundle parameters, String tag) {
        // Without a token the call returns silently, and native code never gets a response for
        // this tag.
        if (AccessToken.getCurrentAccessToken() == null) {
            return;
        }
        // Built on the caller's thread but executed asynchronously from the UI thread. On
        // completion, onApiResponse receives the response with the same tag.
        final GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                command,
                parameters,
                HttpMethod.GET,
                new FBTaggedGraphResultCallback(this, tag));
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.executeAsync();
            }
        });
    }

    //
    // Override AppActivity.Listener
    //
    @Override
    public void onActivityStart(AppActivity activity) {
    }

    @Override
    public void onActivityStop(AppActivity activity) {
    }

    @Override
    public void onActivityDestroy(AppActivity activity) {
        // Stopping both trackers ends the forwarding of token and profile changes once the
        // activity is gone.
        _accessTokenTracker.stopTracking();
        _profileTracker.stopTracking();
    }

    @Override
    public void onActivityResume(AppActivity activity) {

    }

    @Override
    public void onActivityPause(AppActivity activity) {

    }

    @Override
    public boolean onActivityResult(AppActivity activity, int requestCode, int resultCode, Intent data) {
        // Returns whether the SDK consumed the result. This is how login results reach the
        // callback registered in the constructor.
        return _callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void onApiResponse(GraphResponse response, String tag) {
        try {
            FacebookRequestError error = response.getError();
            JSONObject object = response.getJSONObject();
            // The message sent to native code is always empty. An exception here, such as a
            // JSONException while reading the profile, is only printed, and native code gets no
            // callback.
            if (tag.equals(FB_TAG_PROFILE)) {
                onFetchProfile(error, object);
            } else {
                nativeOnApiResponse(error == null, "", tag, object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFetchProfile(FacebookRequestError error, JSONObject response) throws JSONException {
        // Stays null on error, so native code then receives success false and a null Bundle.
        Bundle result = null;
        if (error == null) {
            result = new Bundle();
            result.putString("id", getString(response, "id"));
            result.putString("name", getString(response, "name"));
            result.putString("first_name", getString(response, "first_name"));
            result.putString("last_name", getString(response, "last_name"));
            result.putString("email", getString(response, "email"));

            String avatarUrl = "";
            // The avatar is read from picture.data.url: {"picture":{"data":{"url":"u"}}} gives
            // "u", while a missing "picture" or "data" leaves an empty string.
            if (response.has("picture")) {
                JSONObject picture = response.getJSONObject("picture");
                if (picture.has("data")) {
                    avatarUrl = picture.getJSONObject("data").getString("url");
                }
            }
            result.putString("image_url", avatarUrl);
        }
        nativeOnFetchProfile(error == null, "", result);
    }

    private String getString(JSONObject object, String key) throws JSONException {
        // Missing keys become empty strings, so every profile field is always present in the
        // Bundle.
        if (object.has(key)) {
            return object.getString(key);
        } else {
            return "";
        }
    }

    private native void nativeOnLogin(boolean success, boolean cancel);

    private native void nativeOnAccessTokenChanged(String token);

    private native void nativeOnProfileChanged();

    private native void nativeOnApiResponse(boolean success, String message, String tag, JSONObject response);

    private native void nativeOnFetchProfile(boolean success, String message, Bundle profile);

    /**
     * Keeps the Facebook instance and the request's tag, so each asynchronous response is routed
     * back with the tag it was sent with.
     */
    private static class FBTaggedGraphResultCallback implements GraphRequest.Callback {
        Facebook _facebook;
        String _tag;

        FBTaggedGraphResultCallback(Facebook facebook, String tag) {
            _facebook = facebook;
            _tag = tag;
        }

        @Override
        public void onCompleted(GraphResponse graphResponse) {
            _facebook.onApiResponse(graphResponse, _tag);
        }
    }
}
