/*
 * In-app review component that AppActivity creates through createReviewProvider; native code calls it.
 */
package ru.bridanix.nfm;

public abstract class ReviewProviderBase
{
	public abstract void launchReviewFlow();
}
