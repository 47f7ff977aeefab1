/*
 * Stand-in for CAS's entry point (ad mediation, not rebuilt): global settings, the manager
 * builder and the integration check. Initialization succeeds for any non-empty CAS id.
 */
package com.cleversolutions.ads.android;

import android.app.Activity;
import android.util.Log;

import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.ConsentFlow;
import com.cleversolutions.ads.MediationManager;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public final class CAS
{
	private static final String TAG = "CAS";

	public static final AdsSettings settings = new AdsSettings();

	private CAS()
	{
	}

	public static ManagerBuilder buildManager()
	{
		return new ManagerBuilder();
	}

	/**
	 * Only logs the package name; the real CAS SDK inspects the app's ad network integration and
	 * reports problems, which this stub never does.
	 */
	public static void validateIntegration(Activity activity)
	{
		Log.d(TAG, "validateIntegration " + activity.getPackageName() + ": stand-in, no ad networks");
	}

	/**
	 * Global ad settings; each is kept and logged.
	 */
	public static final class AdsSettings
	{
		private int _interstitialInterval;
		private long _interstitialIntervalStart;
		private boolean _mutedAdSounds;
		private boolean _allowInterstitialAdsWhenVideoCostAreLower;
		private int _userConsent;
		private int _taggedAudience;
		private int _loadingMode;

		AdsSettings()
		{
		}

		public void setInterstitialInterval(int interval)
		{
			_interstitialInterval = interval;
			Log.d(TAG, "interstitialInterval=" + interval);
		}

		public void restartInterstitialInterval()
		{
			_interstitialIntervalStart = System.currentTimeMillis();
			Log.d(TAG, "interstitialInterval restarted at " + _interstitialIntervalStart);
		}

		public void setMutedAdSounds(boolean muted)
		{
			_mutedAdSounds = muted;
			Log.d(TAG, "mutedAdSounds=" + muted);
		}

		public void setAllowInterstitialAdsWhenVideoCostAreLower(boolean allow)
		{
			_allowInterstitialAdsWhenVideoCostAreLower = allow;
			Log.d(TAG, "allowInterstitialAdsWhenVideoCostAreLower=" + allow);
		}

		/**
		 * 0 while no consent has been given or refused.
		 */
		public int getUserConsent()
		{
			return _userConsent;
		}

		public void setTaggedAudience(int audience)
		{
			_taggedAudience = audience;
			Log.d(TAG, "taggedAudience=" + audience);
		}

		public void setLoadingMode(int mode)
		{
			_loadingMode = mode;
			Log.d(TAG, "loadingMode=" + mode);
		}
	}

	public interface InitializationListener
	{
		void onCASInitialized(InitialConfiguration configuration);
	}

	public static final class InitialConfiguration
	{
		private final String _error;

		InitialConfiguration(String error)
		{
			_error = error;
		}

		/**
		 * Null when initialization succeeded.
		 */
		public String getError()
		{
			return _error;
		}
	}

	public static final class ManagerBuilder
	{
		private String _casId;
		private final Set<AdType> _adTypes = EnumSet.noneOf(AdType.class);
		private boolean _testAdMode;
		private InitializationListener _completionListener;
		private ConsentFlow _consentFlow;

		ManagerBuilder()
		{
		}

		public ManagerBuilder withCasId(String casId)
		{
			_casId = casId;
			return this;
		}

		public ManagerBuilder withAdTypes(AdType... adTypes)
		{
			_adTypes.addAll(Arrays.asList(adTypes));
			return this;
		}

		public ManagerBuilder withTestAdMode(boolean testAdMode)
		{
			_testAdMode = testAdMode;
			return this;
		}

		public ManagerBuilder withCompletionListener(InitializationListener listener)
		{
			_completionListener = listener;
			return this;
		}

		public ManagerBuilder withConsentFlow(ConsentFlow consentFlow)
		{
			_consentFlow = consentFlow;
			return this;
		}

		/**
		 * Calls the completion listener synchronously before returning the manager, failing only
		 * on a null or empty id. The real SDK initializes its networks in the background and
		 * reports later.
		 */
		public MediationManager initialize(Activity activity)
		{
			Log.d(TAG, "initialize " + _casId + " " + _adTypes + " test=" + _testAdMode + " consent=" + _consentFlow);
			MediationManager manager = new MediationManager(_casId, _adTypes);
			if (_completionListener != null) {
				boolean valid = _casId != null && !_casId.isEmpty();
				_completionListener.onCASInitialized(new InitialConfiguration(valid ? null : "Invalid CAS id"));
			}
			return manager;
		}
	}
}
