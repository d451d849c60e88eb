/*
 * Wraps the app's SQLite database behind a lazily created singleton whose helper and open database
 * live in static fields shared by every caller. Context must be assigned before the first
 * getInstance call. Each data method then calls getInstance again inside its own lock, so a
 * database closed by close is reopened before use. The methods read and write four tables:
 * disabled packages, installed package versions, broadcast receivers per package, and the intents
 * each receiver handles, linked by intents.receiverid to receivers._id. Returned cursors are open
 * and must be closed by the caller.
 */
package com.rs.autorun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rs.device.AppConfig;

public final class DbAdapter {
    private static DbHelper helper;
    /**
     * Opened writable by getInstance, and reopened there whenever it is null or has been closed.
     */
    public static SQLiteDatabase database;

    /**
     * Must be set before the first getInstance call; the helper is built from it only once.
     */
    public static Context context;

    private static DbAdapter instance;

    private DbAdapter() {
    }

    /**
     * Creates the instance, the helper and the open database in that order, each only if missing.
     * Any failure, including a null context, is logged and makes this return null, while the
     * static fields keep whatever was already built. The next call therefore retries only the
     * missing steps.
     */
    public static synchronized DbAdapter getInstance() {
	try {
	    if (instance == null) instance = new DbAdapter();
	    if (helper == null)
		if (context != null) helper = new DbHelper(context);
		else throw new SQLException("no Context given! initialize it");
	    if (database == null || !database.isOpen()) database = helper.getWritableDatabase();
	} catch (Exception e) {
	    Log.w(AppConfig.TAG, "error in db init: " + e.getMessage());
	    instance = null;
	}

	return instance;
    }

    /**
     * Closes the helper and then the database, but only while the database is open. A later
     * getInstance call reopens it through the helper, so closing is not final.
     */
    public static synchronized void close() {
	if (database != null && database.isOpen()) {
	    if (helper != null) {
		helper.close();
	    }
	    database.close();
	    if (!AppConfig.quiet) Log.d(AppConfig.TAG, "DB was closed");
	}
	else if (!AppConfig.quiet) Log.d(AppConfig.TAG, "DB was NOT closed");
    }

    /**
     * Adds one row per call with restart left at its default 0, so calling twice for a package
     * gives two rows. Returns the new row id, or -1 if the insert fails.
     */
    public final long addDisabled(String packageName) {
	ContentValues initialValues = new ContentValues();
	initialValues.put(DbHelper.KEY_DISABLED_PACKAGE_NAME, packageName);

	synchronized (this) {
	    getInstance();
	    return database.insert(DbHelper.DATABASE_DISABLED_TABLE, null, initialValues);
	}
    }

    /**
     * Deletes every row for the package and reports whether at least one was removed.
     */
    public final boolean removeDisabled(String packageName) {
	synchronized (this) {
	    getInstance();
	    return database
		    .delete(DbHelper.DATABASE_DISABLED_TABLE, DbHelper.KEY_DISABLED_PACKAGE_NAME
			    + "=?", new String[] { String.valueOf(packageName) }) > 0;
	}
    }

    /**
     * Lists every disabled row with the columns in the order _id, package, restart.
     */
    public final Cursor getDisabled() {
	synchronized (this) {
	    getInstance();
	    return database.query(DbHelper.DATABASE_DISABLED_TABLE, new String[] {
		    DbHelper.KEY_ROWID, DbHelper.KEY_DISABLED_PACKAGE_NAME,
		    DbHelper.KEY_RESTART_DEVICE }, null, null, null, null, null);
	}
    }

    /**
     * Sets the restart flag to 1 on every disabled row for the package. Returns false when no such
     * row exists.
     */
    public final boolean setRestart(String packageName) {
	ContentValues initialValues = new ContentValues();
	initialValues.put(DbHelper.KEY_RESTART_DEVICE, 1);

	synchronized (this) {
	    getInstance();
	    return database.update(DbHelper.DATABASE_DISABLED_TABLE, initialValues,
		    DbHelper.KEY_DISABLED_PACKAGE_NAME + "=?",
		    new String[] { String.valueOf(packageName) }) > 0;
	}
    }

