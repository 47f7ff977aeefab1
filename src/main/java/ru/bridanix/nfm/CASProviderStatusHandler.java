/*
 * Wraps an ad status object from the ads library and passes its values through unchanged, except
 * the ad type, which is converted to an int.
 */
package ru.bridanix.nfm;

import com.cleversolutions.ads.AdStatusHandler;

public class CASProviderStatusHandler {
	/**
	 * Set once by the constructor; every getter reads from it.
	 */
	private final AdStatusHandler _adStatus;

	public CASProviderStatusHandler(AdStatusHandler adStatus) {
		_adStatus = adStatus;
	}

	public int getAdType() {
		// Only getter that transforms its value, via CASProvider.ADType.fromAdType.
		return CASProvider.ADType.fromAdType(_adStatus.getAdType());
	}

	public String getNetwork() {
		return _adStatus.getNetwork();
	}

	public double getCpm() {
		return _adStatus.getCpm();
	}

	public int getPriceAccuracy() {
		return _adStatus.getPriceAccuracy();
	}

	public String getVersionInfo() {
		return _adStatus.getVersionInfo();
	}

	public String getCreativeIdentifier() {
		return _adStatus.getCreativeIdentifier();
	}

	public String getIdentifier() {
		return _adStatus.getIdentifier();
	}

	public int getImpressionDepth() {
		return _adStatus.getImpressionDepth();
	}

	public double getLifetimeRevenue() {
		return _adStatus.getLifetimeRevenue();
	}
}
