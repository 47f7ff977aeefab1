/*
 * Stand-in for Play Games Services v2 (a sign-in service, not rebuilt): hands out the clients. The
 * player is signed out until signIn; sign-in, unlocked achievements and best scores last as long
 * as the application process does.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PlayGames
{
	private static Context _application;
	static boolean _signedIn;
	static final Set<String> _unlocked = new LinkedHashSet<>();
	static final Map<String, Long> _bestScores = new HashMap<>();

	private PlayGames()
	{
	}

	/**
	 * A new application process starts signed out with nothing unlocked or scored.
	 */
	private static synchronized void attach(Activity activity)
	{
		if (_application != activity.getApplicationContext()) {
			_application = activity.getApplicationContext();
			_signedIn = false;
			_unlocked.clear();
			_bestScores.clear();
		}
	}

	public static GamesSignInClient getGamesSignInClient(Activity activity)
	{
		attach(activity);
		return new GamesSignInClient();
	}

	public static AchievementsClient getAchievementsClient(Activity activity)
	{
		attach(activity);
		return new AchievementsClient();
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity)
	{
		attach(activity);
		return new LeaderboardsClient();
	}
}