    // INSTALLED APP table
    public final long addInstalled(String packageName, int versionCode) {
	// Does not look for an existing row of the package, so each call adds another one.
	ContentValues initialValues = new ContentValues();
	initialValues.put(DbHelper.KEY_INSTALLED_PACKAGE_NAME, packageName);
	initialValues.put(DbHelper.KEY_INSTALLED_VERSION_NUMBER, versionCode);

	synchronized (this) {
	    getInstance();
	    return database.insert(DbHelper.DATABASE_INSTALLED_TABLE, null, initialValues);
	}
    }

    /**
     * Removes all installed rows for the package; returns true when any existed.
     */
    public final boolean removeInstalled(String packageName) {
	synchronized (this) {
	    getInstance();
	    return database.delete(DbHelper.DATABASE_INSTALLED_TABLE,
		    DbHelper.KEY_INSTALLED_PACKAGE_NAME + "=?",
		    new String[] { String.valueOf(packageName) }) > 0;
	}
    }

    /**
     * Lists every installed row with the columns _id, package, version.
     */
    public final Cursor getInstalled() {
	synchronized (this) {
	    getInstance();
	    return database.query(DbHelper.DATABASE_INSTALLED_TABLE, new String[] {
		    DbHelper.KEY_ROWID, DbHelper.KEY_INSTALLED_PACKAGE_NAME,
		    DbHelper.KEY_INSTALLED_VERSION_NUMBER }, null, null, null, null, null);
	}
    }

    /**
     * Overwrites the version on every row of the package. Returns false when none matched, for
     * example for a package never passed to addInstalled.
     */
    public final boolean updateVersion(String packageName, int versionCode) {
	ContentValues args = new ContentValues();
	args.put(DbHelper.KEY_INSTALLED_VERSION_NUMBER, versionCode);

	synchronized (this) {
	    getInstance();
	    return database.update(DbHelper.DATABASE_INSTALLED_TABLE, args,
		    DbHelper.KEY_INSTALLED_PACKAGE_NAME + "=?",
		    new String[] { String.valueOf(packageName) }) > 0;
	}
    }

    // RECEIVERS table
    public final long addReceiver(String packageName, String receiverPath, boolean enabledDefault,
	    boolean isEnabled) {
	// First and current enabled start equal, so a new receiver counts as unchanged in the
	// summaries until setReceiverEnabled changes its current state. The booleans are stored as 1
	// or 0, which lets the summaries sum them. The returned row id is what addIntent expects as
	// receiverId.
	ContentValues initialValues = new ContentValues();
	initialValues.put(DbHelper.KEY_RECEIVERS_PACKAGE_NAME, packageName);
	initialValues.put(DbHelper.KEY_RECEIVERS_RECEIVER, receiverPath);
	initialValues.put(DbHelper.KEY_RECEIVERS_ENABLED_DEFAULT, enabledDefault);
	initialValues.put(DbHelper.KEY_RECEIVERS_FIRST_ENABLED, isEnabled);
	initialValues.put(DbHelper.KEY_RECEIVERS_CURRENT_ENABLED, isEnabled);

	synchronized (this) {
	    getInstance();
	    return database.insert(DbHelper.DATABASE_RECEIVERS_TABLE, null, initialValues);
	}
    }

    /**
     * Deletes a package's intent rows before its receiver rows, because the receiver ids are found
     * by reading receivers joined with intents. Deleting the receivers first would leave those
     * intent rows unreachable.
     */
    public final boolean removeReceivers(String packageName) {
	synchronized (this) {
	    Cursor cursor = getInstance().getReceivers(packageName);
	    if (cursor.moveToFirst()) {
		while (!cursor.isAfterLast()) {
		    // Column 0 is receivers._id. A receiver with three intents appears in three rows, so
		    // removeIntents runs three times for it and the later calls delete nothing. Receivers
		    // with no intent row are never visited here but are still deleted below.
		    int receiverId = cursor.getInt(0);

		    getInstance().removeIntents(receiverId);
		    cursor.moveToNext();
		}
	    }
	    cursor.close();

	    getInstance();
	    return database.delete(DbHelper.DATABASE_RECEIVERS_TABLE,
		    DbHelper.KEY_RECEIVERS_PACKAGE_NAME + "=?",
		    new String[] { String.valueOf(packageName) }) > 0;
	}
    }

