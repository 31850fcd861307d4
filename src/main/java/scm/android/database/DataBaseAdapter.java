package scm.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import scm.android.utilities.Constants;

/**
 * Base of the adapters: each one works on the app's one database. Screens, tasks and services
 * open adapters at once and again before they close them, so the connection is shared and stays
 * open for the process; close() leaves it to the others.
 */
public class DataBaseAdapter {

	private static DataBaseHelper dataBaseHelper;
	private static Context helperContext;

	private final Context context;

	protected SQLiteDatabase db;

	public DataBaseAdapter(Context context) {
		// Services build adapters before they have a base context, so it is only kept here.
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	private static synchronized SQLiteDatabase getDatabase(Context context) {
		Context appContext = context.getApplicationContext();
		if (dataBaseHelper == null || helperContext != appContext) {
			if (dataBaseHelper != null) {
				dataBaseHelper.close();
			}
			dataBaseHelper = new DataBaseHelper(appContext, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
			helperContext = appContext;
		}
		return dataBaseHelper.getWritableDatabase();
	}

	public void open() {
		db = getDatabase(context);
	}

	/** Callers write after openRead too, so it gives the same writable database. */
	public void openRead() {
		open();
	}

	public void close() {
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		if (db != null && db.inTransaction()) {
			db.setTransactionSuccessful();
		}
	}

	public void endTransaction() {
		if (db != null && db.inTransaction()) {
			db.endTransaction();
		}
	}
}
