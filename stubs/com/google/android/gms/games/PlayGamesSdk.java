/*
 * Stand-in for Play Games Services v2 (a sign-in service, not rebuilt): the SDK entry point.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public final class PlayGamesSdk
{
	private PlayGamesSdk()
	{
	}

	public static void initialize(Context context)
	{
		Log.d("PlayGamesSdk", "initialize " + context.getPackageName());
	}
}
