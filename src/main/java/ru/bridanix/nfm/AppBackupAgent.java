package ru.bridanix.nfm;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backs up the "prefsKeychain" file. This name must equal AppActivity.PREFS_KEYCHAIN.
 */
public class AppBackupAgent extends BackupAgentHelper {
	@Override
	public void onCreate() {
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper( this, "prefsKeychain" );
		addHelper( "keychain", helper );
	}
}