    /**
     * Returns one row per package with the package, its receiver count, its disabled count and its
     * changed count. The inner select joins receivers with their intents and groups by package and
     * receiver path, so a receiver with several intents counts once and a receiver without intents
     * not at all. Example: three receivers with current states 1, 0, 1 and first states 1, 1, 1
     * give count 3, disabled 3 - 2 = 1, and notChanged values 1, 0, 1, so changed is 3 - 2 = 1.
     */
    public final Cursor getReceiverSummary() {
	synchronized (this) {
	    getInstance();
	    return database
		    .query(true,
			    "(select "
				    + DbHelper.KEY_RECEIVERS_PACKAGE_NAME
				    + ", "
				    + DbHelper.KEY_RECEIVERS_RECEIVER
				    + ", "
				    + DbHelper.KEY_RECEIVERS_FIRST_ENABLED
				    + ", "
				    + DbHelper.KEY_RECEIVERS_CURRENT_ENABLED
				    + ", ("
				    + DbHelper.KEY_RECEIVERS_FIRST_ENABLED
				    + " = "
				    + DbHelper.KEY_RECEIVERS_CURRENT_ENABLED
				    + ") notChanged from "
				    + DbHelper.DATABASE_RECEIVERS_TABLE
				    + ", "
				    + DbHelper.DATABASE_INTENTS_TABLE
				    + " where "
				    + DbHelper.DATABASE_RECEIVERS_TABLE
				    + "."
				    + DbHelper.KEY_ROWID
				    + "="
				    + DbHelper.DATABASE_INTENTS_TABLE
				    + "."
				    + DbHelper.KEY_INTENTS_RECEIVERID + " group by "
				    + DbHelper.KEY_RECEIVERS_PACKAGE_NAME + ", "
				    + DbHelper.KEY_RECEIVERS_RECEIVER + ")", new String[] {
				    DbHelper.KEY_RECEIVERS_PACKAGE_NAME,
				    "count(" + DbHelper.KEY_RECEIVERS_PACKAGE_NAME + ")",
				    "count(" + DbHelper.KEY_RECEIVERS_PACKAGE_NAME + ")-sum("
					    + DbHelper.KEY_RECEIVERS_CURRENT_ENABLED
					    + ") "
					    + DbHelper.SUMMARY_DISABLED_RECEIVERS,
				    "count(" + DbHelper.KEY_RECEIVERS_PACKAGE_NAME
					    + ") - sum(notChanged) "
					    + DbHelper.SUMMARY_CHANGED_RECEIVERS }, null, null,
			    DbHelper.KEY_RECEIVERS_PACKAGE_NAME, null, null, null);
	}
    }

    /**
     * Computes the same summary as getReceiverSummary, limited to the given package by the ?
     * inside the inner select, so it yields one row or none.
     */
    public final Cursor getReceiverSummaryForPackage(String packageName) {
	synchronized (this) {
	    getInstance();
	    return database
		    .query(true,
			    "(select "
				    + DbHelper.KEY_RECEIVERS_PACKAGE_NAME
				    + ", "
				    + DbHelper.KEY_RECEIVERS_RECEIVER
				    + ", "
				    + DbHelper.KEY_RECEIVERS_FIRST_ENABLED
				    + ", "
				    + DbHelper.KEY_RECEIVERS_CURRENT_ENABLED
				    + ", ("
				    + DbHelper.KEY_RECEIVERS_FIRST_ENABLED
				    + " = "
				    + DbHelper.KEY_RECEIVERS_CURRENT_ENABLED
				    + ") notChanged from "
				    + DbHelper.DATABASE_RECEIVERS_TABLE
				    + ", "
				    + DbHelper.DATABASE_INTENTS_TABLE
				    + " where "
				    + DbHelper.DATABASE_RECEIVERS_TABLE
				    + "."
				    + DbHelper.KEY_ROWID
				    + "="
				    + DbHelper.DATABASE_INTENTS_TABLE
				    + "."
				    + DbHelper.KEY_INTENTS_RECEIVERID
				    + " and "
				    + DbHelper.KEY_RECEIVERS_PACKAGE_NAME
				    + "=? group by "
				    + DbHelper.KEY_RECEIVERS_PACKAGE_NAME
				    + ", "
				    + DbHelper.KEY_RECEIVERS_RECEIVER + ")", new String[] {
				    DbHelper.KEY_RECEIVERS_PACKAGE_NAME,
				    "count(" + DbHelper.KEY_RECEIVERS_PACKAGE_NAME + ")",
				    "count(" + DbHelper.KEY_RECEIVERS_PACKAGE_NAME + ")-sum("
					    + DbHelper.KEY_RECEIVERS_CURRENT_ENABLED
					    + ") "
					    + DbHelper.SUMMARY_DISABLED_RECEIVERS,
				    "count(" + DbHelper.KEY_RECEIVERS_PACKAGE_NAME
					    + ") - sum(notChanged) "
					    + DbHelper.SUMMARY_CHANGED_RECEIVERS }, null,
			    new String[] { String.valueOf(packageName) },
			    DbHelper.KEY_RECEIVERS_PACKAGE_NAME, null, null, null);
	}
    }

