/*
 * Billing component that AppActivity creates through createBillingSystem; native code calls these,
 * and the answers come back through the subclass's own native callbacks.
 */
package ru.bridanix.nfm;

import android.content.Intent;

public abstract class BillingSystemBase
{
	public abstract void initialize();
	public abstract void destroy();
	public abstract boolean isReady();
	public abstract void queryProductDetails(String[] productIds);
	public abstract void queryPurchases();
	public abstract void launchBillingFlow(String productID);
	public abstract void consumePurchase(String purchaseToken);

	/**
	 * Gets the launch intent on a fresh start and every new intent; does nothing unless a
	 * subclass needs them.
	 */
	public void onNewIntent(Intent intent)
	{
	}
}
