/*
 * Stand-in for CAS's description of a shown ad (ad mediation, not rebuilt): no network pays here,
 * so price and revenue are zero.
 */
package com.cleversolutions.ads;

public class AdStatusHandler
{
	private final AdType _adType;
	private final String _identifier;
	private final int _impressionDepth;

	AdStatusHandler(AdType adType, String identifier, int impressionDepth)
	{
		_adType = adType;
		_identifier = identifier;
		_impressionDepth = impressionDepth;
	}

	public AdType getAdType()
	{
		return _adType;
	}

	public String getNetwork()
	{
		return "none";
	}

	public double getCpm()
	{
		return 0.0;
	}

	public int getPriceAccuracy()
	{
		return 0;
	}

	public String getVersionInfo()
	{
		return "";
	}

	public String getCreativeIdentifier()
	{
		return null;
	}

	public String getIdentifier()
	{
		return _identifier;
	}

	public int getImpressionDepth()
	{
		return _impressionDepth;
	}

	public double getLifetimeRevenue()
	{
		return 0.0;
	}
}
