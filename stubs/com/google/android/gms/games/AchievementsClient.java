/*
 * Stand-in for Play Games Services v2's achievements client: unlocks are kept, and the
 * achievements screen's intent lists them.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient
{
	private static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	private static final String EXTRA_UNLOCKED = "unlocked";

	AchievementsClient()
	{
	}

	public void unlock(String achievementId)
	{
		if (PlayGames._signedIn) {
			PlayGames._unlocked.add(achievementId);
		}
	}

	public Task<Intent> getAchievementsIntent()
	{
		if (!PlayGames._signedIn) {
			return Tasks.forException(new IllegalStateException("Not signed in"));
		}
		return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS)
				.putExtra(EXTRA_UNLOCKED, PlayGames._unlocked.toArray(new String[0])));
	}
}
