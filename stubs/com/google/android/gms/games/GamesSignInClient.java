/*
 * Stand-in for Play Games Services v2's sign-in client: signed out until signIn, which succeeds.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient
{
	GamesSignInClient()
	{
	}

	public Task<AuthenticationResult> isAuthenticated()
	{
		return Tasks.forResult(new AuthenticationResult(PlayGames._signedIn));
	}

	public Task<AuthenticationResult> signIn()
	{
		PlayGames._signedIn = true;
		return isAuthenticated();
	}
}
