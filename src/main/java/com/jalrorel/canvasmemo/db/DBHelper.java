/*
 * Creates the MEMOS table in the "dbname" database at schema version 1, and rebuilds it when the
 * version changes.
 */
package com.jalrorel.canvasmemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
	public DBHelper(Context context)
	{
		super(context, "dbname", null, 1);
	}
	
	public void onCreate(SQLiteDatabase db)
	{
		String CREATE_CB = "CREATE TABLE MEMOS(" +			
			"seq INTEGER PRIMARY KEY AUTOINCREMENT," +
			"name TEXT NOT NULL," +
			"tf TEXT," +
			"date long," +
			"folder INTEGER" +
			");";
		
		db.execSQL(CREATE_CB);
		
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV)
	{
		// Upgrading drops the table, so every stored memo row is lost.
		db.execSQL("DROP TABLE IF EXISTS MEMOS");
		onCreate(db);
	}

}
