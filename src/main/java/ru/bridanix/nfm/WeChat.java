/*
 * Bridges the WeChat open SDK to native code: payment, offline pay, nontax pay, insurance pay and
 * authorization requests are built here and sent through one lazily created IWXAPI, and the SDK's
 * answers come back through onReq and onResp. registerApp has to run first, because getApi builds
 * the API object with whatever _appID holds at its first use and never rebuilds it. Incoming
 * intents reach the SDK only when the host passes them to handleIntent, which names this object as
 * the event handler. Each callback is moved onto the activity's GL thread and dispatched by its
 * runtime type to one of the native static methods.
 */
package ru.bridanix.nfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXNontaxPay;
import com.tencent.mm.opensdk.modelbiz.WXPayInsurance;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelpay.JumpToOfflinePay;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChat implements IWXAPIEventHandler
{
    private final static String TAG=WeChat.class.getSimpleName();

    private final AppActivity _activity;
    /**
     * Set by registerApp and reused both as the app ID in PayReq and for re-registration when the
     * refresh broadcast arrives.
     */
    private String _appID;
    private IWXAPI _api;
    /**
     * Kept so that a repeated registerApp can unregister the previous receiver before adding a new
     * one.
     */
    private BroadcastReceiver _refreshReceiver;

    /**
     * Native callbacks, each receiving the fields of one request or response type, invoked from
     * onReq and onResp on the GL thread.
     */
    private native static void onAuthResp(int type,int errCode,String errStr,String code,String state,String lang,String country);
    private native static void onGetMessageFromWXReq(int type,String openId);
    private native static void onLaunchFromWXReq(int type,String openId);
    private native static void onNontaxPayResp(int type,int errCode,String errStr,String wxOrderId);
    private native static void onOfflinePayResp(int type,int errCode,String errStr);
    private native static void onPayInsuranceResp(int type,int errCode,String errStr,String wxOrderId);
    private native static void onPayResp(int type,int errCode,String errStr,String returnKey);
    private native static void onShowMessageFromWXReq(int type,String openId);

    public WeChat(AppActivity activity)
    {
        _activity=activity;
    }

    /**
     * Builds the API object on first use and keeps it, so later changes to _appID do not reach it;
     * the true argument is passed as the third factory parameter.
     */
    private IWXAPI getApi()
    {
        if(_api==null)
        {
            _api=WXAPIFactory.createWXAPI(_activity,_appID,true);
        }
        return _api;
    }

    public void registerApp(String appID)
    {
        _appID=appID;
        getApi().registerApp(_appID);
        // re-register whenever WeChat asks apps to refresh their registration; a repeat call
        // replaces the receiver of the call before
        if(_refreshReceiver!=null)
        {
            _activity.unregisterReceiver(_refreshReceiver);
        }
        _activity.registerReceiver(
            _refreshReceiver=new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context,Intent intent)
                {
                    // Reads _appID when the broadcast arrives, so it registers with the most
                    // recent ID given to registerApp.
                    getApi().registerApp(_appID);
                }
            },
            new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
        );
    }

    public boolean isAppInstalled()
    {
        return getApi().isWXAppInstalled();
    }

    public void openApp()
    {
        getApi().openWXApp();
    }

    /**
     * Fills a PayReq from values supplied by the caller plus the registered app ID; the answer
     * comes back as a PayResp through onResp.
     */
    public void payReq(String prepayId,String partnerId,String nonceStr,long timeStamp,String packageValue,String sign)
    {
        PayReq req=new PayReq();
        req.appId=_appID;
        req.partnerId=partnerId;
        req.prepayId=prepayId;
        req.nonceStr=nonceStr;
        // PayReq holds the timestamp as a string, so the long is turned into its decimal text, for
        // example 1700000000 becomes "1700000000".
        req.timeStamp=Long.toString(timeStamp);
        req.packageValue=packageValue;
        req.sign=sign;
        getApi().sendReq(req);
    }

    /**
     * The request carries no fields; the result comes back as JumpToOfflinePay.Resp in onResp.
     */
    public void offlinePayReq()
    {
        JumpToOfflinePay.Req req=new JumpToOfflinePay.Req();
        getApi().sendReq(req);
    }

    public void nontaxPayReq(String url)
    {
        WXNontaxPay.Req req=new WXNontaxPay.Req();
        req.url=url;
        getApi().sendReq(req);
    }

    public void payInsuranceReq(String url)
    {
        WXPayInsurance.Req req=new WXPayInsurance.Req();
        req.url=url;
        getApi().sendReq(req);
    }

    /**
     * The state value is returned unchanged in SendAuth.Resp, where onAuthResp passes it to native
     * code beside the authorization code.
     */
    public void authReq(String scope,String state)
    {
        SendAuth.Req req=new SendAuth.Req();
        req.scope=scope;
        req.state=state;
        getApi().sendReq(req);
    }

    /**
     * Returns the SDK's verdict on whether the intent was a WeChat callback; matching intents make
     * the SDK call onReq or onResp on this object.
     */
    public boolean handleIntent(Intent intent)
    {
        return getApi().handleIntent(intent,this);
    }

    @Override
    public void onReq(final BaseReq baseReq)
    {
        // The request is captured as final and inspected later on the GL thread, so the native
        // callback runs there and not on the caller's thread.
        _activity.runOnGLThread(
            new Runnable()
            {
                @Override
                public void run()
                {
                    if(baseReq instanceof GetMessageFromWX.Req)
                    {
                        GetMessageFromWX.Req req=(GetMessageFromWX.Req)baseReq;
                        onGetMessageFromWXReq(req.getType(),req.openId);
                    }
                    else if(baseReq instanceof ShowMessageFromWX.Req)
                    {
                        ShowMessageFromWX.Req req=(ShowMessageFromWX.Req)baseReq;
                        onShowMessageFromWXReq(req.getType(),req.openId);
                    }
                    else if(baseReq instanceof LaunchFromWX.Req)
                    {
                        LaunchFromWX.Req req=(LaunchFromWX.Req)baseReq;
                        onLaunchFromWXReq(req.getType(),req.openId);
                    }
                    else
                    {
                        // Requests that fit none of the three types are only logged, with no
                        // native call.
                        Log.d(TAG,"onReq() -> unhandled req type:"+baseReq.getClass().getSimpleName());
                    }
                }
            });
    }

    @Override
    public void onResp(final BaseResp baseResp)
    {
        // Like onReq, the response is classified on the GL thread, and each type is matched to the
        // native method taking its fields.
        _activity.runOnGLThread(
            new Runnable()
            {
                @Override
                public void run()
                {
                    if(baseResp instanceof PayResp)
                    {
                        PayResp resp=(PayResp)baseResp;
                        onPayResp(resp.getType(),resp.errCode,resp.errStr,resp.returnKey);
                    }
                    else if(baseResp instanceof JumpToOfflinePay.Resp)
                    {
                        JumpToOfflinePay.Resp resp=(JumpToOfflinePay.Resp)baseResp;
                        onOfflinePayResp(resp.getType(),resp.errCode,resp.errStr);
                    }
                    else if(baseResp instanceof WXNontaxPay.Resp)
                    {
                        WXNontaxPay.Resp resp=(WXNontaxPay.Resp)baseResp;
                        onNontaxPayResp(resp.getType(),resp.errCode,resp.errStr,resp.wxOrderId);
                    }
                    else if(baseResp instanceof WXPayInsurance.Resp)
                    {
                        WXPayInsurance.Resp resp=(WXPayInsurance.Resp)baseResp;
                        onPayInsuranceResp(resp.getType(),resp.errCode,resp.errStr,resp.wxOrderId);
                    }
                    else if(baseResp instanceof SendAuth.Resp)
                    {
                        SendAuth.Resp resp=(SendAuth.Resp)baseResp;
                        onAuthResp(resp.getType(),resp.errCode,resp.errStr,resp.code,resp.state,resp.lang,resp.country);
                    }
                    else
                    {
                        // Response types outside the five handled ones are only logged, so native
                        // code gets no answer for them.
                        Log.d(TAG,"onResp() -> unhandled resp type:"+baseResp.getClass().getSimpleName());
                    }
                }
            });
    }

}
