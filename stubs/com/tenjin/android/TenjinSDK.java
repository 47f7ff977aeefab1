/*
 * Stand-in for the Tenjin attribution SDK (an attribution service, not rebuilt): it keeps what it
 * is told for the application process and logs each session, event and transaction it would
 * send, unless the user opted out. Nothing leaves the device.
 */
package com.tenjin.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class TenjinSDK
{
	public enum AppStoreType
	{
		googleplay
	}

	private static final String TAG = "TenjinSDK";
	/**
	 * Consent written by a consent management platform under the IAB TCF v2 keys.
	 */
	private static final String CMP_PURPOSE_CONSENTS = "IABTCF_PurposeConsents";
	private static TenjinSDK _instance;

	private final Context _context;
	private final String _apiKey;
	private AppStoreType _appStore;
	private boolean _optedOut;
	private boolean _googleDMAOptedOut;
	private final Set<String> _optedOutParams = new LinkedHashSet<>();
	private final Set<String> _optedInParams = new LinkedHashSet<>();
	private int _subversion;
	private int _conversionValue;
	private String _customerUserId;
	private boolean _cacheEvents;
	private String _installationId;

	private TenjinSDK(Context context, String apiKey)
	{
		_context = context.getApplicationContext();
		_apiKey = apiKey;
	}

	/**
	 * One instance for the application process, made with the first key given.
	 */
	public static synchronized TenjinSDK getInstance(Context context, String apiKey)
	{
		if (_instance == null || _instance._context != context.getApplicationContext()) {
			_instance = new TenjinSDK(context, apiKey);
		}
		return _instance;
	}

	public void setAppStore(AppStoreType appStore)
	{
		_appStore = appStore;
		Log.d(TAG, "appStore=" + appStore);
	}

	public void connect()
	{
		connect(null);
	}

	public void connect(String deepLink)
	{
		send("connect key=" + _apiKey + " store=" + _appStore + " deepLink=" + deepLink);
	}

	public void eventWithName(String eventName)
	{
		send("event " + eventName);
	}

	public void eventWithNameAndValue(String eventName, int eventValue)
	{
		send("event " + eventName + "=" + eventValue);
	}

	public void transaction(String productName, String currencyCode, int quantity, double unitPrice, String purchaseData, String dataSignature)
	{
		send("transaction " + productName + " " + quantity + "x" + unitPrice + " " + currencyCode + " data=" + purchaseData + " signature=" + dataSignature);
	}

	public void optOut()
	{
		_optedOut = true;
		Log.d(TAG, "optOut");
	}

	public void optIn()
	{
		_optedOut = false;
		Log.d(TAG, "optIn");
	}

	public void optOutParams(String[] paramsToRemove)
	{
		_optedOutParams.addAll(Arrays.asList(paramsToRemove));
		Log.d(TAG, "optOutParams " + _optedOutParams);
	}

	public void optInParams(String[] paramsToAdd)
	{
		_optedInParams.addAll(Arrays.asList(paramsToAdd));
		Log.d(TAG, "optInParams " + _optedInParams);
	}

	/**
	 * Opts in or out from purpose 1 of the stored CMP consent; false when no CMP has stored one.
	 */
	public boolean optInOutUsingCMP()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		String consents = prefs.getString(CMP_PURPOSE_CONSENTS, "");
		if (consents.isEmpty()) {
			return false;
		}
		if (consents.charAt(0) == '1') {
			optIn();
		} else {
			optOut();
		}
		return true;
	}

	public void optOutGoogleDMA()
	{
		_googleDMAOptedOut = true;
		Log.d(TAG, "optOutGoogleDMA");
	}

	public void appendAppSubversion(int subversionID)
	{
		_subversion = subversionID;
		Log.d(TAG, "subversion=" + subversionID);
	}

	public void updateConversionValue(int conversionValue)
	{
		_conversionValue = conversionValue;
		Log.d(TAG, "conversionValue=" + conversionValue);
	}

	public void setCustomerUserId(String userId)
	{
		_customerUserId = userId;
	}

	public String getCustomerUserId()
	{
		return _customerUserId;
	}

	public void setCacheEventSetting(boolean setting)
	{
		_cacheEvents = setting;
		Log.d(TAG, "cacheEvents=" + setting);
	}

	public synchronized String getAnalyticsInstallationId()
	{
		if (_installationId == null) {
			_installationId = UUID.randomUUID().toString();
		}
		return _installationId;
	}

	/**
	 * What a send would carry: the request with the kept settings, dropped while opted out.
	 */
	private void send(String request)
	{
		if (_optedOut) {
			Log.d(TAG, "opted out, not sent: " + request);
			return;
		}
		Log.d(TAG, "send " + request + " subversion=" + _subversion + " conversionValue=" + _conversionValue
				+ " userId=" + _customerUserId + " cache=" + _cacheEvents + " dmaOptedOut=" + _googleDMAOptedOut
				+ " paramsOut=" + _optedOutParams + " paramsIn=" + _optedInParams);
	}
}
