/*
 * Stand-in for CAS's Audience Network adapter settings (ad mediation, not rebuilt): keeps the data
 * processing options it is given.
 */
package com.cleveradssolutions.adapters;

import android.util.Log;

import java.util.Arrays;

public final class AudienceNetworkSettings
{
	private static String[] _dataProcessingOptions = new String[0];
	private static int _country;
	private static int _state;

	private AudienceNetworkSettings()
	{
	}

	public static void setDataProcessingOptions(String[] options, int country, int state)
	{
		_dataProcessingOptions = options;
		_country = country;
		_state = state;
		Log.d("CAS", "dataProcessingOptions=" + Arrays.toString(_dataProcessingOptions) + " country=" + _country + " state=" + _state);
	}
}
