/*
 * Adapts the Tencent QQ SDK to the QQ base class, so that native code can log in, check an
 * existing login and read or set the session token. Each instance builds one Tencent object bound
 * to APP_ID and keeps one listener for login and one for checkLogin. Login results arrive either
 * directly at LoginListener or, after the QQ login activity returns, through onActivityResult,
 * which the host activity has to forward. Both listeners turn SDK callbacks into calls on the
 * native static methods, posted to the activity's GL thread, with expiry fields in login results
 * divided by 1000 first.
 */
package ru.bridanix.nfm;

import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQTencent extends QQ
{
    private final static String TAG=QQTencent.class.getSimpleName();

    /**
     * Passed to Tencent.createInstance and handed back unchanged by getAppID.
     */
    private static final String APP_ID="";

    // request code of the QQ login activity
    private static final int REQUEST_LOGIN=11101;

    private final AppActivity _activity;
    private final Tencent _tencent;
    /**
     * Both listeners are built once and reused, so every login, loginServerSide and forwarded
     * activity result ends in the same callbacks.
     */
    private final LoginListener _loginListener;
    private final CheckLoginListener _checkLoginListener;

    public QQTencent(AppActivity activity)
    {
        _activity=activity;
        // The SDK instance gets the application context rather than the activity, while calls that
        // show UI still pass _activity.
        _tencent=Tencent.createInstance(APP_ID,activity.getApplicationContext());
        _loginListener=new LoginListener(activity);
        _checkLoginListener=new CheckLoginListener(activity);
    }

    @Override
    public String getAppID()
    {
        return APP_ID;
    }

    @Override
    public String getOpenID()
    {
        return _tencent.getOpenId();
    }

    @Override
    public void setOpenID(String openID)
    {
        _tencent.setOpenId(openID);
    }

    @Override
    public String getAccessToken()
    {
        return _tencent.getAccessToken();
    }

    @Override
    public int getExpiresIn()
    {
        long secondsWhenExpires=_tencent.getExpiresIn();// milliseconds
        // Negative values skip the division and pass through as they are, so 7200000 becomes 7200
        // while -1 stays -1.
        if(secondsWhenExpires>=0) secondsWhenExpires/=1000;
        // The narrowing cast keeps the base-class signature, which returns an int.
        return (int)secondsWhenExpires;
    }

    @Override
    public void setAccessToken(String accessToken,int expiresTime)
    {
        // expiresTime is an absolute time in Unix seconds, and the SDK is given the remaining
        // lifetime, so the current time in seconds is subtracted: expiresTime 1007200 at a current
        // 1000000 gives 7200.
        long seconds=expiresTime-System.currentTimeMillis()/1000;
        // A token whose expiry has already passed is sent as 0 rather than a negative count.
        seconds=Math.max(seconds,0);
        // The SDK takes the lifetime as a decimal string, so 7200 is sent as "7200".
        _tencent.setAccessToken(accessToken,Long.toString(seconds));
    }

    @Override
    public boolean isAppInstalled()
    {
        return _tencent.isQQInstalled(_activity);
    }

    @Override
    public boolean isSessionValid()
    {
        return _tencent.isSessionValid();
    }

    @Override
    public void login()
    {
        // Requests the get_simple_userinfo scope; the outcome reaches _loginListener, either
        // directly or through onActivityResult.
        _tencent.login(_activity,"get_simple_userinfo",_loginListener);
    }

    @Override
    public void loginServerSide()
    {
        _tencent.loginServerSide(_activity,"get_simple_userinfo",_loginListener);
    }

    @Override
    public void logout()
    {
        _tencent.logout(_activity);
    }

    @Override
    public void checkLogin()
    {
        _tencent.checkLogin(_checkLoginListener);
    }

    @Override
    public void reportDAU()
    {
        _tencent.reportDAU();
    }

    @Override
    public boolean onActivityResult(int requestCode,int resultCode,Intent intent)
    {
        // Only the login request code is consumed; returning false tells the caller that the
        // result belongs to some other handler.
        if(requestCode==REQUEST_LOGIN)
        {
            // Hands the raw result to the SDK, which parses it and calls back into _loginListener.
            Tencent.onActivityResultData(requestCode,resultCode,intent,_loginListener);
            return true;
        }
        return false;
    }

    private static void stringifyField(JSONObject json,String field)
    {
        try
        {
            if(json.has(field)) json.put(field,json.get(field).toString());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces a numeric field with its value divided by 1000, so 7200000 becomes 7200; an absent
     * field is left out, and a value that cannot be read as a long is logged and left unchanged.
     */
    private static void millisecondsToSeconds(JSONObject json,String field)
    {
        try
        {
            if(json.has(field)) json.put(field,json.getLong(field)/1000);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Receives login results from the SDK and relays each outcome to the native login callbacks on
     * the GL thread.
     */
    private static class LoginListener implements IUiListener
    {
        private final AppActivity _activity;

        LoginListener(AppActivity activity)
        {
            _activity=activity;
        }

        @Override
        public void onComplete(Object o)
        {
            // Any result that is not a JSONObject becomes an empty object, so onLoginComplete
            // always gets a non-null argument.
            JSONObject jsonData=(o instanceof JSONObject)?(JSONObject)o:new JSONObject();
            // Both expiry fields are converted here, before the hop to the GL thread, so native
            // code only ever sees the divided values.
            QQTencent.millisecondsToSeconds(jsonData,"expires_time");
            QQTencent.millisecondsToSeconds(jsonData,"expires_in");
            // SDK callbacks arrive on whatever thread the SDK uses, and the native callbacks are
            // run on the activity's GL thread instead.
            _activity.runOnGLThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onLoginComplete(jsonData);
                    }
                }
            );
        }

        @Override
        public void onCancel()
        {
            _activity.runOnGLThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onLoginCancel();
                    }
                }
            );
        }

        @Override
        public void onWarning(int warning)
        {
            _activity.runOnGLThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onLoginWarning(warning);
                    }
                }
            );
        }

        @Override
        public void onError(final UiError uiError)
        {
            _activity.runOnGLThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // UiError is split into its code, message and detail, because the native
                        // method takes these plain values rather than the object.
                        onLoginError(uiError.errorCode,uiError.errorMessage,uiError.errorDetail);
                    }
                }
            );
        }
    }

    /**
     * Relays checkLogin results to the native check-login callbacks on the GL thread, passing the
     * result JSON through without changing its expiry fields.
     */
    private static class CheckLoginListener implements IUiListener
    {
        private final AppActivity _activity;

        CheckLoginListener(AppActivity activity)
        {
            _activity=activity;
        }

        @Override
        public void onComplete(Object o)
        {
            // A non-JSONObject result is swapped for an empty object, so the native side never
            // receives null.
            JSONObject jsonData=(o instanceof JSONObject)?(JSONObject)o:new JSONObject();
            _activity.runOnGLThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onCheckLoginComplete(jsonData);
                    }
                }
            );
        }

        @Override
        public void onCancel()
        {
            _activity.runOnGLThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onCheckLoginCancel();
                    }
                }
            );
        }

        @Override
        public void onWarning(int warning)
        {
            _activity.runOnGLThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onCheckLoginWarning(warning);
                    }
                }
            );
        }

        @Override
        public void onError(final UiError uiError)
        {
            _activity.runOnGLThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onCheckLoginError(uiError.errorCode,uiError.errorMessage,uiError.errorDetail);
                    }
                }
            );
        }
    }

    /**
     * Implemented in native code and reached only through the Runnables that the listeners post to
     * the GL thread.
     */
    private native static void onLoginCancel();
    private native static void onLoginComplete(JSONObject result);
    private native static void onLoginError(int code,String message,String detail);
    private native static void onLoginWarning(int warning);

    private native static void onCheckLoginCancel();
    private native static void onCheckLoginComplete(JSONObject result);
    private native static void onCheckLoginError(int code,String message,String detail);
    private native static void onCheckLoginWarning(int warning);
}
