/*
 * Wraps one writable SQLite connection to the MEMOS table, opened through DBHelper, and offers
 * insert, update, delete and query calls keyed by memo file name. Callers get an instance from
 * open, use it, and call close when done. Every query method returns an open Cursor that the
 * caller must close, except isLockMemo, which closes its own.
 */
package com.jalrorel.canvasmemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBHandler 
{	
	private static DBHandler	_handler = null;
	private DBHelper			helper;
	private SQLiteDatabase		db;
	
	/**
	 * Builds a fresh handler on every call and keeps it in the static field, so the field always
	 * holds the most recently opened one.
	 */
	public static DBHandler open(Context context)
	{
		_handler = new DBHandler(context);
		return _handler;
	}
	
	private DBHandler(Context context)
	{
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}
	
	public void close()
	{
		db.close();
	}
	
	/* filename 등록 */
	public long insert(String filename, String lock, long date, int folder)
	{
		ContentValues row = new ContentValues();
		row.put("name", filename);
		row.put("tf", lock);
		row.put("date", date);
		row.put("folder", folder);
		
		// insert returns the new row id, or -1 if the insert fails.
		long result = db.insert("MEMOS", null, row);
		
		return result;
	}
	
	/* memo lock */
	public long update(String filename, String lock)
	{
		ContentValues row = new ContentValues();
		row.put("tf", lock);
		
		String query = "name = ?";
		// Returns the number of rows changed; 0 means no match. The schema does not make name
		// unique, so every row with that name is updated.
		long result = db.update("MEMOS", row, query, new String[] { filename });
		
		return result;
	}
	
	/* memo folder change */
	public long update(String filename, long date, int folder)
	{
		ContentValues row = new ContentValues();
		row.put("folder", folder);
		row.put("date", date);
		
		String query = "name = ?";
		long result = db.update("MEMOS", row, query, new String[] { filename });
		
		return result;
	}
	
	/* delete filename */
	public long delete(String filename)
	{
		String query = "name = ?";
		long result = db.delete("MEMOS", query, new String[] { filename });
		
		return result;
	}
	
	/* filename 조회 */
	public Cursor select(String filename)
	{
		String query = "name = ?";
		Cursor cursor = db.query("MEMOS", new String[] {"*"}, query, new String[] { filename }, null, null, null);

		return cursor;
	}
	
	public Cursor selectFolder(int folder)
	{
		String query = null;
		
		// folder 4 lists every memo
		if(folder != 4)
			query = "folder=" + ( folder + 1 );
		else
			query = null;
		
		String order = "date desc";
		Cursor cursor = db.query("MEMOS", new String[] {"*"}, query, null, null, null, order);

		return cursor;
	}
	
	public Cursor selectAll()
	{
		String order = "date desc";
		Cursor cursor = db.query("MEMOS", new String[] {"*"}, null, null, null, null, order);

		return cursor;
	}
	
	public Cursor select2(String filename)
	{
		String query = "SELECT * FROM MEMOS WHERE name = ?";
		Cursor cursor = db.rawQuery(query, new String[] { filename });

		return cursor;
	}
	
	public Cursor selectAll2()
	{
		String query = "SELECT * FROM MEMOS";
		Cursor cursor = db.rawQuery(query, null);

		return cursor;
	}
	
	public boolean isLockMemo(String filename)
	{
		boolean lock = false;
		String query = "name = ?";
		
		Cursor c = db.query("MEMOS", new String[] { "tf" }, query, new String[] { String.valueOf(filename) }, null, null, null);
		c.moveToFirst();
		
		// Only the first matching row is read. An unknown name leaves lock false, and only the
		// exact value "t" counts as locked.
		if(c.getCount() > 0) {
		
			if("t".equals(c.getString(0))) {
				lock = true;
			}
		}
		c.close();
		
		return lock;
	}
}
