/*
 * Stand-in for CAS's mediation manager (ad mediation, not rebuilt): it loads only the ad types it
 * was built with, tells the load listeners, and shows only a loaded ad, answering through the
 * show callback.
 */
package com.cleversolutions.ads;

import android.app.Activity;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediationManager
{
	private final String _casId;
	private final Set<AdType> _adTypes;
	private final Set<AdType> _loaded = EnumSet.noneOf(AdType.class);
	private final List<AdLoadCallback> _onAdLoadEvent = new CopyOnWriteArrayList<>();
	private int _impressionDepth;

	public MediationManager(String casId, Set<AdType> adTypes)
	{
		_casId = casId;
		_adTypes = adTypes;
	}

	public List<AdLoadCallback> getOnAdLoadEvent()
	{
		return _onAdLoadEvent;
	}

	public void loadInterstitial()
	{
		load(AdType.Interstitial);
	}

	public boolean isInterstitialReady()
	{
		return _loaded.contains(AdType.Interstitial);
	}

	public void showInterstitial(Activity activity, AdCallback callback)
	{
		show(AdType.Interstitial, callback);
	}

	public void loadRewardedAd()
	{
		load(AdType.Rewarded);
	}

	public boolean isRewardedAdReady()
	{
		return _loaded.contains(AdType.Rewarded);
	}

	public void showRewardedAd(Activity activity, AdCallback callback)
	{
		show(AdType.Rewarded, callback);
	}

	private void load(AdType adType)
	{
		boolean enabled = _adTypes.contains(adType);
		if (enabled) {
			_loaded.add(adType);
		}
		for (AdLoadCallback callback : _onAdLoadEvent) {
			if (enabled) {
				callback.onAdLoaded(adType);
			} else {
				callback.onAdFailedToLoad(adType, adType + " is not enabled for this manager");
			}
		}
	}

	/**
	 * A shown ad is used up: the next show needs a new load.
	 */
	private void show(AdType adType, AdCallback callback)
	{
		if (!_loaded.remove(adType)) {
			callback.onShowFailed(adType + " is not ready");
			return;
		}
		callback.onShown(new AdStatusHandler(adType, _casId, ++_impressionDepth));
		if (adType == AdType.Rewarded) {
			callback.onComplete();
		}
		callback.onClosed();
	}
}
