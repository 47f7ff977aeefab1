/*
 * Stand-in for the FMOD audio engine's Java entry points: the engine is native, so init and close
 * are recorded in the native side's log.
 */
package org.fmod;

import android.content.Context;

import ru.bridanix.nfm.jni.NativeLog;

public class FMOD
{
	public static void init(Context context)
	{
		NativeLog.record("FMOD.init", context.getPackageName());
	}

	public static void close()
	{
		NativeLog.record("FMOD.close");
	}
}
