/*
 * Google sign-in through the real client: the sign-in screen, its result and logout.
 */
package ru.bridanix.nfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tests of the GooglePlay object the activity creates; each natives(name) assertion compares the
 * recorded native calls of that name, rendered as strings like "nativeOnLogin(false, false)".
 */
public class GooglePlayTest extends AppTestCase
{
	@Test
	public void loginStartsSignInAndAResultWithoutAnAccountReportsFailureAndClearsIt()
	{
		GooglePlay googlePlay = (GooglePlay)_activity.getGooglePlay();
		// Seeds the private _account field by reflection, because the test has to see the result
		// clear it, and getAccountForScopes makes an account without a real sign-in.
		ReflectionHelpers.setField(googlePlay, "_account", GoogleSignIn.getAccountForScopes(_activity, new Scope("email")));
		assertNotNull(googlePlay.getAccount());
		googlePlay.login();
		ShadowActivity.IntentForResult started = shadowOf(_activity).getNextStartedActivityForResult();
		// 20000 is the request code login uses; the result below has to carry it back for
		// GooglePlay to handle it.
		assertEquals(20000, started.requestCode);
		assertTrue(started.intent.getComponent().getClassName().contains("SignIn"));
		// A cancelled result with no data has no account in it, so login is reported failed once
		// and the seeded account is dropped.
		shadowOf(_activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("nativeOnLogin(false, false)"), natives("nativeOnLogin"));
		assertNull(googlePlay.getAccount());
	}

	@Test
	public void otherRequestCodesAreLeftAlone()
	{
		// 20001 is not the sign-in code, so onActivityResult returns false and reports nothing to
		// native code.
		assertFalse(((GooglePlay)_activity.getGooglePlay()).onActivityResult(_activity, 20001, Activity.RESULT_OK, null));
		assertTrue(natives("nativeOnLogin").isEmpty());
	}

	@Test
	public void logoutReportsAtOnce()
	{
		// Logout reports straight away, with no activity result and no idle() needed before the
		// check.
		_activity.getGooglePlay().logout();
		assertEquals(Arrays.asList("nativeOnLogout()"), natives("nativeOnLogout"));
	}
}
