/*
 * Hosts the Cocos2d-x game as an Android activity and connects it to platform services. It loads
 * FMOD and forwards lifecycle callbacks and activity results to registered listeners. It also
 * creates optional service components lazily through factory methods that return null unless a
 * subclass overrides them. A private SharedPreferences file acts as a key-value store, and every
 * change to it notifies the backup manager. While the activity is started, a timer polls the
 * visible window frame and reports changes to native code. Dialogs are queued through AppHandler,
 * and their button click is passed back to native code on the GL thread.
 */
package ru.bridanix.nfm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.backup.BackupManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public abstract class AppActivity extends Cocos2dxActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Listeners are called in registration order. In onActivityResult, the first listener that
	 * returns true stops the chain, so later listeners and the superclass never see that result.
	 */
	public interface Listener
	{
		void onActivityStart(AppActivity appActivity);
		void onActivityStop(AppActivity appActivity);
		void onActivityResume(AppActivity appActivity);
		void onActivityPause(AppActivity appActivity);
		void onActivityDestroy(AppActivity appActivity);
		boolean onActivityResult(AppActivity appActivity, int requestCode, int resultCode, Intent data);
	}

	private static final String TAG = "AppActivity";

	/**
	 * Created in onCreate on the main thread, so posted work and dialog messages run there;
	 * showDialog and callInMainThread must not be used before onCreate.
	 */
	private AppHandler _handler;
	private FacebookBase _facebook;
	private GooglePlayBase _googlePlay;
	private PlayGamesServiceBase _playGamesService;
	private ReviewProviderBase _reviewProvider;
	private TenjinProviderBase _tenjinProvider;
	private CASProviderBase _casProvider;
	private BillingSystemBase _billingSystem;
	protected String _deviceToken = "";
	/**
	 * Built once per process by getDeviceInfo and reused afterwards; while it is empty the next
	 * call rebuilds it.
	 */
	private static String _deviceInfo = "";
	private SharedPreferences _keychain;
	private BackupManager _backupManager;
	/**
	 * Non-null exactly while polling is active; the UI-thread tick checks it, so a tick queued
	 * just before a stop does nothing.
	 */
	private Timer _checkVisibleRectTimer;
	/**
	 * _visibleRect holds the last frame measured and _visibleRectOld the previous one for
	 * comparison; both are reused so no Rect is allocated per tick.
	 */
	private final Rect _visibleRect = new Rect();
	private final Rect _visibleRectOld = new Rect();
	static final int RC_PERMISSION = 10001; // Permissions
	private final ArrayList<Listener> _listeners = new ArrayList<Listener>();

	@SuppressLint("HardwareIds")
	public static String getAndroidID()
	{
		return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceInfo()
	{
		// Five Build fields joined by slashes, then cut to 63 characters; e.g. five 15-character
		// fields plus four slashes make 79 characters, of which the first 63 are kept.
		if (_deviceInfo.isEmpty()) {
			_deviceInfo = Build.DEVICE + "/" + Build.MODEL + "/" + Build.MANUFACTURER + "/" + Build.PRODUCT + "/" + Build.BRAND;
			// Max length 63
			if (_deviceInfo.length() > 63) {
				_deviceInfo = _deviceInfo.substring(0, 63);
			}
		}
		return _deviceInfo;
	}

	/**
	 * Any lookup failure is printed and gives an empty string, so callers cannot tell an error
	 * from an empty version name.
	 */
	public String getVersionName()
	{
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Same lookup as getVersionName; a failure gives 0.
	 */
	public int getVersionCode()
	{
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Empty until a subclass stores a token; AppActivityMain fills it asynchronously, so early
	 * callers may still get an empty string.
	 */
	public String getDeviceToken()
	{
		return _deviceToken;
	}

	public void addListener(Listener listener)
	{
		// Removing first keeps each listener in the list at most once and moves a re-added
		// listener to the end of the call order.
		_listeners.remove(listener);
		_listeners.add(listener);
	}

	public void deleteListener(Listener listener)
	{
		_listeners.remove(listener);
	}

	// region Activity lifecycle
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Loaded first so FMOD's native symbols are present when FMOD.init runs below.
		System.loadLibrary("fmod");  // Load the library
		super.onCreate(savedInstanceState);
		if (getGLSurfaceView() != null) {
			// Keeps the GL context across pauses, so GL resources need not be recreated on resume.
			getGLSurfaceView().setPreserveEGLContextOnPause(true);
		}
		org.fmod.FMOD.init(this);
		_listeners.clear();
		_handler = new AppHandler(this);
		_keychain = getSharedPreferences(PREFS_KEYCHAIN, MODE_PRIVATE);
		// Unregistering first ensures this activity is registered only once for preference
		// changes.
		_keychain.unregisterOnSharedPreferenceChangeListener(this);
		_keychain.registerOnSharedPreferenceChangeListener(this);
		_backupManager = new BackupManager(getApplicationContext());
		// Only these components are forced into existence at startup; Play Games, Tenjin and CAS
		// are created only when their getters are first called.
		_googlePlay = getGooglePlay();
		_reviewProvider = getReviewProvider();
		_facebook = getFacebook();
		_billingSystem = getBillingSystem();
		// The launch intent goes to billing only on a fresh start, so a recreation with saved
		// state does not pass the same intent a second time.
		if (_billingSystem != null && savedInstanceState == null) {
			_billingSystem.onNewIntent(getIntent());
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		for (Listener listener : _listeners) {
			listener.onActivityStart(this);
		}
		// Polling runs only between onStart and onStop; startCheckVisibleRectTimer does nothing if
		// a timer already exists.
		startCheckVisibleRectTimer();
	}

	protected void onResume()
	{
		super.onResume();
		for (Listener listener : _listeners) {
			listener.onActivityResume(this);
		}
	}

	protected void onPause()
	{
		super.onPause();
		for (Listener listener : _listeners) {
			listener.onActivityPause(this);
		}
	}

	@Override
	protected void onStop()
	{
		// The timer stops before super.onStop, so no visible-rect reports reach native code after
		// the activity begins stopping.
		stopCheckVisibleRectTimer();
		super.onStop();
		for (Listener listener : _listeners) {
			listener.onActivityStop(this);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Order matters here: billing is destroyed and nulled before listeners hear
		// onActivityDestroy, and FMOD is closed after them. finishAffinity and System.exit then
		// end the whole process, so nothing, including static fields such as _deviceInfo, carries
		// over to a later instance.
		stopCheckVisibleRectTimer();
		if (_billingSystem != null) {
			_billingSystem.destroy();
			_billingSystem = null;
		}
		for (Listener listener : _listeners) {
			listener.onActivityDestroy(this);
		}
		org.fmod.FMOD.close();
		super.onDestroy();
		finishAffinity();
		System.exit(0);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the launch one.
		setIntent(intent);
		if (_billingSystem != null) {
			_billingSystem.onNewIntent(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The first listener that returns true consumes the result, and super is not called.
		for (Listener listener : _listeners) {
			if (listener.onActivityResult(this, requestCode, resultCode, data)) {
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == RC_PERMISSION)
		{
			// An empty result array counts as granted; otherwise only the first entry decides. The
			// outcome is only logged.
			boolean granted = !(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED);
			Log.d(TAG, "onRequestPermissionsResult() -> " +
					Arrays.toString(permissions) + " " + (granted ? "granted" : "denied"));
		}
	}
	//endregion

	// region Notification permissions

	public static final String PREFS_KEYCHAIN = "prefsKeychain";
	/**
	 * Boolean keys in the keychain file; a key that was never written reads as false.
	 */
	private static final String PREFS_KEY_ASKED_POST_NOTIFICATIONS = "apn"; // Was asked POST_NOTIFICATIONS
	private static final String PREFS_KEY_ASKED_PLAY_GAMES_SIGN_IN = "pgsi"; // Was asked PlayGamesSignIn

	public boolean isAskedPostNotication()
	{
		return getKeychainBool(PREFS_KEY_ASKED_POST_NOTIFICATIONS);
	}

	public void setAskedPostNotification()
	{
		setKeychainBool(PREFS_KEY_ASKED_POST_NOTIFICATIONS, true);
	}

	public boolean isAskedPlayGamesSignIn()
	{
		return getKeychainBool(PREFS_KEY_ASKED_PLAY_GAMES_SIGN_IN);
	}

	public void setAskedPlayGamesSignIn()
	{
		setKeychainBool(PREFS_KEY_ASKED_PLAY_GAMES_SIGN_IN, true);
	}

	private void checkPostNotificationsPermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			String permission = Manifest.permission.POST_NOTIFICATIONS;
			runOnUiThread(() -> {
				Log.d(TAG, "checkPostNotificationPermission()");
				// Asks at most once while the flag persists, because the flag is stored right
				// after the request, whatever the user answers.
				if (!isAskedPostNotication() && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{permission}, RC_PERMISSION);
					setAskedPostNotification();
				}
			});
		}
	}
	// endregion

	// region KeyChain
	public String getKeychainValue(String key)
	{
		// A missing key reads as an empty string, just as getKeychainBool reads a missing key as
		// false.
		return _keychain.getString(key, "");
	}

	public void setKeychainValue(String key, String value)
	{
		SharedPreferences.Editor editor = _keychain.edit();
		editor.putString(key, value);
		// apply writes to disk in the background; the new value is readable at once, and the
		// change listener then requests a backup.
		editor.apply();
	}

	public boolean getKeychainBool(String key)
	{
		return _keychain.getBoolean(key, false);
	}

	public void setKeychainBool(String key, boolean value)
	{
		SharedPreferences.Editor editor = _keychain.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		// Any key change made through any setter marks app data as changed, so the system
		// schedules a backup.
		_backupManager.dataChanged();
	}
	// endregion

	public static String checkPortOpen(String host, int port, int timeoutSeconds)
	{
		// Returns an empty string when a TCP connect succeeds, otherwise the exception message,
		// which can itself be null. The timeout is converted from seconds, e.g. 5 becomes 5000 ms,
		// and 0 means no time limit.
		try {
			Socket socket = new Socket();
			SocketAddress socketAddress = new InetSocketAddress(host, port);
			socket.connect(socketAddress, timeoutSeconds * 1000);
			socket.close();
			return "";
		}
		catch (ConnectException ce) {
			ce.printStackTrace();
			return ce.getMessage();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return ex.getMessage();
		}
	}

	public static boolean regexContains(String str, String regex, boolean ignoreCase)
	{
		// UNICODE_CASE makes case-insensitive matching fold non-ASCII letters too, not only ASCII.
		int flags = ignoreCase ? (Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE) : 0;
		try {
			Pattern pattern = Pattern.compile(regex, flags);
			Matcher matcher = pattern.matcher(str);
			// find succeeds on any matching substring; an invalid pattern is caught and gives
			// false.
			return matcher.find();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public static boolean regexMatches(String str, String regex, boolean ignoreCase)
	{
		int flags = ignoreCase ? (Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE) : 0;
		try {
			Pattern pattern = Pattern.compile(regex, flags);
			Matcher matcher = pattern.matcher(str);
			// matches needs the whole string to match, e.g. "abc" with regex "b" is true in
			// regexContains but false here.
			return matcher.matches();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public static boolean stringContainsNonAlphaNumeric(String s)
	{
		for (Character c : s.toCharArray()) {
			// Letters and digits of any script and the plain space pass, e.g. "ab 12" gives false
			// and "ab-12" true; an empty string gives false.
			if (!Character.isLetter(c) && !Character.isDigit(c) && !c.equals(' ')) {
				return true;
			}
		}
		return false;
	}

	public static boolean stringContainsEmoji(String s)
	{
		return Pattern.compile("[\u2190-\u21ff\u2600-\u26ff\u2700-\u27bf\u3000-\u303f\\x{1f300}-\\x{1f64f}\\x{1f680}-\\x{1f6ff}]").matcher(s).find();
	}

	public static String dateToString(int unixTime, String localeCode)
	{
		DateFormat df = DateFormat.getDateInstance(DateFormat.FULL, createLocale(localeCode));
		// unixTime is in seconds; multiplying by 1000L widens to long before the product, so it
		// cannot overflow int, e.g. 86400 becomes 86400000 ms. The device's default time zone
		// applies.
		return df.format(new Date(unixTime * 1000L));
	}

	public static String dayOfWeekToString(int unixTime, String localeCode)
	{
		DateFormat df = DateFormat.getDateInstance(DateFormat.FULL, createLocale(localeCode));
		// The FieldPosition records where the weekday name falls in the full localized date, and
		// only that span is returned.
		FieldPosition fieldPosition = new FieldPosition(DateFormat.DAY_OF_WEEK_FIELD);
		String dateString = df.format(new Date(unixTime * 1000L), new StringBuffer(), fieldPosition).toString();
		return dateString.substring(fieldPosition.getBeginIndex(), fieldPosition.getEndIndex());
	}

	private static Locale createLocale(String localeCode)
	{
		String language, country;
		// Splits at the first hyphen: "pt-BR" gives language "pt" and country "BR"; "ru" gives
		// language "ru" with no country. With "zh-Hant-TW", everything after the first hyphen
		// becomes the country.
		int i = localeCode.indexOf('-');
		if (i < 0) {
			country = "";
			language = localeCode;
		} else {
			country = localeCode.substring(i + 1);
			language = localeCode.substring(0, i);
		}
		return new Locale(language, country);
	}

	public void showDialog(String title, String message)
	{
		// Passes the dialog to the main-thread handler, so this can be called from another thread;
		// the OK or cancel action comes back through dialogButtonClick.
		Message msg = new Message();
		msg.what = AppHandler.HANDLER_SHOW_DIALOG;
		msg.obj = new AppHandler.DialogMessage(title, message);
		_handler.sendMessage(msg);
	}

	public void dialogButtonClick()
	{
		// Native code is re-entered on the GL thread rather than the UI thread the dialog callback
		// runs on.
		runOnGLThread(new Runnable() { @Override public void run() { dialogButtonClickJNI(); }});
	}

	private void startCheckVisibleRectTimer()
	{
		if (_checkVisibleRectTimer == null) {
			_checkVisibleRectTimer = new Timer();
			// First tick 1 s after start, then every 500 ms. The timer thread only posts to the UI
			// thread, where the view's frame is read.
			_checkVisibleRectTimer.schedule(new TimerTask() {
				@Override
				public void run()
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							// A stop between posting and running clears the timer, so the stale
							// tick is dropped.
							if (_checkVisibleRectTimer != null) {
								checkVisibleRect();
							}
						}
					});
				}
			}, 1000L, 500L);
		}
	}

	private void stopCheckVisibleRectTimer()
	{
		if (_checkVisibleRectTimer != null) {
			_checkVisibleRectTimer.cancel();
			_checkVisibleRectTimer.purge();
			_checkVisibleRectTimer = null;
		}
	}

	private void checkVisibleRect()
	{
		Cocos2dxGLSurfaceView view = getGLSurfaceView();
		if (view != null) {
			// Only changes are reported. For example, the frame shrinking when the soft keyboard
			// opens gives one native call, then none until it changes again. The first non-empty
			// frame always differs from the initial zero rect.
			_visibleRectOld.set(_visibleRect);
			view.getWindowVisibleDisplayFrame(_visibleRect);
			if (!_visibleRect.equals(_visibleRectOld)) {
				visibleRectChangedJNI(_visibleRect.left, _visibleRect.top, _visibleRect.right, _visibleRect.bottom);
			}
		}
	}

	/**
	 * Reads the text of the first clip item on the main thread, blocking the caller until that is
	 * done. A missing service, clip or text, or an interruption, gives an empty string.
	 */
	private String getClipboardText()
	{
		try {
			Callable<String> readClipboardText = new Callable<String>() {
				@Override
				public String call() throws Exception
				{
					ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					if (clipboard != null) {
						ClipData clipData = clipboard.getPrimaryClip();
						if (clipData != null && clipData.getItemCount() > 0) {
							CharSequence s = clipData.getItemAt(0).getText();
							if (s != null) {
								return s.toString();
							}
						}
					}
					return "";
				}
			};
			return callInMainThread(readClipboardText);
		}
		catch (ExecutionException | InterruptedException e) {
			return "";
		}
	}

	private void setClipboardText(final String text)
	{
		// Replaces the primary clip with a plain-text clip; the work is posted to the UI thread,
		// so the caller does not wait.
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				if (clipboard != null) {
					ClipData clipData = ClipData.newPlainText("NfmClipText", text);
					clipboard.setPrimaryClip(clipData);
				}
			}
		});
	}

	// region FirebaseAnalytics
	protected FirebaseAnalytics _firebaseAnalytics;
	/**
	 * Events are dropped until a subclass sets _firebaseAnalytics, as AppActivityMain does in
	 * onCreate.
	 */
	public void logFirebaseEvent(String eventName, Bundle eventParams)
	{
		if (_firebaseAnalytics != null) {
			_firebaseAnalytics.logEvent(eventName, eventParams);
		}
	}
	// endregion

	// region FirebaseCrashlytics
	public void crashlyticsLogError(String message)
	{
		try {
			// Throwing and catching gives the exception a stack trace from this point, so
			// Crashlytics records the message as a non-fatal issue.
			throw new RuntimeException(message);
		}
		catch (Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}
	//endregion

	// region Components

	public final BillingSystemBase getBillingSystem()
	{
		// Each component getter creates its object on the first call through the matching factory
		// and caches it; a null factory result is retried on every call.
		if (_billingSystem == null) {
			_billingSystem = createBillingSystem();
		}
		return _billingSystem;
	}

	public FacebookBase getFacebook()
	{
		if (_facebook == null) {
			_facebook = createFacebook();
		}
		return _facebook;
	}

	public GooglePlayBase getGooglePlay()
	{
		if (_googlePlay == null) {
			_googlePlay = createGooglePlay();
		}
		return _googlePlay;
	}

	public PlayGamesServiceBase getPlayGamesService()
	{
		if (_playGamesService == null) {
			_playGamesService = createPlayGamesService();
		}
		return _playGamesService;
	}

	public ReviewProviderBase getReviewProvider()
	{
		if (_reviewProvider == null) {
			_reviewProvider = createReviewProvider();
		}
		return _reviewProvider;
	}

	public TenjinProviderBase getTenjinProvider(String tenjinApiKey)
	{
		// The key is used only when the provider is first created; later calls return the cached
		// provider whatever key they pass.
		if (_tenjinProvider == null) {
			_tenjinProvider = createTenjinProvider(tenjinApiKey);
		}
		return _tenjinProvider;
	}

	public CASProviderBase getCASProvider()
	{
		if (_casProvider == null) {
			_casProvider = createCASProvider();
		}
		return _casProvider;
	}

	/**
	 * Default factories return null; a subclass overrides them to supply the concrete components.
	 */
	protected BillingSystemBase createBillingSystem()
	{
		return null;
	}

	protected FacebookBase createFacebook()
	{
		return null;
	}

	protected GooglePlayBase createGooglePlay()
	{
		return null;
	}

	protected PlayGamesServiceBase createPlayGamesService()
	{
		return null;
	}

	protected ReviewProviderBase createReviewProvider()
	{
		return null;
	}

	protected TenjinProviderBase createTenjinProvider(String tenjinApiKey)
	{
		return null;
	}

	protected CASProviderBase createCASProvider()
	{
		return null;
	}
	// endregion



	private <T> T callInMainThread(Callable<T> callable) throws ExecutionException, InterruptedException {
		// Posts the task to the main-thread handler and blocks in get until it has run; an
		// exception thrown by the callable surfaces as ExecutionException.
		FutureTask<T> task = new FutureTask<T>(callable);
		_handler.post(task);
		return task.get();
	}

	private native void onDestroyJNI();
	/**
	 * dialogButtonClickJNI is invoked on the GL thread and visibleRectChangedJNI on the UI thread.
	 */
	private native void dialogButtonClickJNI();
	private native void visibleRectChangedJNI(int left, int top, int right, int bottom);

}
