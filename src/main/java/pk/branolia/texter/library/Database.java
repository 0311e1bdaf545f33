/*
 * Opens the app's "texter" SQLite database through SQLiteAssetHelper, which provides it from the
 * app's assets and manages versions.
 */
package pk.branolia.texter.library;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class Database extends SQLiteAssetHelper {
	private static final String DATABASE_NAME = "texter";
	/**
	 * Raising this number makes the helper treat an installed database as outdated.
	 */
	private static final int DATABASE_VERSION = 4;

	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

}
