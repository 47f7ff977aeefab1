/*
 * Stand-in for CAS's ad formats (ad mediation, not rebuilt).
 */
package com.cleversolutions.ads;

public enum AdType
{
	Banner, Interstitial, Rewarded, Native, None
}
