/*
 * Defines the table and column names shared with DbAdapter and builds the schema for
 * SQLiteOpenHelper: four tables, each with an autoincrement _id. onCreate runs on a new database
 * and again at the end of every onUpgrade. Because it drops and recreates the installed and
 * receivers tables but only creates the other two if missing, any upgrade empties installed and
 * receivers while keeping disabled. The intents table is also rebuilt empty when upgrading from
 * version 3 or 4.
 */
package com.rs.autorun.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class DbHelper extends SQLiteOpenHelper {
    /**
     * Both the receivers and the intents tables have a column with this name, so joined queries
     * must qualify it with a table.
     */
    public static final String KEY_ROWID = "_id";

    public static final String DATABASE_DISABLED_TABLE = "disabled";
    public static final String KEY_DISABLED_PACKAGE_NAME = "package";
    public static final String KEY_RESTART_DEVICE = "restart";

    public static final String DATABASE_INSTALLED_TABLE = "installed";
    /**
     * Installed and receivers share the package column name with disabled. The unqualified name
     * stays unambiguous in the receivers-intents join only because intents has no such column.
     */
    public static final String KEY_INSTALLED_PACKAGE_NAME = KEY_DISABLED_PACKAGE_NAME;
    public static final String KEY_INSTALLED_VERSION_NUMBER = "version";

    public static final String DATABASE_RECEIVERS_TABLE = "receivers";
    public static final String KEY_RECEIVERS_PACKAGE_NAME = KEY_DISABLED_PACKAGE_NAME;
    public static final String KEY_RECEIVERS_RECEIVER = "receiver";
    /**
     * The receiver's default state (its manifest enabled attribute), in a column named enabled.
     */
    public static final String KEY_RECEIVERS_ENABLED_DEFAULT = "enabled";
    /**
     * Holds the state at the time the receiver row was added. In DbAdapter only addReceiver writes
     * it, so it is the baseline for the changed counts.
     */
    public static final String KEY_RECEIVERS_FIRST_ENABLED = "firstenabled";
    /**
     * Holds the current state, changed by setReceiverEnabled; the summaries sum it as 1 or 0.
     */
    public static final String KEY_RECEIVERS_CURRENT_ENABLED = "currentenabled";

    public static final String DATABASE_INTENTS_TABLE = "intents";
    /**
     * Holds the receivers._id of the receiver this intent row belongs to.
     */
    public static final String KEY_INTENTS_RECEIVERID = "receiverid";
    public static final String KEY_INTENTS_INTENT = "intent";

    /**
     * These are column aliases used only in DbAdapter's summary queries. The disabled alias has
     * the same text as the disabled table name but names a computed count.
     */
    public static final String SUMMARY_CHANGED_RECEIVERS = "changedSinceFirststart";
    public static final String SUMMARY_DISABLED_RECEIVERS = "disabled";

    private static final String DATABASE_NAME = "data";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open;
     * onUpgrade has cases for old versions 1 to 4.
     */
    private static final int DATABASE_VERSION = 5;

    DbHelper(Context context) {
	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called on a database with no schema yet and by onUpgrade. The drops before installed and
     * receivers mean those two always end up new and empty, while disabled and intents keep their
     * rows on a repeated call.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
	db.execSQL("create table if not exists "
		+ DATABASE_DISABLED_TABLE
		+ " ("
		+ KEY_ROWID
		+ " integer primary key autoincrement, "
		+ KEY_DISABLED_PACKAGE_NAME
		+ " text not null,"
		+ KEY_RESTART_DEVICE
		+ " integer default 0);");
	// Dropping first makes create table if not exists build the columns listed here even when an
	// older layout is present.
	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_INSTALLED_TABLE + ";");
	db.execSQL("create table if not exists "
		+ DATABASE_INSTALLED_TABLE
		+ " ("
		+ KEY_ROWID
		+ " integer primary key autoincrement, "
		+ KEY_INSTALLED_PACKAGE_NAME
		+ " text not null,"
		+ KEY_INSTALLED_VERSION_NUMBER
		+ " integer default 0 not null);");
	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_RECEIVERS_TABLE + ";");
	db.execSQL("create table if not exists "
		+ DATABASE_RECEIVERS_TABLE
		+ " ("
		+ KEY_ROWID
		+ " integer primary key autoincrement, "
		+ KEY_RECEIVERS_PACKAGE_NAME
		+ " text not null,"
		+ KEY_RECEIVERS_RECEIVER
		+ " text not null,"
		+ KEY_RECEIVERS_ENABLED_DEFAULT
		+ " integer default 0 not null,"
		+ KEY_RECEIVERS_FIRST_ENABLED
		+ " integer default 0 not null,"
		+ KEY_RECEIVERS_CURRENT_ENABLED + " integer default 0 not null);");
	// Nothing in the schema ties receiverid to receivers, so DbAdapter.removeReceivers deletes a
	// package's intent rows itself.
	db.execSQL("create table if not exists " + DATABASE_INTENTS_TABLE + " ("
		+ KEY_ROWID + " integer primary key autoincrement, "
		+ KEY_INTENTS_RECEIVERID + " integer not null,"
		+ KEY_INTENTS_INTENT + " text not null);");
    }

    /**
     * Runs the steps for the stored version and then onCreate. From version 1, the three newer
     * tables are created if missing, then onCreate drops and recreates installed and receivers, so
     * only intents and disabled keep rows. From version 3, the case falls through into 4 and
     * intents is dropped too.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	Log.w("AutorunDbAdapter", "Upgrading database from version " + oldVersion
		+ " to " + newVersion + ".");

	// Versions outside 1 to 4 match no case and go straight to onCreate.
	switch (oldVersion) {
	case 1:
	    db.execSQL("create table if not exists "
		    + DATABASE_INSTALLED_TABLE
		    + " ("
		    + KEY_ROWID
		    + " integer primary key autoincrement, "
		    + KEY_INSTALLED_PACKAGE_NAME
		    + " text not null,"
		    + KEY_INSTALLED_VERSION_NUMBER
		    + " integer default 0 not null);");
	    db.execSQL("create table if not exists "
		    + DATABASE_RECEIVERS_TABLE
		    + " ("
		    + KEY_ROWID
		    + " integer primary key autoincrement, "
		    + KEY_RECEIVERS_PACKAGE_NAME
		    + " text not null,"
		    + KEY_RECEIVERS_RECEIVER
		    + " text not null,"
		    + KEY_RECEIVERS_ENABLED_DEFAULT
		    + " integer default 0 not null,"
		    + KEY_RECEIVERS_FIRST_ENABLED
		    + " integer default 0 not null,"
		    + KEY_RECEIVERS_CURRENT_ENABLED + " integer default 0 not null);");
	    db.execSQL("create table if not exists " + DATABASE_INTENTS_TABLE + " ("
		    + KEY_ROWID + " integer primary key autoincrement, "
		    + KEY_INTENTS_RECEIVERID + " integer not null,"
		    + KEY_INTENTS_INTENT + " text not null);");
	    break;
	case 2:
	    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_INSTALLED_TABLE + ";");
	    db.execSQL("create table if not exists "
		    + DATABASE_INSTALLED_TABLE
		    + " ("
		    + KEY_ROWID
		    + " integer primary key autoincrement, "
		    + KEY_INSTALLED_PACKAGE_NAME
		    + " text not null,"
		    + KEY_INSTALLED_VERSION_NUMBER
		    + " integer default 0 not null);");
	    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_RECEIVERS_TABLE + ";");
	    db.execSQL("create table if not exists "
		    + DATABASE_RECEIVERS_TABLE
		    + " ("
		    + KEY_ROWID
		    + " integer primary key autoincrement, "
		    + KEY_RECEIVERS_PACKAGE_NAME
		    + " text not null,"
		    + KEY_RECEIVERS_RECEIVER
		    + " text not null,"
		    + KEY_RECEIVERS_ENABLED_DEFAULT
		    + " integer default 0 not null,"
		    + KEY_RECEIVERS_FIRST_ENABLED
		    + " integer default 0 not null,"
		    + KEY_RECEIVERS_CURRENT_ENABLED + " integer default 0 not null);");
	    db.execSQL("create table if not exists " + DATABASE_INTENTS_TABLE + " ("
		    + KEY_ROWID + " integer primary key autoincrement, "
		    + KEY_INTENTS_RECEIVERID + " integer not null,"
		    + KEY_INTENTS_INTENT + " text not null);");
	    break;
	case 3:
	    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_INSTALLED_TABLE + ";");
	    db.execSQL("create table if not exists "
		    + DATABASE_INSTALLED_TABLE
		    + " ("
		    + KEY_ROWID
		    + " integer primary key autoincrement, "
		    + KEY_INSTALLED_PACKAGE_NAME
		    + " text not null,"
		    + KEY_INSTALLED_VERSION_NUMBER
		    + " integer default 0 not null);");
	    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_RECEIVERS_TABLE + ";");
	    db.execSQL("create table if not exists "
		    + DATABASE_RECEIVERS_TABLE
		    + " ("
		    + KEY_ROWID
		    + " integer primary key autoincrement, "
		    + KEY_RECEIVERS_PACKAGE_NAME
		    + " text not null,"
		    + KEY_RECEIVERS_RECEIVER
		    + " text not null,"
		    + KEY_RECEIVERS_ENABLED_DEFAULT
		    + " integer default 0 not null,"
		    + KEY_RECEIVERS_FIRST_ENABLED
		    + " integer default 0 not null,"
		    + KEY_RECEIVERS_CURRENT_ENABLED + " integer default 0 not null);");
	    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_INTENTS_TABLE + ";");
	    db.execSQL("create table if not exists " + DATABASE_INTENTS_TABLE + " ("
		    + KEY_ROWID + " integer primary key autoincrement, "
		    + KEY_INTENTS_RECEIVERID + " integer not null,"
		    + KEY_INTENTS_INTENT + " text not null);");
	    // fall through
	case 4:
	    // Reached from version 3 through the fall-through and directly from version 4; either way
	    // all three tables end up empty.
	    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_INSTALLED_TABLE + ";");
	    db.execSQL("create table if not exists "
		    + DATABASE_INSTALLED_TABLE
		    + " ("
		    + KEY_ROWID
		    + " integer primary key autoincrement, "
		    + KEY_INSTALLED_PACKAGE_NAME
		    + " text not null,"
		    + KEY_INSTALLED_VERSION_NUMBER
		    + " integer default 0 not null);");
	    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_RECEIVERS_TABLE + ";");
	    db.execSQL("create table if not exists "
		    + DATABASE_RECEIVERS_TABLE
		    + " ("
		    + KEY_ROWID
		    + " integer primary key autoincrement, "
		    + KEY_RECEIVERS_PACKAGE_NAME
		    + " text not null,"
		    + KEY_RECEIVERS_RECEIVER
		    + " text not null,"
		    + KEY_RECEIVERS_ENABLED_DEFAULT
		    + " integer default 0 not null,"
		    + KEY_RECEIVERS_FIRST_ENABLED
		    + " integer default 0 not null,"
		    + KEY_RECEIVERS_CURRENT_ENABLED + " integer default 0 not null);");
	    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_INTENTS_TABLE + ";");
	    db.execSQL("create table if not exists " + DATABASE_INTENTS_TABLE + " ("
		    + KEY_ROWID + " integer primary key autoincrement, "
		    + KEY_INTENTS_RECEIVERID + " integer not null,"
		    + KEY_INTENTS_INTENT + " text not null);");
	    break;
	}

	// Runs for every old version, and its drops empty installed and receivers again even after the
	// cases above built them.
	onCreate(db);
    }
}
