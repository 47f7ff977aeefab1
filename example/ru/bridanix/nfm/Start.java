/*
 * Starts the app under Robolectric as Android would, then does the native library's part: a few
 * calls the game makes, printing each native callback from the native side's log as it arrives.
 * Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package ru.bridanix.nfm;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.bridanix.nfm.jni.NativeLog;

@RunWith(RobolectricTestRunner.class)
public class Start
{
	private int _printed;

	@Test
	public void run()
	{
		AppActivityMain activity = Robolectric.buildActivity(AppActivityMain.class).setup().get();
		say("started " + activity.getClass().getSimpleName() + " " + activity.getVersionName() + " (" + activity.getVersionCode() + ")");

		say("device info: " + AppActivity.getDeviceInfo());

		activity.setKeychainValue("player", "guest");
		say("keychain player = " + activity.getKeychainValue("player"));

		activity.showDialog("Hello", "Tap OK");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		say("dialog shown, pressing OK");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		activity.getBillingSystem().initialize();
		shadowOf(Looper.getMainLooper()).idle();
		say("billing initialize asked");
	}

	private void say(String line)
	{
		System.out.println("[app] " + line);
		var calls = NativeLog.calls();
		for (; _printed < calls.size(); _printed++) {
			System.out.println("[native] " + calls.get(_printed));
		}
	}
}
