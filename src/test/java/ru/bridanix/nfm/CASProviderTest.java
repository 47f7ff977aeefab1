/*
 * CAS ads on the stand-in mediation manager, which is built for rewarded ads only.
 */
package ru.bridanix.nfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cleversolutions.ads.AdType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import ru.bridanix.nfm.jni.NativeLog;

/**
 * The mediation manager used in these tests loads only rewarded ads, so interstitial calls fail
 * while rewarded calls go through load, show, complete and close.
 */
public class CASProviderTest extends AppTestCase
{
	@Test
	public void initThenARewardedAdLoadsShowsCompletesAndIsUsedUp()
	{
		CASProviderBase cas = _activity.getCASProvider();
		// By the time getCASProvider returns, exactly one onInitCompleted(true) has been logged.
		assertEquals(Arrays.asList("onInitCompleted(true)"), natives("onInitCompleted"));
		assertFalse(cas.isRewardedAdReady());
		cas.loadRewardedAd();
		// Code 2 is the rewarded ad type in the ADType mapping below.
		assertEquals(Arrays.asList("onAdLoaded(2)"), natives("onAdLoaded"));
		assertTrue(cas.isRewardedAdReady());
		// Emptying the log leaves only the callbacks of the show.
		NativeLog.clear();
		cas.showRewardedAd();
		idle();
		List<String> shown = logged();
		assertTrue(shown.get(0).startsWith("onShown("));
		// onShown comes first, with a status handler as its argument, followed by onComplete and
		// then onClosed.
		assertEquals(Arrays.asList("onComplete()", "onClosed()"), shown.subList(1, shown.size()));
		CASProviderStatusHandler status = (CASProviderStatusHandler)NativeLog.calls("onShown").get(0)._args[0];
		assertEquals(CASProvider.ADType.REWARDED, status.getAdType());
		// A shown ad is used up, so a second show without a new load gives exactly one
		// onShowFailed.
		assertFalse(cas.isRewardedAdReady());
		cas.showRewardedAd();
		idle();
		assertEquals(1, natives("onShowFailed").size());
	}

	@Test
	public void interstitialsAreNotLoadedByThisManagerAndCannotBeShown()
	{
		CASProviderBase cas = _activity.getCASProvider();
		cas.loadInterstitial();
		// A failed load passes the interstitial type code as its first argument.
		assertEquals(CASProvider.ADType.INTERSTITIAL, NativeLog.calls("onAdFailedToLoad").get(0)._args[0]);
		assertFalse(cas.isInterstitialReady());
		cas.showInterstitial();
		assertEquals(1, natives("onShowFailed").size());
		assertTrue(natives("onShown").isEmpty());
	}

	@Test
	public void adTypesMapToTheirCodesAndAnUnlistedOneToNone()
	{
		// Banner, Interstitial, Rewarded and Native map to 0 to 3, and None maps to 4.
		assertEquals(0, CASProvider.ADType.fromAdType(AdType.Banner));
		assertEquals(1, CASProvider.ADType.fromAdType(AdType.Interstitial));
		assertEquals(2, CASProvider.ADType.fromAdType(AdType.Rewarded));
		assertEquals(3, CASProvider.ADType.fromAdType(AdType.Native));
		assertEquals(4, CASProvider.ADType.fromAdType(AdType.None));
	}

	@Test
	public void settingsConsentAndIntegrationCheckReachCAS()
	{
		CASProviderBase cas = _activity.getCASProvider();
		cas.setInterstitialInterval(30);
		cas.restartInterstitialInterval();
		cas.setMutedAdSounds(true);
		cas.setAllowInterstitialAdsWhenVideoCostAreLower(false);
		cas.validateIntegration();
		assertEquals(0, cas.getUserConsent());
		List<String> logs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CAS")) {
			// The number after "restarted at " varies from run to run and is removed so the entry
			// can be compared as fixed text.
			logs.add(item.msg.replaceAll("restarted at \\d+", "restarted"));
		}
		// containsAll ignores order and extra lines; the first two entries come from the
		// provider's own setup, not from the calls above.
		assertTrue(logs.containsAll(Arrays.asList("taggedAudience=2", "loadingMode=5", "interstitialInterval=30",
				"interstitialInterval restarted", "mutedAdSounds=true", "allowInterstitialAdsWhenVideoCostAreLower=false",
				"validateIntegration com.example.nfm: stand-in, no ad networks")));
	}
}
