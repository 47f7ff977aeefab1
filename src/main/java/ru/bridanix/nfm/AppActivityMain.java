/*
 * Concrete game activity. After the base setup it initializes Firebase, keeps the analytics
 * instance in the inherited field, and requests the messaging token in the background. Each
 * factory is overridden so the base getters create the real service components.
 */
package ru.bridanix.nfm;

import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tenjin.android.TenjinSDK;

public final class AppActivityMain extends AppActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Initialize Firebase
		FirebaseApp.initializeApp(this);
		_firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Get Firebase device token
		_deviceToken = "";
		// The token arrives asynchronously; until the success callback runs, and after a failure,
		// getDeviceToken returns the empty string set just above.
		FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> _deviceToken = token);
	}

	// region Components

	@Override
	protected BillingSystemBase createBillingSystem()
	{
		return new BillingSystem(this);
	}

	@Override
	protected FacebookBase createFacebook()
	{
		return new Facebook(this);
	}

	@Override
	protected GooglePlayBase createGooglePlay()
	{
		return new GooglePlay(this);
	}

	@Override
	protected PlayGamesServiceBase createPlayGamesService()
	{
		return new PlayGamesService(this);
	}

	@Override
	protected ReviewProviderBase createReviewProvider()
	{
		return new ReviewProvider(this);
	}

	@Override
	protected TenjinProviderBase createTenjinProvider(String tenjinApiKey)
	{
		TenjinProvider tenjinProvider = new TenjinProvider(this, tenjinApiKey);
		// The store type is set right after the SDK wrapper is built, before the base getter
		// caches the provider.
		tenjinProvider.getTenjinSDK().setAppStore(TenjinSDK.AppStoreType.googleplay);
		return tenjinProvider;
	}

	@Override
	protected CASProviderBase createCASProvider()
	{
		return new CASProvider(this, true);
	}

	// endregion Components
}
