/*
 * Signs the player in to Play Games Services and passes achievement and leaderboard calls to their
 * clients. initialize must run before signIn, because it creates the sign-in client and starts a
 * silent authentication check whose result goes to onAuthenticated. If that check fails and the
 * player was never prompted, one interactive sign-in starts and the flag on AppActivity is set.
 * Native code therefore hears only the final outcome.
 */
package ru.bridanix.nfm;

import android.util.Log;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.Task;

public class PlayGamesService extends PlayGamesServiceBase {
    private final AppActivity _activity;
    private GamesSignInClient _gamesSignInClient;
    /**
     * Request codes for the launched achievement and leaderboard screens; their results are not
     * handled in this class.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;
    private static final String TAG = PlayGamesService.class.getSimpleName();

    public PlayGamesService(AppActivity activity)
    {
        _activity = activity;
    }

    @Override
    public void initialize() {
        Log.d(TAG, "initialize()");
        PlayGamesSdk.initialize(_activity);
        _gamesSignInClient = PlayGames.getGamesSignInClient(_activity);
        _gamesSignInClient.isAuthenticated().addOnCompleteListener(this::onAuthenticated);
    }

    @Override
    public void signIn() {
        Log.d(TAG, "signIn()");
        _gamesSignInClient.signIn().addOnCompleteListener(this::onAuthenticated);
    }

    @Override
    public void unlockAchievement(String achievementID) {
        Log.d(TAG, "unlockAchievement() -> achievementID:" + achievementID);
        // The returned task is not observed, so native code gets no confirmation; submitScore
        // works the same way.
        PlayGames.getAchievementsClient(_activity).unlock(achievementID);
    }

    @Override
    public void showAchievements() {
        Log.d(TAG, "showAchievements()");
        PlayGames.getAchievementsClient(_activity).getAchievementsIntent()
                .addOnSuccessListener(intent -> _activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI));
    }

    @Override
    public void submitScore(String leaderboardID, long score) {
        Log.d(TAG, "submitScore() -> score:" + score);
        PlayGames.getLeaderboardsClient( _activity).submitScore(leaderboardID, score);
    }

    @Override
    public void showLeaderboard(String leaderboardID) {
        Log.d(TAG, "showLeaderboard()");
        PlayGames.getLeaderboardsClient(_activity).getLeaderboardIntent(leaderboardID)
                .addOnSuccessListener(intent -> _activity.startActivityForResult(intent, RC_LEADERBOARD_UI));
    }

    private void onAuthenticated(Task<AuthenticationResult> task) {
        // Short-circuit evaluation means getResult is called only when the task succeeded.
        boolean authenticated = task.isSuccessful() && task.getResult().isAuthenticated();
        Log.d(TAG, "onAuthentication() -> " + authenticated);
        // Prompt for sign-in once if the silent check failed
        if (!authenticated && !_activity.isAskedPlayGamesSignIn()) {
            signIn();
            _activity.setAskedPlayGamesSignIn();
        } else {
            // Reached after a success, or after a failure once the prompt was already shown.
            // Example: the silent check fails, signIn starts and the flag is set, signIn then
            // fails, and this call reports false.
            nativeOnAuthenticated(authenticated);
        }
    }

    private native void nativeOnAuthenticated(boolean authenticated);
}
