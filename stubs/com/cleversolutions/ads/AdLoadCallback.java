/*
 * Stand-in for CAS's ad load listener (ad mediation, not rebuilt).
 */
package com.cleversolutions.ads;

public interface AdLoadCallback
{
	void onAdLoaded(AdType adType);
	void onAdFailedToLoad(AdType adType, String message);
}
