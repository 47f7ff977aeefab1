/*
 * AppActivity's own jobs, run through the started AppActivityMain: start, lifecycle, destroy,
 * keychain, permissions, device info, text and date helpers, port check, dialog, visible frame and
 * clipboard; Firebase has its own test.
 */
package ru.bridanix.nfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import ru.bridanix.nfm.jni.NativeLog;

/**
 * Each test inherits from AppTestCase an AppActivityMain that has been started and set up,
 * together with the native log, which is emptied after start; the calls made during start stay in
 * _startCalls.
 */
public class AppActivityTest extends AppTestCase
{
	/**
	 * Records each listener call as "name:event".
	 */
	private static class RecordingListener implements AppActivity.Listener
	{
		/**
		 * All listeners in one test share this list, so the order across listeners can be
		 * compared, e.g. "b:pause" before "a:pause".
		 */
		final String _name;
		final List<String> _events;
		/**
		 * This is the value onActivityResult returns; true makes that listener the last one in the
		 * chain to see the result.
		 */
		final boolean _consumes;

		RecordingListener(String name, List<String> events, boolean consumes)
		{
			_name = name;
			_events = events;
			_consumes = consumes;
		}

		public void onActivityStart(AppActivity a) { _events.add(_name + ":start"); }
		public void onActivityStop(AppActivity a) { _events.add(_name + ":stop"); }
		public void onActivityResume(AppActivity a) { _events.add(_name + ":resume"); }
		public void onActivityPause(AppActivity a) { _events.add(_name + ":pause"); }
		public void onActivityDestroy(AppActivity a) { _events.add(_name + ":destroy"); }

		/**
		 * Records the request code in the entry, so a result with code 5 is logged as "a:result5".
		 */
		public boolean onActivityResult(AppActivity a, int requestCode, int resultCode, Intent data)
		{
			_events.add(_name + ":result" + requestCode);
			return _consumes;
		}
	}

	/**
	 * An activity whose billing component records the intents it is given.
	 */
	public static class BillingIntentActivity extends AppActivity
	{
		/**
		 * The anonymous billing component writes to this field of its enclosing activity, so the
		 * test reads the intents from the activity itself.
		 */
		final List<Intent> _billingIntents = new ArrayList<>();

		@Override
		protected BillingSystemBase createBillingSystem()
		{
			// Every other billing call does nothing and isReady is false, so the only thing this
			// component shows is which intents were delivered.
			return new BillingSystemBase() {
				public void initialize() {}
				public void destroy() {}
				public boolean isReady() { return false; }
				public void queryProductDetails(String[] productIds) {}
				public void queryPurchases() {}
				public void launchBillingFlow(String productID) {}
				public void consumePurchase(String purchaseToken) {}
				@Override public void onNewIntent(Intent intent) { _billingIntents.add(intent); }
			};
		}
	}

	@Test
	public void startCreatesTheRealComponentsKeychainAndFirebase()
	{
		assertTrue(_activity.getBillingSystem() instanceof BillingSystem);
		assertTrue(_activity.getFacebook() instanceof Facebook);
		assertTrue(_activity.getGooglePlay() instanceof GooglePlay);
		assertTrue(_activity.getReviewProvider() instanceof ReviewProvider);
		assertTrue(_activity.getPlayGamesService() instanceof PlayGamesService);
		assertTrue(_activity.getTenjinProvider("key") instanceof TenjinProvider);
		assertTrue(_activity.getCASProvider() instanceof CASProvider);
		// The first native call during start is FMOD.init, with the package name as its argument.
		assertEquals("FMOD.init(com.example.nfm)", _startCalls.get(0).toString());
		// A key that was never set reads as an empty string, not as null.
		assertEquals("", _activity.getKeychainValue("missing"));
		assertFalse(FirebaseApp.getApps(_activity).isEmpty());
		assertNotNull(_activity._firebaseAnalytics);
	}

	@Test
	public void lifecycleReachesListenersInOrderAndReAddingMovesOneToTheEnd()
	{
		List<String> events = new ArrayList<>();
		RecordingListener a = new RecordingListener("a", events, false);
		_activity.addListener(a);
		_activity.addListener(new RecordingListener("b", events, false));
		_activity.addListener(a);
		// Adding a second time gives one entry per event rather than two, and a now comes after b;
		// four lifecycle steps with two listeners give the eight events below.
		_controller.pause().stop().start().resume();
		assertEquals(Arrays.asList("b:pause", "a:pause", "b:stop", "a:stop", "b:start", "a:start", "b:resume", "a:resume"), events);
	}