    /**
     * Summarises, like getReceiverSummary, every package that has at least one receiver handling
     * the given intent. Subquery b picks those packages, and the join on package name keeps only
     * their rows of a. The counts cover all receivers of such a package, not only those for that
     * intent. For example, a package with one receiver for the matching intent and one for another
     * intent reports a count of 2.
     */
    public final Cursor getReceiverSummaryForIntent(String intent) {
	synchronized (this) {
	    getInstance();
	    return database
		    .query(true,
			    "(select "
				    + DbHelper.KEY_RECEIVERS_PACKAGE_NAME
				    + ", "
				    + DbHelper.KEY_RECEIVERS_RECEIVER
				    + ", "
				    + DbHelper.KEY_RECEIVERS_FIRST_ENABLED
				    + ", "
				    + DbHelper.KEY_RECEIVERS_CURRENT_ENABLED
				    + ", ("
				    + DbHelper.KEY_RECEIVERS_FIRST_ENABLED
				    + " = "
				    + DbHelper.KEY_RECEIVERS_CURRENT_ENABLED
				    + ") notChanged from "
				    + DbHelper.DATABASE_RECEIVERS_TABLE
				    + ", "
				    + DbHelper.DATABASE_INTENTS_TABLE
				    + " where "
				    + DbHelper.DATABASE_RECEIVERS_TABLE
				    + "."
				    + DbHelper.KEY_ROWID
				    + "="
				    + DbHelper.DATABASE_INTENTS_TABLE
				    + "."
				    + DbHelper.KEY_INTENTS_RECEIVERID + " group by "
				    + DbHelper.KEY_RECEIVERS_PACKAGE_NAME + ", "
				    + DbHelper.KEY_RECEIVERS_RECEIVER + ") a, (select distinct "
				    + DbHelper.KEY_RECEIVERS_PACKAGE_NAME + " from "
				    + DbHelper.DATABASE_RECEIVERS_TABLE + ", "
				    + DbHelper.DATABASE_INTENTS_TABLE + " where "
				    + DbHelper.DATABASE_RECEIVERS_TABLE + "."
				    + DbHelper.KEY_ROWID + "="
				    + DbHelper.DATABASE_INTENTS_TABLE + "."
				    + DbHelper.KEY_INTENTS_RECEIVERID + " and "
				    + DbHelper.DATABASE_INTENTS_TABLE + "."
				    + DbHelper.KEY_INTENTS_INTENT + "=?) b",
				    new String[] {
					    "a." + DbHelper.KEY_RECEIVERS_PACKAGE_NAME,
					    "count(a." + DbHelper.KEY_RECEIVERS_PACKAGE_NAME + ")",
					    "count(a." + DbHelper.KEY_RECEIVERS_PACKAGE_NAME + ")-sum(a."
						    + DbHelper.KEY_RECEIVERS_CURRENT_ENABLED
						    + ") "
						    + DbHelper.SUMMARY_DISABLED_RECEIVERS,
					    "count(a." + DbHelper.KEY_RECEIVERS_PACKAGE_NAME
						    + ") - sum(a.notChanged) "
						    + DbHelper.SUMMARY_CHANGED_RECEIVERS }, "a."
				    + DbHelper.KEY_RECEIVERS_PACKAGE_NAME + "=b."
				    + DbHelper.KEY_RECEIVERS_PACKAGE_NAME,
			    new String[] { String.valueOf(intent) },
			    "a." + DbHelper.KEY_RECEIVERS_PACKAGE_NAME, null, null, null);
	}
    }

