/*
 * Stand-in for Play Games Services v2's leaderboards client: the best score per leaderboard is
 * kept, and the leaderboard screen's intent carries it.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Keeps the higher score per leaderboard, even where Play Games would rank lower scores as better.
 */
public class LeaderboardsClient
{
	private static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	private static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
	private static final String EXTRA_BEST_SCORE = "bestScore";

	LeaderboardsClient()
	{
	}

	public void submitScore(String leaderboardId, long score)
	{
		if (PlayGames._signedIn) {
			PlayGames._bestScores.merge(leaderboardId, score, Math::max);
		}
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId)
	{
		if (!PlayGames._signedIn) {
			return Tasks.forException(new IllegalStateException("Not signed in"));
		}
		Intent intent = new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
		Long best = PlayGames._bestScores.get(leaderboardId);
		if (best != null) {
			intent.putExtra(EXTRA_BEST_SCORE, best.longValue());
		}
		return Tasks.forResult(intent);
	}
}
