/*
 * Adapts the Tenjin SDK to the TenjinProviderBase interface. The constructor obtains the SDK
 * object once from the activity and API key. Every override forwards its arguments unchanged to
 * the matching SDK call and returns that call's result where there is one. No state is kept beyond
 * that SDK object, which getTenjinSDK also exposes for direct use.
 */
package ru.bridanix.nfm;

import android.app.Activity;

import com.tenjin.android.TenjinSDK;

public class TenjinProvider extends TenjinProviderBase
{
    private final Activity _activity;
    private final TenjinSDK _tenjinSDK;

    public TenjinProvider(Activity activity, String apiKey)
    {
        _activity = activity;
        // Obtained eagerly, so the SDK object exists before connect is called or any event is
        // sent.
        _tenjinSDK = TenjinSDK.getInstance(activity, apiKey);
    }

    @Override
    public void connect()
    {
        _tenjinSDK.connect();
    }

    @Override
    public void connect(String deepLink)
    {
        _tenjinSDK.connect(deepLink);
    }

    @Override
    public void sendEvent(String eventName)
    {
        _tenjinSDK.eventWithName(eventName);
    }

    @Override
    public void sendEvent(String eventName, int eventValue)
    {
        _tenjinSDK.eventWithNameAndValue(eventName, eventValue);
    }

    @Override
    public void transactionAndroid(String productName, String currencyCode, int quantity, double unitPrice, String purchaseData, String dataSignature)
    {
        // Purchase data and signature are passed through as given, and this provider does no
        // checking of its own on them.
        _tenjinSDK.transaction(productName, currencyCode, quantity, unitPrice, purchaseData, dataSignature);
    }

    @Override
    public void optOut()
    {
        _tenjinSDK.optOut();
    }

    @Override
    public void optIn()
    {
        _tenjinSDK.optIn();
    }

    @Override
    public void optOutParams(String[] paramsToRemove)
    {
        _tenjinSDK.optOutParams(paramsToRemove);
    }

    @Override
    public void optInParams(String[] paramsToAdd)
    {
        _tenjinSDK.optInParams(paramsToAdd);
    }

    @Override
    public boolean optInOutUsingCMP()
    {
        return _tenjinSDK.optInOutUsingCMP();
    }

    @Override
    public void optOutGoogleDMA()
    {
        _tenjinSDK.optOutGoogleDMA();
    }

    @Override
    public void appendAppSubversion(int subversionID)
    {
        _tenjinSDK.appendAppSubversion(subversionID);
    }

    @Override
    public void updateConversionValue(int conversionValue)
    {
        _tenjinSDK.updateConversionValue(conversionValue);
    }

    @Override
    public void setCustomUserID(String uid)
    {
        // The names differ: the base method says custom user ID, while the SDK call says customer
        // user id. The value passes through unchanged.
        _tenjinSDK.setCustomerUserId(uid);
    }

    @Override
    public String getCustomUserID()
    {
        return _tenjinSDK.getCustomerUserId();
    }

    @Override
    public void setCacheEventSetting(boolean value)
    {
        _tenjinSDK.setCacheEventSetting(value);
    }

    @Override
    public String getAnalyticsInstallationID()
    {
        return _tenjinSDK.getAnalyticsInstallationId();
    }

    public TenjinSDK getTenjinSDK()
    {
        // Hands out the wrapped SDK for callers that need SDK calls beyond the forwarding methods
        // here.
        return _tenjinSDK;
    }
}