    /**
     * Returns one row per receiver-intent pair of the package, with the columns _id, package,
     * intent, receiver, enabled, firstenabled, currentenabled. The _id column needs the table
     * prefix because both joined tables have one.
     */
    public final Cursor getReceivers(String packageName) {
	synchronized (this) {
	    getInstance();
	    return database.query(DbHelper.DATABASE_RECEIVERS_TABLE + ", "
		    + DbHelper.DATABASE_INTENTS_TABLE, new String[] {
		    DbHelper.DATABASE_RECEIVERS_TABLE + "." + DbHelper.KEY_ROWID,
		    DbHelper.KEY_RECEIVERS_PACKAGE_NAME, DbHelper.KEY_INTENTS_INTENT,
		    DbHelper.KEY_RECEIVERS_RECEIVER, DbHelper.KEY_RECEIVERS_ENABLED_DEFAULT,
		    DbHelper.KEY_RECEIVERS_FIRST_ENABLED,
		    DbHelper.KEY_RECEIVERS_CURRENT_ENABLED }, DbHelper.KEY_RECEIVERS_PACKAGE_NAME
		    + "=? and " + DbHelper.DATABASE_RECEIVERS_TABLE + "."
		    + DbHelper.KEY_ROWID + "=" + DbHelper.DATABASE_INTENTS_TABLE + "."
		    + DbHelper.KEY_INTENTS_RECEIVERID, new String[] { String.valueOf(packageName) },
		    null, null, null);
	}
    }

    /**
     * Changes only the current state and leaves firstenabled as the baseline that
     * getChangedReceivers and the summaries compare against. rowId is the receivers._id from
     * getReceivers.
     */
    public final boolean setReceiverEnabled(int rowId, boolean newEnabled) {
	ContentValues initialValues = new ContentValues();
	initialValues.put(DbHelper.KEY_RECEIVERS_CURRENT_ENABLED, newEnabled);

	synchronized (this) {
	    getInstance();
	    return database.update(DbHelper.DATABASE_RECEIVERS_TABLE, initialValues,
		    DbHelper.KEY_ROWID + "='" + rowId + "'", null) > 0;
	}
    }

    /**
     * Lists the receiver paths whose current state differs from the one recorded when they were
     * added. Switching a receiver off and on again makes it count as unchanged once more.
     */
    public final Cursor getChangedReceivers() {
	synchronized (this) {
	    getInstance();
	    return database.query(DbHelper.DATABASE_RECEIVERS_TABLE,
		    new String[] { DbHelper.KEY_RECEIVERS_RECEIVER },
		    DbHelper.KEY_RECEIVERS_CURRENT_ENABLED + "!="
			    + DbHelper.KEY_RECEIVERS_FIRST_ENABLED, null, null, null,
		    null);
	}
    }

    // INTENT table
    public final long addIntent(String intent, long receiverId) {
	// receiverId must be a receivers._id, such as the value addReceiver returned, for the intent
	// to appear in getReceivers and the summaries.
	ContentValues initialValues = new ContentValues();
	initialValues.put(DbHelper.KEY_INTENTS_RECEIVERID, receiverId);
	initialValues.put(DbHelper.KEY_INTENTS_INTENT, intent);

	synchronized (this) {
	    getInstance();
	    return database.insert(DbHelper.DATABASE_INTENTS_TABLE, null, initialValues);
	}
    }

    /**
     * Deletes every intent row of one receiver; only removeReceivers calls it.
     */
    private boolean removeIntents(int receiverId) {
	synchronized (this) {
	    getInstance();
	    return database.delete(DbHelper.DATABASE_INTENTS_TABLE,
		    DbHelper.KEY_INTENTS_RECEIVERID + "=" + receiverId, null) > 0;
	}
    }
}
