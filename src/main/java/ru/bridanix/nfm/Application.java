/*
 * Application class whose base enables multidex; onCreate adds nothing further.
 */
package ru.bridanix.nfm;

import androidx.multidex.MultiDexApplication;

public class Application extends MultiDexApplication
{
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
