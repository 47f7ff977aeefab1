/*
 * Wraps the CAS mediation SDK for native code. The constructor builds and initializes a
 * MediationManager and subscribes to its ad-load events. Load, readiness and show requests for
 * interstitial and rewarded ads are passed straight to that manager or to the global CAS.settings.
 * Results return to native code in two ways: through native methods that implement the SDK
 * callback interfaces directly, or through private native methods after ADType converts the ad
 * type to an integer code.
 */
package ru.bridanix.nfm;

import android.app.Activity;
import android.util.Log;

import com.cleveradssolutions.adapters.AudienceNetworkSettings;
import com.cleversolutions.ads.AdCallback;
import com.cleversolutions.ads.AdLoadCallback;
import com.cleversolutions.ads.AdStatusHandler;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.ConsentFlow;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;

public class CASProvider extends CASProviderBase implements
        AdLoadCallback,
        AdCallback {
    private final MediationManager _manager;
    private final Activity _activity;

    public CASProvider(Activity activity, boolean requireUserConsent) {
        _activity = activity;
        // _activity must already be set at this point, because getAdManager initializes the
        // manager with it.
        _manager = getAdManager(requireUserConsent);
        // Through this subscription, load success or failure for every ad type reaches onAdLoaded
        // or onAdFailedToLoad.
        _manager.getOnAdLoadEvent().add(this);
    }

    @Override
    public void loadInterstitial() {
        _manager.loadInterstitial();
    }

    @Override
    public boolean isInterstitialReady() {
        return _manager.isInterstitialReady();
    }

    @Override
    public void showInterstitial() {
        // Called on the caller's thread, unlike showRewardedAd. This object receives the resulting
        // show callbacks.
        _manager.showInterstitial(_activity, this);
    }

    @Override
    public void setInterstitialInterval(int interval) {
        CAS.settings.setInterstitialInterval(interval);
    }

    @Override
    public void restartInterstitialInterval() {
        CAS.settings.restartInterstitialInterval();
    }

    @Override
    public void setMutedAdSounds(boolean mutedAdSounds) {
        CAS.settings.setMutedAdSounds(mutedAdSounds);
    }

    @Override
    public void loadRewardedAd() {
        _manager.loadRewardedAd();
    }

    @Override
    public boolean isRewardedAdReady() {
        return _manager.isRewardedAdReady();
    }

    @Override
    public void showRewardedAd() {
        // The show is posted to the UI thread. This object then receives the shown, complete,
        // clicked, closed and show-failed callbacks.
        _activity.runOnUiThread(() -> _manager.showRewardedAd(_activity, this));
    }

    @Override
    public void setAllowInterstitialAdsWhenVideoCostAreLower(boolean allowed) {
        CAS.settings.setAllowInterstitialAdsWhenVideoCostAreLower(allowed);
    }

    @Override
    public int getUserConsent() {
        return CAS.settings.getUserConsent();
    }

    @Override
    public void validateIntegration() {
        CAS.validateIntegration(_activity);
    }

    private native void onInitCompleted(boolean success);

    /**
     * The AdCallback methods are declared native, so the SDK's calls go straight into native code
     * without Java handling.
     */
    @Override
    public native void onComplete(); // OnComplete for video ad

    @Override
    public native void onClicked(); // OnAdClicked

    @Override
    public native void onClosed(); // OnAdDismissed

    @Override
    public native void onShowFailed(String message); // OnAdFailedToShow

    //
    // Implement AdLoadCallback
    //

    @Override
    public void onAdLoaded(AdType adType) {
        // Calls the private native overload with the integer code, e.g. AdType.Rewarded becomes 2.
        onAdLoaded(ADType.fromAdType(adType));
    }

    @Override
    public void onAdFailedToLoad(AdType adType, String message) {
        onAdFailedToLoad(ADType.fromAdType(adType), message);
    }

    //
    // Implement AdCallback
    //

    @Override
    public void onShown(AdStatusHandler report) {
        // The status handler is wrapped in CASProviderStatusHandler before it is handed to native
        // code.
        onShown(new CASProviderStatusHandler(report));
    }

    private native void onAdLoaded(int adType);

    private native void onAdFailedToLoad(int adType, String message);

    private native void onShown(CASProviderStatusHandler impressionData);

    public static class ADType {
        /**
         * Integer codes exchanged with native code in place of AdType. Any AdType not listed in
         * fromAdType maps to NONE (4).
         */
        public static final int BANNER = 0;
        public static final int INTERSTITIAL = 1;
        public static final int REWARDED = 2;
        public static final int NATIVE = 3;
        public static final int NONE = 4;

        public static int fromAdType(AdType adType) {
            return switch (adType) {
                case Banner -> BANNER;
                case Interstitial -> INTERSTITIAL;
                case Rewarded -> REWARDED;
                case Native -> NATIVE;
                default -> NONE;
            };
        }

    }

    private MediationManager getAdManager(boolean requireUserConsent) {
        // These global settings are applied before the manager is built, with the values passed as
        // they stand.
        AudienceNetworkSettings.setDataProcessingOptions(new String[]{"LDU"}, 1, 1000);
        CAS.settings.setTaggedAudience(2);
        CAS.settings.setLoadingMode(5);

        CAS.ManagerBuilder manager = CAS.buildManager()
                .withCasId("YOUR_CAS_ID")
                .withAdTypes(AdType.Rewarded)
                .withTestAdMode(false)
                .withCompletionListener(initialConfiguration -> {
                    // Initialization counts as successful exactly when the configuration carries
                    // no error, and the outcome reaches native code through onInitCompleted.
                    boolean success = (initialConfiguration.getError() == null);
                    if (success) {
                        Log.d("CAS", "CAS Initialization succeeded");
                    } else {
                        Log.d("CAS", "CAS initialization failed: " + initialConfiguration.getError());
                    }
                    onInitCompleted(success);
                });

        // The consent flow is attached only when the caller asks for it.
        if (requireUserConsent) {
            manager = manager.withConsentFlow(new ConsentFlow()
                    .withPrivacyPolicy("https://mobile.studio.example/PrivacyPolicy.aspx"));
        }

        return manager.initialize(_activity);
    }
}
