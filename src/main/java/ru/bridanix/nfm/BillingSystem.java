/*
 * Bridges Google Play Billing for one-time (INAPP) products to native code. Native code calls
 * initialize, queryProductDetails, queryPurchases, launchBillingFlow and consumePurchase, and each
 * asynchronous answer comes back through a listener method here. That method forwards the response
 * code, debug message and payload to a matching native method. The object is the listener for
 * every request, so all results pass through it. Product details from the latest query are cached
 * by product id, and a purchase can only be launched for an id in that cache. Exceptions are
 * recorded to Crashlytics and are not thrown to the caller.
 */
package ru.bridanix.nfm;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BillingSystem extends BillingSystemBase implements BillingClientStateListener, ProductDetailsResponseListener, PurchasesResponseListener, PurchasesUpdatedListener, ConsumeResponseListener {
    private static final String TAG = "BillingSystem";

    private final Activity _activity;
    /**
     * Written in onProductDetailsResponse and read inside the UI-thread runnable of
     * launchBillingFlow.
     */
    private final Map<String, ProductDetails> _productDetailsMap = new ConcurrentHashMap<>();
    /**
     * Stays null if the builder in the constructor throws. Every method then fails inside its own
     * try block, which records the exception and returns; isReady returns false.
     */
    private BillingClient _billingClient;

    public BillingSystem(Activity activity) {
        _activity = activity;
        try {
            // Setting this object as the PurchasesUpdatedListener is what routes purchase outcomes
            // from launchBillingFlow to onPurchasesUpdated.
            _billingClient = BillingClient.newBuilder(_activity)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void initialize() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When already connected, startConnection is skipped and the native setup
                    // callback is called directly with OK and an empty message. Native code
                    // therefore gets the same signal whether or not the client had to connect.
                    if (_billingClient.isReady()) {
                        Log.d(TAG, "initialize() -> billing client already ready");
                        onBillingSetupFinishedJNI(BillingClient.BillingResponseCode.OK, "");
                        return;
                    }

                    // The connection result arrives in onBillingSetupFinished, which forwards it
                    // to the same native callback.
                    _billingClient.startConnection(BillingSystem.this);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    @Override
    public void destroy() {
        try {
            // endConnection is called only on a ready client, so destroy does nothing when setup
            // never finished.
            if (_billingClient.isReady()) {
                _billingClient.endConnection();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public boolean isReady() {
        try {
            return _billingClient.isReady();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Reached only when isReady threw, for example when the client was never built, so callers
        // see a not-ready client.
        return false;
    }

    @Override
    public void queryProductDetails(String[] productIds)
    {
        try {
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            // Each id becomes an INAPP product entry, and an empty array gives an empty product
            // list. The response arrives in onProductDetailsResponse.
            for (String productId : productIds) {
                products.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .setProductId(productId)
                                .build());
            }
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(products)
                            .build();

            _billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void queryPurchases() {
        try {
            QueryPurchasesParams requestParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            // Owned INAPP purchases are delivered to onQueryPurchasesResponse.
            _billingClient.queryPurchasesAsync(requestParams, this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void launchBillingFlow(String productID) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Requires an earlier queryProductDetails whose response included this id.
                    // Otherwise only an error is logged, and native code receives no callback for
                    // this call.
                    ProductDetails productDetails = _productDetailsMap.get(productID);
                    if (productDetails == null) {
                        Log.e(TAG, "launchBillingFlow(" + productID + ") -> ProductDetails not found");
                        return;
                    }

                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

                    // The returned result only says whether the flow could start. The purchase
                    // outcome arrives later in onPurchasesUpdated.
                    BillingResult result = _billingClient.launchBillingFlow(_activity, billingFlowParams);
                    Log.d(TAG, "launchBillingFlow() -> code:" + result.getResponseCode() + " msg:" + result.getDebugMessage());
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    @Override
    public void consumePurchase(String purchaseToken) {
        try {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            // The outcome arrives in onConsumeResponse together with the same token, so native
            // code can match it to this request.
            _billingClient.consumeAsync(consumeParams, this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        try {
            onBillingSetupFinishedJNI(billingResult.getResponseCode(), billingResult.getDebugMessage());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs here. Reconnecting happens when initialize is called again, because it calls
        // startConnection whenever the client is not ready.
        Log.d(TAG, "onBillingServiceDisconnected()");
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
        try {
            // The cache is replaced, not merged. After querying {"a","b"} and then {"c"},
            // launchBillingFlow("a") finds nothing until "a" is queried again.
            _productDetailsMap.clear();
            for (ProductDetails productDetails : list) {
                _productDetailsMap.put(productDetails.getProductId(), productDetails);
            }

			// The list is forwarded along with the response code even when that code is an error,
			// so native code must check the code first.
			onProductDetailsResponseJNI(billingResult.getResponseCode(),
					billingResult.getDebugMessage(),
					list.toArray(new ProductDetails[0]));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
        onQueryPurchasesJNI(billingResult.getResponseCode(),
                billingResult.getDebugMessage(),
                list.toArray(new Purchase[0]));
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        try {
            // A null list is turned into an empty one so native code always receives an array,
            // never null.
            if (list == null) {
                list = new ArrayList<>();
            }

            onPurchasesUpdatedJNI(billingResult.getResponseCode(),
                    billingResult.getDebugMessage(),
                    list.toArray(new Purchase[0]));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
        try {
            onConsumeResponseJNI(billingResult.getResponseCode(),
                    billingResult.getDebugMessage(),
                    purchaseToken);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Implemented in native code. Each receives the raw BillingResponseCode and debug message of
     * the result it reports.
     */
    private native void onBillingSetupFinishedJNI(int responseCode, String debugMessage);
	private native void onProductDetailsResponseJNI(int responseCode, String debugMessage, ProductDetails[] productDetailsResponse);
    private native void onQueryPurchasesJNI(int responseCode, String debugMessage, Purchase[] purchases);
    private native void onPurchasesUpdatedJNI(int responseCode, String debugMessage, Purchase[] purchases);
    private native void onConsumeResponseJNI(int responseCode, String debugMessage, String purchaseToken);
}
