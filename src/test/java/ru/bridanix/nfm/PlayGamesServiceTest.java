/*
 * Play Games on its stand-in, where the player is signed out until signIn.
 */
package ru.bridanix.nfm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PlayGamesServiceTest extends AppTestCase
{
	@Test
	public void aFirstFailedSilentCheckPromptsOnceSetsTheFlagAndReportsTheSignIn()
	{
		_activity.getPlayGamesService().initialize();
		// idle() runs the queued tasks, so the sign-in callbacks have reached native code before
		// the assertions read them.
		idle();
		assertEquals(Arrays.asList("nativeOnAuthenticated(true)"), natives("nativeOnAuthenticated"));
		assertTrue(_activity.isAskedPlayGamesSignIn());
	}

	@Test
	public void withTheFlagSetAFailedCheckReportsFalseWithoutAPrompt()
	{
		// With the flag already set, the failed check is not followed by a prompt, so the player
		// stays signed out.
		_activity.setAskedPlayGamesSignIn();
		PlayGamesServiceBase games = _activity.getPlayGamesService();
		games.initialize();
		idle();
		assertEquals(Arrays.asList("nativeOnAuthenticated(false)"), natives("nativeOnAuthenticated"));
		games.showAchievements();
		idle();
		// While signed out, showAchievements starts no screen, so no activity for result is
		// queued.
		assertNull(shadowOf(_activity).getNextStartedActivityForResult());
	}

	@Test
	public void achievementsAndLeaderboardsReachTheirClientsAndScreens()
	{
		PlayGamesServiceBase games = _activity.getPlayGamesService();
		games.initialize();
		idle();
		games.unlockAchievement("first_win");
		games.showAchievements();
		idle();
		ShadowActivity.IntentForResult achievements = shadowOf(_activity).getNextStartedActivityForResult();
		assertEquals(9003, achievements.requestCode);
		assertArrayEquals(new String[]{"first_win"}, achievements.intent.getStringArrayExtra("unlocked"));

		games.submitScore("top", 1200L);
		games.showLeaderboard("top");
		idle();
		ShadowActivity.IntentForResult leaderboard = shadowOf(_activity).getNextStartedActivityForResult();
		// 9004 is the leaderboard request code; the intent carries the board id and the best score
		// submitted to it, 1200.
		assertEquals(9004, leaderboard.requestCode);
		assertEquals("top", leaderboard.intent.getStringExtra("leaderboardId"));
		assertEquals(1200L, leaderboard.intent.getLongExtra("bestScore", 0));
	}
}
