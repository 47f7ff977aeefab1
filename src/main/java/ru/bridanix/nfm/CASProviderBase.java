/*
 * CAS ads component that AppActivity creates through createCASProvider; native code calls these.
 */
package ru.bridanix.nfm;

/**
 * Each ad call is abstract, so the subclass returned by createCASProvider decides what happens; in
 * CASProviderTest, showing before the matching ready check turns true reports one onShowFailed and
 * no onShown.
 */
public abstract class CASProviderBase
{
	public abstract void loadInterstitial();
	public abstract boolean isInterstitialReady();
	public abstract void showInterstitial();
	public abstract void setInterstitialInterval(int interval);
	public abstract void restartInterstitialInterval();
	public abstract void setMutedAdSounds(boolean mutedAdSounds);
	public abstract void loadRewardedAd();
	public abstract boolean isRewardedAdReady();
	public abstract void showRewardedAd();
	public abstract void setAllowInterstitialAdsWhenVideoCostAreLower(boolean allowed);
	/**
	 * The started app answers 0 in CASProviderTest; the meaning of each value is left to the
	 * subclass.
	 */
	public abstract int getUserConsent();
	public abstract void validateIntegration();
}
