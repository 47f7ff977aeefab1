/*
 * Facebook through the real SDK: login and its result, token and profile trackers, Graph
 * responses by tag.
 */
package ru.bridanix.nfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import ru.bridanix.nfm.jni.NativeLog;

/**
 * These tests drive login results, token changes and Graph responses into the component and read
 * what reaches native code from the native log.
 */
public class FacebookTest extends AppTestCase
{
	private static AccessToken token(String value)
	{
		// The expiry is set to the largest possible date so the token never expires during a test,
		// and "user-1" is read back as the user id.
		return new AccessToken(value, "000000000000000", "user-1", null, null, null, null, new Date(Long.MAX_VALUE), null, null);
	}

	@After
	public void logOut()
	{
		// The current token is shared by the whole process, so it is cleared to make the next test
		// start logged out.
		AccessToken.setCurrentAccessToken(null);
	}

	@Test
	public void loginStartsFacebookAndACancelledResultReportsCancel()
	{
		_activity.getFacebook().login();
		ShadowActivity.IntentForResult started = shadowOf(_activity).getNextStartedActivityForResult();
		// Login opens the SDK's activity for a result under request code 64206.
		assertEquals(64206, started.requestCode);
		assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
		shadowOf(_activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		// A cancelled result reaches native code once, as nativeOnLogin(false, true).
		assertEquals(Arrays.asList("nativeOnLogin(false, true)"), natives("nativeOnLogin"));
	}

	@Test
	public void tokenStateFollowsTheCurrentTokenAndApiNeedsOne()
	{
		FacebookBase facebook = _activity.getFacebook();
		assertFalse(facebook.isLoggedIn());
		assertTrue(facebook.getAccessToken().isEmpty());
		// Without a token the request is not made, so no API response reaches native code.
		facebook.api("me", new Bundle(), "me-tag");
		idle();
		assertTrue(natives("nativeOnApiResponse").isEmpty());

		// Setting the current token sets off the token tracker, which sends the new token to
		// native code; logout sends an empty token.
		AccessToken.setCurrentAccessToken(token("token-1"));
		idle();
		assertTrue(facebook.isLoggedIn());
		assertEquals("token-1", facebook.getAccessToken().getString("token"));
		assertEquals("user-1", facebook.getAccessToken().getString("userID"));
		facebook.logout();
		idle();
		assertEquals(Arrays.asList("nativeOnAccessTokenChanged(token-1)", "nativeOnAccessTokenChanged()"), natives("nativeOnAccessTokenChanged"));
	}

	@Test
	public void trackersStopWhenTheActivityIsDestroyed()
	{
		((Facebook)_activity.getFacebook()).onActivityDestroy(_activity);
		// With the trackers stopped, a token change no longer reaches native code.
		AccessToken.setCurrentAccessToken(token("token-2"));
		idle();
		assertTrue(natives("nativeOnAccessTokenChanged").isEmpty());
	}

	@Test
	public void graphResponsesGoBackWithTheirTagAndTheProfileTagIsParsed() throws Exception
	{
		Facebook facebook = (Facebook)_activity.getFacebook();
		GraphRequest request = new GraphRequest();
		JSONObject profile = new JSONObject("{\"id\":\"7\",\"name\":\"Ann Lee\",\"last_name\":\"Lee\",\"picture\":{\"data\":{\"url\":\"http://pic\"}}}");
		// The "__profile__" tag sends the response to nativeOnFetchProfile with a Bundle at index
		// 2: id and name are copied, missing first_name and email become empty strings, and
		// image_url comes from picture.data.url.
		call(facebook, "onApiResponse", new GraphResponse(request, null, "", profile), "__profile__");
		Bundle parsed = (Bundle)NativeLog.calls("nativeOnFetchProfile").get(0)._args[2];
		assertEquals("7", parsed.getString("id"));
		assertEquals("Ann Lee", parsed.getString("name"));
		assertEquals("", parsed.getString("first_name"));
		assertEquals("", parsed.getString("email"));
		assertEquals("http://pic", parsed.getString("image_url"));

		call(facebook, "onApiResponse", new GraphResponse(request, null, "", new JSONObject("{\"id\":\"8\"}")), "__profile__");
		// A profile without a picture gives an empty image_url.
		assertEquals("", ((Bundle)NativeLog.calls("nativeOnFetchProfile").get(1)._args[2]).getString("image_url"));

		call(facebook, "onApiResponse", new GraphResponse(request, null, new FacebookRequestError(190, "OAuthException", "expired")), "__profile__");
		// An error response comes back as (false, "", null), with no Bundle.
		assertEquals(Arrays.asList(false, "", null), Arrays.asList(NativeLog.calls("nativeOnFetchProfile").get(2)._args));

		// Any other tag goes to nativeOnApiResponse as (true, "", tag, JSON object), with no
		// parsing.
		call(facebook, "onApiResponse", new GraphResponse(request, null, "", profile), "friends");
		Object[] args = NativeLog.calls("nativeOnApiResponse").get(0)._args;
		assertEquals(Arrays.asList(true, "", "friends"), Arrays.asList(args).subList(0, 3));
		assertEquals("Ann Lee", ((JSONObject)args[3]).getString("name"));
		assertNull(NativeLog.calls("nativeOnFetchProfile").get(2)._args[2]);
	}
}
