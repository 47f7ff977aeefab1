/*
 * WeChat on the real OpenSDK with no WeChat app installed, created with the app as the native
 * side does; requests and responses are routed by type to native code on the GL thread.
 */
package ru.bridanix.nfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXNontaxPay;
import com.tencent.mm.opensdk.modelbiz.WXPayInsurance;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelpay.JumpToOfflinePay;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import ru.bridanix.nfm.jni.NativeLog;

/**
 * Each test builds WeChat directly on the activity; callbacks are queued for the GL thread and
 * reach native code only when idle() runs them.
 */
public class WeChatTest extends AppTestCase
{
	@Test
	public void registerRegistersTheRefreshReceiverAndRequestsStartNothingWithoutWeChat()
	{
		WeChat weChat = new WeChat(_activity);
		weChat.registerApp("wx0000000000000000");
		boolean registered = false;
		// Passes if any registered receiver's filter has the WeChat refresh action; the order of
		// registration does not matter.
		for (ShadowApplication.Wrapper wrapper : shadowOf(_activity.getApplication()).getRegisteredReceivers()) {
			registered |= wrapper.getIntentFilter().hasAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		}
		assertTrue(registered);
		// Robolectric's package manager has no WeChat app, so every request below starts no
		// activity.
		assertFalse(weChat.isAppInstalled());
		weChat.openApp();
		weChat.payReq("prepay", "partner", "nonce", 1400000000L, "Sign=WXPay", "sign");
		weChat.offlinePayReq();
		weChat.nontaxPayReq("https://pay.example/nontax");
		weChat.payInsuranceReq("https://pay.example/insurance");
		weChat.authReq("snsapi_userinfo", "state-1");
		idle();
		assertNull(shadowOf(_activity).getNextStartedActivity());
		// An intent not coming from WeChat is not handled and returns false.
		assertFalse(weChat.handleIntent(new Intent("not.wechat")));
	}

	@Test
	public void requestsFromWeChatGoByTypeToNativeCodeOnTheGLThread()
	{
		WeChat weChat = new WeChat(_activity);
		GetMessageFromWX.Req get = new GetMessageFromWX.Req();
		get.openId = "o1";
		ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
		show.openId = "o2";
		LaunchFromWX.Req launch = new LaunchFromWX.Req();
		launch.openId = "o3";
		weChat.onReq(get);
		weChat.onReq(show);
		weChat.onReq(launch);
		weChat.onReq(new SendAuth.Req());
		// onReq only queues the native calls, so nothing is logged before idle().
		assertTrue(logged().isEmpty());
		idle();
		// SendAuth.Req has no native callback, so four requests give three entries, each with the
		// request's type and openId.
		assertEquals(Arrays.asList("onGetMessageFromWXReq(" + get.getType() + ", o1)", "onShowMessageFromWXReq(" + show.getType() + ", o2)",
				"onLaunchFromWXReq(" + launch.getType() + ", o3)"), logged());
	}

	@Test
	public void eachResponseTypeReachesItsNativeCallbackOnce()
	{
		WeChat weChat = new WeChat(_activity);
		// Marks each response failed with errCode -1 and errStr "failed", values every native call
		// then repeats.
		PayResp pay = failed(new PayResp());
		pay.returnKey = "key";
		JumpToOfflinePay.Resp offline = failed(new JumpToOfflinePay.Resp());
		WXNontaxPay.Resp nontax = failed(new WXNontaxPay.Resp());
		nontax.wxOrderId = "n1";
		WXPayInsurance.Resp insurance = failed(new WXPayInsurance.Resp());
		insurance.wxOrderId = "i1";
		SendAuth.Resp auth = failed(new SendAuth.Resp());
		auth.code = "c";
		auth.state = "s";
		auth.lang = "en";
		auth.country = "US";
		// SendMessageToWX.Resp has no native callback: six responses give five entries, each once
		// and in order.
		for (BaseResp resp : new BaseResp[]{pay, offline, nontax, insurance, auth, new SendMessageToWX.Resp()}) {
			weChat.onResp(resp);
		}
		idle();
		assertEquals(Arrays.asList("onPayResp(" + pay.getType() + ", -1, failed, key)", "onOfflinePayResp(" + offline.getType() + ", -1, failed)",
				"onNontaxPayResp(" + nontax.getType() + ", -1, failed, n1)", "onPayInsuranceResp(" + insurance.getType() + ", -1, failed, i1)",
				"onAuthResp(" + auth.getType() + ", -1, failed, c, s, en, US)"), logged());
	}

	/**
	 * The generic return hands back the same subtype, so type-specific fields can still be set on
	 * the result.
	 */
	private static <T extends BaseResp> T failed(T resp)
	{
		resp.errCode = -1;
		resp.errStr = "failed";
		return resp;
	}
}