	@Test
	public void theFirstListenerThatConsumesAResultStopsTheChain()
	{
		List<String> events = new ArrayList<>();
		_activity.addListener(new RecordingListener("a", events, false));
		_activity.addListener(new RecordingListener("b", events, true));
		_activity.addListener(new RecordingListener("c", events, false));
		// a returns false and the chain goes on, b returns true, and c never sees request 5.
		_activity.onActivityResult(5, 0, null);
		assertEquals(Arrays.asList("a:result5", "b:result5"), events);
	}

	@Test
	public void billingGetsTheLaunchIntentOnlyWithoutSavedStateAndEveryNewIntent()
	{
		Intent launch = new Intent("launch");
		// create() without a Bundle is a fresh start, so billing receives the launch intent.
		BillingIntentActivity fresh = Robolectric.buildActivity(BillingIntentActivity.class, launch).create().get();
		assertEquals(Arrays.asList(launch), fresh._billingIntents);
		Intent next = new Intent("next");
		// onNewIntent forwards the intent to billing and also makes it the activity's current
		// intent, as the assertSame check below shows.
		fresh.onNewIntent(next);
		assertEquals(Arrays.asList(launch, next), fresh._billingIntents);
		assertSame(next, fresh.getIntent());

		// Passing a saved-state Bundle stands for a re-created activity; here the launch intent
		// must not reach billing a second time.
		BillingIntentActivity recreated = Robolectric.buildActivity(BillingIntentActivity.class, launch).create(new Bundle()).get();
		assertTrue(recreated._billingIntents.isEmpty());
	}

	@Test
	public void destroyEndsBillingTellsListenersClosesFmodAndEndsTheProcess()
	{
		// Kept so that the listener can tell whether billing was dropped before listeners are told
		// of the destroy.
		BillingSystemBase billing = _activity.getBillingSystem();
		_activity.addListener(new RecordingListener("a", new ArrayList<>(), false) {
			@Override
			public void onActivityDestroy(AppActivity a)
			{
				// billing is already ended and dropped: the getter makes a new one
				NativeLog.record("listener.destroy", a.getBillingSystem() != billing);
			}
		});
		// Clearing the log here leaves only the calls that destroy makes.
		NativeLog.clear();
		// This manager allows every permission check but turns System.exit into a
		// SecurityException carrying the status, so the test runs on after the process-ending
		// call.
		SecurityManager exitTrap = new SecurityManager() {
			@Override public void checkPermission(java.security.Permission permission) {}
			@Override public void checkPermission(java.security.Permission permission, Object context) {}
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		};
		System.setSecurityManager(exitTrap);
		Throwable thrown = null;
		try {
			// destroy reaches the exit call; the exception may come back wrapped, so the loop
			// below follows causes until it finds the trap's SecurityException.
			_controller.pause().stop().destroy();
		} catch (Throwable t) {
			thrown = t;
		} finally {
			// Removed in finally, so later tests run without the exit trap.
			System.setSecurityManager(null);
		}
		while (thrown != null && !(thrown instanceof SecurityException)) {
			thrown = thrown.getCause();
		}
		assertEquals("exit 0", thrown.getMessage());
		// The listener runs before FMOD.close; logged() leaves out timer ticks, whose timing
		// depends on real time.
		assertEquals(Arrays.asList("listener.destroy(true)", "FMOD.close()"), logged());
		// Because the activity is finishing, AppTestCase.stopApp does not pause and stop it a
		// second time.
		assertTrue(_activity.isFinishing());
	}

	@Test
	public void keychainKeepsStringsAndBooleansAndEachChangeAsksForABackup()
	{
		assertEquals("", _activity.getKeychainValue("name"));
		assertFalse(_activity.getKeychainBool("flag"));
		// Start may already have asked for backups, so the count is taken as a baseline before the
		// setters run.
		int backups = shadowOf(new BackupManager(_activity)).getDataChangedCount();
		_activity.setKeychainValue("name", "Ann");
		_activity.setKeychainBool("flag", true);
		assertEquals("Ann", _activity.getKeychainValue("name"));
		assertTrue(_activity.getKeychainBool("flag"));
		// The value lives in the SharedPreferences file named PREFS_KEYCHAIN, which is the file
		// the backup agent copies.
		assertEquals("Ann", _activity.getSharedPreferences(AppActivity.PREFS_KEYCHAIN, 0).getString("name", null));
		// Two setters give two data-change requests, one for each write.
		assertEquals(backups + 2, shadowOf(new BackupManager(_activity)).getDataChangedCount());
	}

