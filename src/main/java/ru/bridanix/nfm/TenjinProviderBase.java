/*
 * Tenjin attribution component that AppActivity creates through createTenjinProvider; native code
 * calls these.
 */
package ru.bridanix.nfm;

/**
 * Every call is abstract and is passed to the subclass that createTenjinProvider returns;
 * AppActivityTest only checks that getTenjinProvider("key") gives a TenjinProvider, so these
 * signatures are the contract that native code relies on.
 */
public abstract class TenjinProviderBase
{
	public abstract void connect();
	/**
	 * Overloads connect() for callers that hold a deep link; sendEvent below likewise has a form
	 * with and without an int value.
	 */
	public abstract void connect(String deepLink);
	public abstract void sendEvent(String eventName);
	public abstract void sendEvent(String eventName, int eventValue);
	/**
	 * Takes the purchase data and its signature as separate strings, next to the quantity and
	 * per-unit price of the product.
	 */
	public abstract void transactionAndroid(String productName, String currencyCode, int quantity, double unitPrice, String purchaseData, String dataSignature);
	public abstract void optOut();
	public abstract void optIn();
	public abstract void optOutParams(String[] paramsToRemove);
	public abstract void optInParams(String[] paramsToAdd);
	public abstract boolean optInOutUsingCMP();
	public abstract void optOutGoogleDMA();
	public abstract void appendAppSubversion(int subversionID);
	public abstract void updateConversionValue(int conversionValue);
	public abstract void setCustomUserID(String uid);
	public abstract String getCustomUserID();
	public abstract void setCacheEventSetting(boolean value);
	public abstract String getAnalyticsInstallationID();
}
