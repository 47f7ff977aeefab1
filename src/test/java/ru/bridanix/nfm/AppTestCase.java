/*
 * Starts AppActivityMain from the manifest as Android does, for the tests of each job; gives them
 * the main looper, the native side's log and the private methods that native code calls.
 */
package ru.bridanix.nfm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.bridanix.nfm.jni.NativeLog;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
	protected ActivityController<AppActivityMain> _controller;
	protected AppActivityMain _activity;
	/**
	 * The native calls made while starting; the log then starts empty for the test.
	 */
	protected List<NativeLog.Call> _startCalls;

	@Before
	public void startApp()
	{
		NativeLog.clear();
		// The host's part: Android grants the manifest's normal permissions at install.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
		_controller = Robolectric.buildActivity(AppActivityMain.class).setup();
		_activity = _controller.get();
		idle();
		_startCalls = NativeLog.calls();
		NativeLog.clear();
	}

	/**
	 * Stops the visible-frame timer and Facebook's trackers, which live in process-wide SDK
	 * singletons; destroy would end the process.
	 */
	@After
	public void stopApp()
	{
		if (!_activity.isFinishing()) {
			_controller.pause().stop();
		}
		((Facebook)_activity.getFacebook()).onActivityDestroy(_activity);
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each logged call of one native method, as text: its name and arguments.
	 */
	protected static List<String> natives(String name)
	{
		List<String> found = new ArrayList<>();
		for (NativeLog.Call call : NativeLog.calls(name)) {
			found.add(call.toString());
		}
		return found;
	}

	/**
	 * Every logged native call as text, but for the visible-frame timer's, which tick on real time.
	 */
	protected static List<String> logged()
	{
		List<String> found = new ArrayList<>();
		for (NativeLog.Call call : NativeLog.calls()) {
			if (!call._name.equals("visibleRectChangedJNI")) {
				found.add(call.toString());
			}
		}
		return found;
	}

	/**
	 * Runs the main looper until a native method has been called, for answers from other threads.
	 */
	protected static List<NativeLog.Call> waitFor(String name)
	{
		if (!waitUntil(() -> !NativeLog.calls(name).isEmpty())) {
			fail(name + " was not called");
		}
		return NativeLog.calls(name);
	}

	/**
	 * Runs the main looper until the condition holds, for at most five seconds.
	 */
	protected static boolean waitUntil(BooleanSupplier done)
	{
		for (int i = 0; i < 500; i++) {
			idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return false;
	}

	protected static Object call(Object target, String name, Object... args) throws Exception
	{
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					method.setAccessible(true);
					return method.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}
}
