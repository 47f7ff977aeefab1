/*
 * Stand-in for the game's native library (C++, not in this repo): one Robolectric shadow for each
 * class that declares native methods, listed under shadows= in robolectric.properties. Each native
 * method only records its name and arguments in NativeLog. Shadowing also makes Robolectric
 * instrument these classes, which turns their System.loadLibrary calls into no-ops.
 */
package ru.bridanix.nfm.jni;

import android.os.Bundle;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import ru.bridanix.nfm.AppActivity;
import ru.bridanix.nfm.BillingSystem;
import ru.bridanix.nfm.CASProvider;
import ru.bridanix.nfm.CASProviderStatusHandler;
import ru.bridanix.nfm.Facebook;
import ru.bridanix.nfm.GooglePlay;
import ru.bridanix.nfm.PlayGamesService;
import ru.bridanix.nfm.ReviewProvider;
import ru.bridanix.nfm.WeChat;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;

/**
 * Calls are recorded under the bare method name with no class, so Facebook's and GooglePlay's
 * nativeOnLogin share one name, and NativeLog.calls("nativeOnLogin") returns both in call order.
 * Argument arrays such as purchases or product details go into the log as the same array objects
 * that were passed, so a later change to such an array also shows in the recorded call.
 */
public final class NativeLibrary
{
	private NativeLibrary()
	{
	}

	@Implements(AppActivity.class)
	public static class AppActivityShadow extends ShadowActivity
	{
		@Implementation protected void onDestroyJNI() { NativeLog.record("onDestroyJNI"); }
		@Implementation protected void dialogButtonClickJNI() { NativeLog.record("dialogButtonClickJNI"); }
		@Implementation protected void visibleRectChangedJNI(int left, int top, int right, int bottom) { NativeLog.record("visibleRectChangedJNI", left, top, right, bottom); }
	}

	@Implements(BillingSystem.class)
	public static class BillingSystemShadow
	{
		@Implementation protected void onBillingSetupFinishedJNI(int responseCode, String debugMessage) { NativeLog.record("onBillingSetupFinishedJNI", responseCode, debugMessage); }
		@Implementation protected void onProductDetailsResponseJNI(int responseCode, String debugMessage, ProductDetails[] productDetailsResponse) { NativeLog.record("onProductDetailsResponseJNI", responseCode, debugMessage, productDetailsResponse); }
		@Implementation protected void onQueryPurchasesJNI(int responseCode, String debugMessage, Purchase[] purchases) { NativeLog.record("onQueryPurchasesJNI", responseCode, debugMessage, purchases); }
		@Implementation protected void onPurchasesUpdatedJNI(int responseCode, String debugMessage, Purchase[] purchases) { NativeLog.record("onPurchasesUpdatedJNI", responseCode, debugMessage, purchases); }
		@Implementation protected void onConsumeResponseJNI(int responseCode, String debugMessage, String purchaseToken) { NativeLog.record("onConsumeResponseJNI", responseCode, debugMessage, purchaseToken); }
	}

	@Implements(CASProvider.class)
	public static class CASProviderShadow
	{
		@Implementation protected void onInitCompleted(boolean success) { NativeLog.record("onInitCompleted", success); }
		@Implementation public void onComplete() { NativeLog.record("onComplete"); }
		@Implementation public void onClicked() { NativeLog.record("onClicked"); }
		@Implementation public void onClosed() { NativeLog.record("onClosed"); }
		@Implementation public void onShowFailed(String message) { NativeLog.record("onShowFailed", message); }
		@Implementation protected void onAdLoaded(int adType) { NativeLog.record("onAdLoaded", adType); }
		@Implementation protected void onAdFailedToLoad(int adType, String message) { NativeLog.record("onAdFailedToLoad", adType, message); }
		@Implementation protected void onShown(CASProviderStatusHandler impressionData) { NativeLog.record("onShown", impressionData); }
	}

	@Implements(Facebook.class)
	public static class FacebookShadow
	{
		@Implementation protected void nativeOnLogin(boolean success, boolean cancel) { NativeLog.record("nativeOnLogin", success, cancel); }
		@Implementation protected void nativeOnAccessTokenChanged(String token) { NativeLog.record("nativeOnAccessTokenChanged", token); }
		@Implementation protected void nativeOnProfileChanged() { NativeLog.record("nativeOnProfileChanged"); }
		@Implementation protected void nativeOnApiResponse(boolean success, String message, String tag, JSONObject response) { NativeLog.record("nativeOnApiResponse", success, message, tag, response); }
		@Implementation protected void nativeOnFetchProfile(boolean success, String message, Bundle profile) { NativeLog.record("nativeOnFetchProfile", success, message, profile); }
	}

