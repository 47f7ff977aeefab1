/*
 * Stand-in for CAS's ad show listener (ad mediation, not rebuilt).
 */
package com.cleversolutions.ads;

public interface AdCallback
{
	void onShown(AdStatusHandler adStatus);
	void onShowFailed(String message);
	void onClicked();
	void onComplete();
	void onClosed();
}