	@Test
	public void theBackupAgentNamedInTheManifestBacksUpTheKeychainFile() throws Exception
	{
		assertEquals(AppBackupAgent.class.getName(), _activity.getApplicationInfo().backupAgentName);
		AppBackupAgent agent = Robolectric.setupBackupAgent(AppBackupAgent.class);
		// Reflection reads the helper dispatcher's private fields to find the helper registered
		// under "keychain" and the preference groups it holds; exactly one group, PREFS_KEYCHAIN,
		// is expected.
		Object dispatcher = ReflectionHelpers.getField(agent, "mDispatcher");
		java.util.Map<?, ?> helpers = ReflectionHelpers.getField(dispatcher, "mHelpers");
		Object helper = helpers.get("keychain");
		assertEquals(Arrays.asList(AppActivity.PREFS_KEYCHAIN), Arrays.asList((String[])ReflectionHelpers.getField(helper, "mPrefGroups")));
	}

	@Test
	public void askOnceFlagsAndTheNotificationPermissionIsRequestedOnce() throws Exception
	{
		assertFalse(_activity.isAskedPlayGamesSignIn());
		_activity.setAskedPlayGamesSignIn();
		assertTrue(_activity.isAskedPlayGamesSignIn());

		assertFalse(_activity.isAskedPostNotication());
		// call() runs the private method by reflection, the way native code reaches it.
		call(_activity, "checkPostNotificationsPermission");
		ShadowActivity.PermissionsRequest request = shadowOf(_activity).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(request.requestedPermissions));
		assertEquals(AppActivity.RC_PERMISSION, request.requestCode);
		assertTrue(_activity.isAskedPostNotication());
		call(_activity, "checkPostNotificationsPermission");
		// The second check makes no new request, so the same request object is still the last one.
		assertSame(request, shadowOf(_activity).getLastRequestedPermission());

