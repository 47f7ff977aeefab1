/*
 * Firebase's jobs through the started app: events reach Analytics' local store and non-fatal
 * errors reach Crashlytics' event files. Runs in a JVM of its own (pom.xml), as the measurement
 * library keeps the context that first made it for the whole process.
 */
package ru.bridanix.nfm;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class FirebaseTest extends AppTestCase
{
	@Test
	public void analyticsEventsAndNonFatalErrorsGoToFirebase()
	{
		Bundle params = new Bundle();
		params.putString("level", "3");
		_activity.logFirebaseEvent("level_up", params);
		_activity.crashlyticsLogError("something failed");
		assertTrue(waitUntil(() -> analyticsHolds("level_up")));
		assertTrue(waitUntil(() -> eventFileHolds(new File(_activity.getFilesDir(), ".crashlytics.v3"), "something failed")));
	}

	/**
	 * Whether an entry of Analytics' local store holds the text; the store is written on a
	 * background thread, and its table may not be made yet.
	 */
	private boolean analyticsHolds(String text)
	{
		File store = _activity.getDatabasePath("google_app_measurement_local.db");
		if (!store.exists()) {
			return false;
		}
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(store.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			Cursor entries = db.rawQuery("SELECT entry FROM messages", null)) {
			while (entries.moveToNext()) {
				if (new String(entries.getBlob(0), StandardCharsets.ISO_8859_1).contains(text)) {
					return true;
				}
			}
		} catch (SQLiteException e) {
			// no table yet
		}
		return false;
	}

	private static boolean eventFileHolds(File dir, String text)
	{
		File[] files = dir.listFiles();
		for (File file : files == null ? new File[0] : files) {
			try {
				if (file.isDirectory() ? eventFileHolds(file, text)
					: file.getName().startsWith("event") && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text)) {
					return true;
				}
			} catch (IOException e) {
				// being written
			}
		}
		return false;
	}
}
