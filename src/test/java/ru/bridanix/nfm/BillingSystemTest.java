/*
 * Billing through the real Play Billing client, which answers as on a device without a store.
 */
package ru.bridanix.nfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import ru.bridanix.nfm.jni.NativeLog;

/**
 * The billing client answers each request with a non-zero code, so these tests check how each
 * answer reaches native code.
 */
public class BillingSystemTest extends AppTestCase
{
	private BillingSystem billing()
	{
		return (BillingSystem)_activity.getBillingSystem();
	}

	private static BillingResult result(int code, String message)
	{
		return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
	}

	private static ProductDetails product(String id)
	{
		// A minimal one-time product with a one-dollar price; ProductDetails has no public
		// constructor, so reflection calls its constructor that takes JSON text.
		String json = "{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"title\":\"T\",\"name\":\"N\",\"description\":\"D\",\"skuDetailsToken\":\"tok\","
				+ "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":1000000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$1\"}}";
		return ReflectionHelpers.callConstructor(ProductDetails.class, ClassParameter.from(String.class, json));
	}

	@Test
	public void initializeWithoutAStoreReportsBillingUnavailable()
	{
		billing().initialize();
		waitFor("onBillingSetupFinishedJNI");
		// Setup ends with code 3 and the client's debug message, and billing does not report
		// itself ready.
		assertEquals(Arrays.asList("onBillingSetupFinishedJNI(3, Billing service unavailable on device.)"), natives("onBillingSetupFinishedJNI"));
		assertFalse(billing().isReady());
	}

	@Test
	public void queriesAndConsumeAnswerThroughTheirCallbacks()
	{
		billing().queryProductDetails(new String[]{"gems"});
		billing().queryPurchases();
		billing().consumePurchase("purchase-token");
		// Each callback passes the response code at index 0; the details callback has an empty
		// product array at index 2, and the consume callback repeats the token at index 2.
		Object[] details = waitFor("onProductDetailsResponseJNI").get(0)._args;
		int code = (Integer)details[0];
		assertTrue(code != 0);
		assertEquals(0, ((Object[])details[2]).length);
		assertEquals(code, waitFor("onQueryPurchasesJNI").get(0)._args[0]);
		Object[] consumed = waitFor("onConsumeResponseJNI").get(0)._args;
		assertEquals(code, consumed[0]);
		assertEquals("purchase-token", consumed[2]);
	}

	@Test
	public void productDetailsCacheIsReplacedByEachResponseAndLaunchNeedsACachedId()
	{
		billing().onProductDetailsResponse(result(0, ""), Arrays.asList(product("a"), product("b")));
		billing().onProductDetailsResponse(result(0, ""), Arrays.asList(product("c")));
		// The second response replaces the cache instead of adding to it, so the second callback
		// carries one product, c.
		assertEquals(1, ((Object[])NativeLog.calls("onProductDetailsResponseJNI").get(1)._args[2]).length);
		ShadowLog.clear();
		// a is no longer cached, so the launch logs "ProductDetails not found" and no purchase
		// callback comes.
		billing().launchBillingFlow("a");
		idle();
		assertTrue(natives("onPurchasesUpdatedJNI").isEmpty());
		billing().launchBillingFlow("c");
		// c is cached, so the flow starts and the client's code comes back through
		// onPurchasesUpdatedJNI; the log line below carries the same code.
		int code = (Integer)waitFor("onPurchasesUpdatedJNI").get(0)._args[0];
		List<String> logs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingSystem")) {
			if (item.msg.startsWith("launchBillingFlow")) {
				logs.add(item.msg);
			}
		}
		assertEquals("launchBillingFlow(a) -> ProductDetails not found", logs.get(0));
		assertTrue(logs.get(1).startsWith("launchBillingFlow() -> code:" + code));
	}

	@Test
	public void aNullPurchaseListReachesNativeCodeAsAnEmptyArray()
	{
		// A null purchase list reaches native code as an empty array, so native code never sees
		// null.
		billing().onPurchasesUpdated(result(1, "User canceled"), null);
		assertEquals(Arrays.asList("onPurchasesUpdatedJNI(1, User canceled, [])"), natives("onPurchasesUpdatedJNI"));
	}
}