	@Implements(GooglePlay.class)
	public static class GooglePlayShadow
	{
		@Implementation protected void nativeOnLogin(boolean success, boolean cancel) { NativeLog.record("nativeOnLogin", success, cancel); }
		@Implementation protected void nativeOnLogout() { NativeLog.record("nativeOnLogout"); }
	}

	@Implements(PlayGamesService.class)
	public static class PlayGamesServiceShadow
	{
		@Implementation protected void nativeOnAuthenticated(boolean authenticated) { NativeLog.record("nativeOnAuthenticated", authenticated); }
	}

	@Implements(ReviewProvider.class)
	public static class ReviewProviderShadow
	{
		@Implementation protected void onReviewFlowComplete() { NativeLog.record("onReviewFlowComplete"); }
		@Implementation protected void onReviewFlowFailure(String message) { NativeLog.record("onReviewFlowFailure", message); }
	}

	@Implements(WeChat.class)
	public static class WeChatShadow
	{
		@Implementation protected static void onAuthResp(int type, int errCode, String errStr, String code, String state, String lang, String country) { NativeLog.record("onAuthResp", type, errCode, errStr, code, state, lang, country); }
		@Implementation protected static void onGetMessageFromWXReq(int type, String openId) { NativeLog.record("onGetMessageFromWXReq", type, openId); }
		@Implementation protected static void onLaunchFromWXReq(int type, String openId) { NativeLog.record("onLaunchFromWXReq", type, openId); }
		@Implementation protected static void onNontaxPayResp(int type, int errCode, String errStr, String wxOrderId) { NativeLog.record("onNontaxPayResp", type, errCode, errStr, wxOrderId); }
		@Implementation protected static void onOfflinePayResp(int type, int errCode, String errStr) { NativeLog.record("onOfflinePayResp", type, errCode, errStr); }
		@Implementation protected static void onPayInsuranceResp(int type, int errCode, String errStr, String wxOrderId) { NativeLog.record("onPayInsuranceResp", type, errCode, errStr, wxOrderId); }
		@Implementation protected static void onPayResp(int type, int errCode, String errStr, String returnKey) { NativeLog.record("onPayResp", type, errCode, errStr, returnKey); }
		@Implementation protected static void onShowMessageFromWXReq(int type, String openId) { NativeLog.record("onShowMessageFromWXReq", type, openId); }
	}

	/**
	 * SmartFoxHandler is package-private, so it is named by string.
	 */
	@Implements(className = "ru.bridanix.nfm.SmartFoxHandler")
	public static class SmartFoxHandlerShadow
	{
		@Implementation protected void onConnection(int id, boolean success) { NativeLog.record("onConnection", id, success); }
		@Implementation protected void onConnectionLost(int id, String reason) { NativeLog.record("onConnectionLost", id, reason); }
		@Implementation protected void onConnectionRetry(int id) { NativeLog.record("onConnectionRetry", id); }
		@Implementation protected void onConnectionResume(int id) { NativeLog.record("onConnectionResume", id); }
		@Implementation protected void onUDPInit(int id, boolean success) { NativeLog.record("onUDPInit", id, success); }
		@Implementation protected void onLogin(int id, User user, String zone, SFSObject data) { NativeLog.record("onLogin", id, user, zone, data); }
		@Implementation protected void onLoginError(int id, int errorCode, String errorMessage) { NativeLog.record("onLoginError", id, errorCode, errorMessage); }
		@Implementation protected void onLogout(int id) { NativeLog.record("onLogout", id); }
		@Implementation protected void onRoomJoin(int id, SFSRoom room) { NativeLog.record("onRoomJoin", id, room); }
		@Implementation protected void onRoomJoinError(int id, String errorMessage) { NativeLog.record("onRoomJoinError", id, errorMessage); }
		@Implementation protected void onUserEnterRoom(int id, SFSUser user, SFSRoom room) { NativeLog.record("onUserEnterRoom", id, user, room); }
		@Implementation protected void onUserExitRoom(int id, SFSUser user, SFSRoom room) { NativeLog.record("onUserExitRoom", id, user, room); }
		@Implementation protected void onExtensionResponse(int id, String cmd, SFSObject params) { NativeLog.record("onExtensionResponse", id, cmd, params); }
		@Implementation protected void onPingPong(int id, int lagValue) { NativeLog.record("onPingPong", id, lagValue); }
	}
}
