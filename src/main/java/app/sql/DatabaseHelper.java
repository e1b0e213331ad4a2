package app.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.Logger;

/**
 * Helper class to handle SQLite stuff
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private Context context;

	public DatabaseHelper(Context c) {
		// Raising this version number makes SQLiteOpenHelper call onUpgrade on existing databases.
		super(c, "EntouchMobile.db", null, 15);
		context = c;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The time zone table script runs first, ahead of Create.sql.
		executeScripts(db, new String[] {"CreateTimeZoneLUT.sql", "Create.sql" });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
        // Upgrading runs the creation scripts again
		onCreate(db);
	}

	private void executeScripts(SQLiteDatabase db, String[] scripts) {
		// Both scripts share one transaction, so a failing statement rolls back every earlier one.
		db.beginTransaction();
		try {
			for (String scriptName : scripts) {
				// A script whose asset could not be read yields no statements and is skipped.
				for (String statement : new SqlScript(context, scriptName)) {
					Logger.debug(this, "executing sql command:\n%s", statement);
					db.execSQL(statement);
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			// The error is logged and rethrown, so the helper does not treat the database as created.
			Logger.error(this, "Error creating database", e);
			throw e;
		} finally {
			db.endTransaction();
		}
	}
}
