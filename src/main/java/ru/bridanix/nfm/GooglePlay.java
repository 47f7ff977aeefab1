/*
 * Performs Google sign-in for native code. login launches the sign-in intent from the UI thread,
 * and the result returns through the AppActivity listener hook onActivityResult. That hook stores
 * the account and reports success or cancellation to native code. getAccount returns the stored
 * account, and logout signs out and notifies native code at once.
 */
package ru.bridanix.nfm;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

public class GooglePlay extends GooglePlayBase implements AppActivity.Listener {
    private GoogleSignInAccount _account;

    private final GoogleSignInClient _signInClient;
    private final Activity _activity;
    /**
     * Request code that lets onActivityResult recognize its own sign-in result; other codes return
     * false untouched.
     */
    private static final int REQUEST_SIGN_IN = 20000;

    public GooglePlay(AppActivity activity) {
        _activity = activity;
        activity.addListener(this);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .build();

        _signInClient = GoogleSignIn.getClient(activity, gso);
    }

    @Override
    public void login() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent signInIntent = _signInClient.getSignInIntent();
                _activity.startActivityForResult(signInIntent, REQUEST_SIGN_IN);
            }
        });
    }

    @Override
    public void logout() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // signOut runs asynchronously. nativeOnLogout is called immediately without
                // waiting for it, and _account keeps its previous value.
                _signInClient.signOut();
                nativeOnLogout();
            }
        });
    }

    @Override
    public Object getAccount() {
        return _account;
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

    }

    @Override
    public void onActivityResume(AppActivity activity) {

    }

    @Override
    public void onActivityPause(AppActivity activity) {

    }

    @Override
    public boolean onActivityResult(AppActivity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws when the task failed, and _account is then cleared. Success
                // needs both a stored account and a successful task.
                _account = task.getResult();
            } catch (Exception e) {
                _account = null;
                e.printStackTrace();
            }
            nativeOnLogin(_account != null && task.isSuccessful(), task.isCanceled());
            return true;
        }
        return false;
    }

    private native void nativeOnLogin(boolean success, boolean cancel);

    private native void nativeOnLogout();
}
