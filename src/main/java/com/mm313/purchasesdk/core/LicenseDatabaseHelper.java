package com.mm313.purchasesdk.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mm313.purchasesdk.core.config.Logger;

public final class LicenseDatabaseHelper extends SQLiteOpenHelper {
	public LicenseDatabaseHelper(Context context) {
		// The version number 5 is what triggers onUpgrade. Raising it on a device that holds an
		// older file wipes the stored license data.
		super(context, "license_data.db", null, 5);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("create table copyright (_id integer primary key autoincrement, appid text not null, imsi text not null, content text not null, apksignature text not null)");
		// In auth, notAfter is required while notBefore and orderId may be null.
		db.execSQL("create table auth (_id integer primary key autoincrement, appid text not null, paycode text not null, imsi text not null, notBefore INTEGER, notAfter INTEGER not null, orderId text,content text not null)");
		// The data table holds only a text primary key, so a value can be stored just once.
		db.execSQL("create table data (dat text primary key)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.warn("DatabaseHelper", "Upgrading database from version " + oldVersion + " to " + newVersion+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS copyright");
		db.execSQL("DROP TABLE IF EXISTS auth");
		db.execSQL("DROP TABLE IF EXISTS data");
		// PhoneNum is dropped but onCreate does not recreate it, so an upgrade removes that table
		// for good.
		db.execSQL("DROP TABLE IF EXISTS PhoneNum");
		onCreate(db);
	}
	
}
