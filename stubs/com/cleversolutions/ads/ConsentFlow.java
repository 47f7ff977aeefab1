/*
 * Stand-in for CAS's user consent flow (ad mediation, not rebuilt): keeps the privacy policy link.
 */
package com.cleversolutions.ads;

public class ConsentFlow
{
	private String _privacyPolicyUrl;

	public ConsentFlow withPrivacyPolicy(String url)
	{
		_privacyPolicyUrl = url;
		return this;
	}

	@Override
	public String toString()
	{
		return "ConsentFlow(" + _privacyPolicyUrl + ")";
	}
}
