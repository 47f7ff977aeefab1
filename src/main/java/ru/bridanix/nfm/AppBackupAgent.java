/*
 * Builds a shared-preferences backup helper on creation and registers it with the platform backup
 * service.
 */
package ru.bridanix.nfm;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backs up the keychain preferences file, AppActivity.PREFS_KEYCHAIN.
 */
public class AppBackupAgent extends BackupAgentHelper {
	@Override
	public void onCreate() {
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper( this, AppActivity.PREFS_KEYCHAIN );
		// A restore hands data back to the helper registered under this same key.
		addHelper( "keychain", helper );
	}
}
