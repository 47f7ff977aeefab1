/*
 * Play Games component that AppActivity creates through createPlayGamesService; native code calls these.
 */
package ru.bridanix.nfm;

public abstract class PlayGamesServiceBase
{
	public abstract void initialize();
	public abstract void signIn();
	public abstract void unlockAchievement(String achievementID);
	public abstract void showAchievements();
	public abstract void submitScore(String leaderboardID, long score);
	public abstract void showLeaderboard(String leaderboardID);
}
