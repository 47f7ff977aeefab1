/*
 * Tenjin on its stand-in SDK, which logs what it would send and keeps what it is told.
 */
package ru.bridanix.nfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class TenjinProviderTest extends AppTestCase
{
	/**
	 * Collects only the message text of Robolectric's captured log entries for the tag TenjinSDK,
	 * oldest first.
	 */
	private static List<String> tenjinLogs()
	{
		List<String> logs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TenjinSDK")) {
			logs.add(item.msg);
		}
		return logs;
	}

	@Test
	public void theStoreIsSetOnCreationAndEventsAreSentUnlessOptedOut()
	{
		TenjinProviderBase tenjin = _activity.getTenjinProvider("api-key");
		// A second call returns the same provider and ignores the new key, which is why the last
		// connect still sends key=api-key.
		assertSame(tenjin, _activity.getTenjinProvider("other-key"));
		tenjin.connect();
		tenjin.sendEvent("level");
		tenjin.optOut();
		tenjin.sendEvent("hidden", 1);
		tenjin.optIn();
		tenjin.sendEvent("coins", 5);
		tenjin.transactionAndroid("gems", "USD", 2, 0.99, "data", "sig");
		tenjin.connect("nfm://open");
		List<String> logs = tenjinLogs();
		// Entry 0 is logged when the provider is created. Entries 3 and 5 come from optOut and
		// optIn and are not checked. startsWith is used because sent lines carry more text after
		// the checked part.
		assertEquals("appStore=googleplay", logs.get(0));
		assertTrue(logs.get(1).startsWith("send connect key=api-key store=googleplay deepLink=null "));
		assertTrue(logs.get(2).startsWith("send event level "));
		// While opted out, the event is logged as not sent, with its value written as hidden=1.
		assertEquals("opted out, not sent: event hidden=1", logs.get(4));
		assertTrue(logs.get(6).startsWith("send event coins=5 "));
		assertTrue(logs.get(7).startsWith("send transaction gems 2x0.99 USD data=data signature=sig "));
		assertTrue(logs.get(8).startsWith("send connect key=api-key store=googleplay deepLink=nfm://open "));
	}

	@Test
	public void settingsAreKeptAndSentWithLaterRequests()
	{
		TenjinProviderBase tenjin = _activity.getTenjinProvider("api-key");
		tenjin.setCustomUserID("player-9");
		assertEquals("player-9", tenjin.getCustomUserID());
		// The installation id is non-empty and the same on a second call.
		String installation = tenjin.getAnalyticsInstallationID();
		assertFalse(installation.isEmpty());
		assertEquals(installation, tenjin.getAnalyticsInstallationID());
		tenjin.appendAppSubversion(3);
		tenjin.updateConversionValue(7);
		tenjin.setCacheEventSetting(true);
		tenjin.optOutGoogleDMA();
		tenjin.optOutParams(new String[]{"ip_address"});
		tenjin.optInParams(new String[]{"advertising_id"});
		tenjin.sendEvent("start");
		List<String> logs = tenjinLogs();
		// The last event carries every setting made above, in a fixed order after the event name.
		assertEquals("send event start subversion=3 conversionValue=7 userId=player-9 cache=true dmaOptedOut=true"
				+ " paramsOut=[ip_address] paramsIn=[advertising_id]", logs.get(logs.size() - 1));
	}

	@Test
	public void consentFromACmpOptsInOrOutOnlyWhenOneIsStored()
	{
		TenjinProviderBase tenjin = _activity.getTenjinProvider("api-key");
		// With no consent string stored in the default preferences, the provider neither opts in
		// nor out and returns false.
		assertFalse(tenjin.optInOutUsingCMP());
		// commit() writes synchronously, so the very next call already reads the stored value.
		PreferenceManager.getDefaultSharedPreferences(_activity).edit().putString("IABTCF_PurposeConsents", "0110").commit();
		assertTrue(tenjin.optInOutUsingCMP());
		tenjin.sendEvent("after-consent");
		List<String> logs = tenjinLogs();
		// With this stored value the provider ends up opted out, so the next event is logged as
		// not sent.
		assertEquals("opted out, not sent: event after-consent", logs.get(logs.size() - 1));
	}
}