		String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
		// Under the same request code, an empty result array is logged as granted and a -1 result
		// as denied, as the last two log lines show.
		_activity.onRequestPermissionsResult(AppActivity.RC_PERMISSION, permissions, new int[0]);
		_activity.onRequestPermissionsResult(AppActivity.RC_PERMISSION, permissions, new int[]{-1});
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppActivity");
		assertTrue(logs.get(logs.size() - 2).msg.endsWith("granted"));
		assertTrue(logs.get(logs.size() - 1).msg.endsWith("denied"));
	}

	@Test
	public void deviceAndAppInfo()
	{
		Settings.Secure.putString(_activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", AppActivity.getAndroidID());

		// getDeviceInfo keeps its result in a static field; clearing that field makes it build the
		// text again from the patched Build fields.
		ReflectionHelpers.setStaticField(AppActivity.class, "_deviceInfo", "");
		for (String field : new String[]{"DEVICE", "MODEL", "MANUFACTURER", "PRODUCT", "BRAND"}) {
			// Each field becomes "fifteen-chars-" followed by its first letter, 15 characters in
			// all, e.g. MODEL gives "fifteen-chars-M".
			ReflectionHelpers.setStaticField(Build.class, field, "fifteen-chars-" + field.charAt(0));
		}
		String info = AppActivity.getDeviceInfo();
		// Four fields are joined with "/": DEVICE, MODEL, MANUFACTURER and PRODUCT; BRAND does not
		// appear. MODEL and MANUFACTURER both start with M and so give the same part.
		assertEquals("fifteen-chars-D/fifteen-chars-M/fifteen-chars-M/fifteen-chars-P", info);

		assertEquals("9.8.2", _activity.getVersionName());
		assertEquals(982, _activity.getVersionCode());
		// No device token has been received yet, so the getter returns an empty string.
		assertEquals("", _activity.getDeviceToken());
	}

	@Test
	public void textChecks()
	{
		// regexContains finds the pattern anywhere, while regexMatches needs the whole string; the
		// third argument turns off case, and an invalid pattern such as "(" gives false rather
		// than an exception.
		assertTrue(AppActivity.regexContains("abc", "b", false));
		assertFalse(AppActivity.regexMatches("abc", "b", false));
		assertTrue(AppActivity.regexMatches("ABC", "abc", true));
		assertFalse(AppActivity.regexMatches("ABC", "abc", false));
		assertTrue(AppActivity.regexContains("ПРИВЕТ", "привет", true));
		assertFalse(AppActivity.regexContains("abc", "(", false));
		assertFalse(AppActivity.regexMatches("abc", "(", false));

		// Spaces and Cyrillic letters count as alphanumeric and a hyphen does not; an empty string
		// gives false.
		assertFalse(AppActivity.stringContainsNonAlphaNumeric("ab 12 Жд"));
		assertTrue(AppActivity.stringContainsNonAlphaNumeric("ab-12"));
		assertFalse(AppActivity.stringContainsNonAlphaNumeric(""));

		// An emoji made of a surrogate pair is found at either end, and the arrow U+2192 counts as
		// well; a lone digit does not.
		assertTrue(AppActivity.stringContainsEmoji("hi \uD83D\uDE00"));
		assertTrue(AppActivity.stringContainsEmoji("go \u2192"));
		assertTrue(AppActivity.stringContainsEmoji("\uD83D\uDE80 up"));
		assertFalse(AppActivity.stringContainsEmoji("0"));
		assertFalse(AppActivity.stringContainsEmoji("plain text"));
	}

	@Test
	public void datesInTheGivenLocale()
	{
		TimeZone zone = TimeZone.getDefault();
		// With UTC as the default zone, time 0 falls on Thursday, 1 January 1970; the old zone is
		// restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			assertEquals("четверг, 1 января 1970 г.", AppActivity.dateToString(0, "ru"));
			assertEquals("quinta-feira, 1 de janeiro de 1970", AppActivity.dateToString(0, "pt-BR"));
			// 86400 yields Friday, one day after time 0, so these helpers take seconds.
			assertEquals("пятница", AppActivity.dayOfWeekToString(86400, "ru"));
			assertEquals("sexta-feira", AppActivity.dayOfWeekToString(86400, "pt-BR"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void portCheckOnThisMachine() throws Exception
	{
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		int closedPort;
		// Port 0 lets the system pick a free loopback port, and the backlog is 1.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// A port that accepts the connection gives an empty string.
			assertEquals("", AppActivity.checkPortOpen(host, server.getLocalPort(), 2));
			// The port is kept so it can be tried again after try-with-resources has closed the
			// server.
			closedPort = server.getLocalPort();
		}
		String message = AppActivity.checkPortOpen(host, closedPort, 2);
		assertNotNull(message);
		// A failed connection gives a message that is neither null nor empty.
		assertNotEquals("", message);
	}

	@Test
	public void dialogOkReachesNativeCodeOnceOnTheGLThread()
	{
		_activity.showDialog("Title", "Message");
		idle();
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click does not call native code directly; the call is queued and arrives only when
		// the looper runs, exactly once.
		assertTrue(natives("dialogButtonClickJNI").isEmpty());
		idle();
		assertEquals(Arrays.asList("dialogButtonClickJNI()"), natives("dialogButtonClickJNI"));
	}

	@Test
	public void dialogQueuedForACollectedActivityIsDropped()
	{
		// the handler holds the activity weakly; once it is collected the reference is empty
		AppHandler handler = ReflectionHelpers.getField(_activity, "_handler");
		// Clearing the weak reference stands for the activity having been collected; the queued
		// show finds no activity and no dialog appears.
		ReflectionHelpers.<WeakReference<?>>getField(handler, "_activity").clear();
		_activity.showDialog("Title", "Message");
		idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void visibleFramePollingReportsOnlyChangesAndOnlyWhileStarted() throws Exception
	{
		// the first tick comes a second after start, then one every 500 ms
		Thread.sleep(1100);
		idle();
		// Only one report comes after the first tick, and none after later ticks, because the
		// visible frame has not changed.
		assertEquals(1, frameReports());
		Thread.sleep(600);
		idle();
		assertEquals(1, frameReports());
		_controller.pause().stop();
		// Stopping sets the timer field to null, and starting again creates a new timer.
		assertNull(ReflectionHelpers.getField(_activity, "_checkVisibleRectTimer"));
		_controller.start().resume();
		assertNotNull(ReflectionHelpers.getField(_activity, "_checkVisibleRectTimer"));
	}

	/**
	 * A slow start may already have had the first tick.
	 */
	private int frameReports()
	{
		// The start calls are included because a slow start may already have logged the first
		// tick.
		List<NativeLog.Call> calls = new ArrayList<>(_startCalls);
		calls.addAll(NativeLog.calls());
		calls.removeIf(call -> !call._name.equals("visibleRectChangedJNI"));
		return calls.size();
	}

	@Test
	public void clipboardRoundTripsTextAndReadsEmptyWhenThereIsNone() throws Exception
	{
		// With nothing on the clipboard, the read gives an empty string.
		assertEquals("", readClipboard());
		call(_activity, "setClipboardText", "copied");
		// Setting the text is queued, so the looper must run before the new text can be read.
		idle();
		assertEquals("copied", readClipboard());
	}

	/**
	 * Native code reads the clipboard from its own thread while the main thread runs.
	 */
	private String readClipboard() throws Exception
	{
		// The read runs on a thread of its own while waitUntil keeps running the main looper, so
		// work that the read hands to the main thread can still finish.
		FutureTask<Object> read = new FutureTask<>(() -> call(_activity, "getClipboardText"));
		new Thread(read).start();
		assertTrue(waitUntil(read::isDone));
		return (String)read.get();
	}
}
