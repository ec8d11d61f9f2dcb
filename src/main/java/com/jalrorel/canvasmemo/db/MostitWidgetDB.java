package com.jalrorel.canvasmemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

/**
 * Stores one row per app widget id, holding the widget's PNG image and its memo path.
 */
public class MostitWidgetDB extends SQLiteOpenHelper {
	
	
	
	// Object to define the name of Table
	private static final String TABLE_WIDGETS = "widgets";
	
	// ID is SQLite Primary Key
	public static final String WIDGETS_ID = "id";
	public static final String WIDGETS_BITMAP = "bitmap";
	public static final String WIDGETS_PATH = "path";
	
	private static final int DB_VERSION = 1 ;
	private static final String DB_NAME = "canvasmemo.db" ;
	
	// Constructor
	public MostitWidgetDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	
	@Override
    public void onCreate(SQLiteDatabase db) {

        // Create table
        // widget table with id as primary key, bitmap blob and path string
        String CREATE_WIDGET_TABLE = "CREATE TABLE " + TABLE_WIDGETS + "(" + WIDGETS_ID  + " INTEGER PRIMARY KEY, "+
        															WIDGETS_BITMAP + " BLOB, "+
        															WIDGETS_PATH + " STRING);";
	    db.execSQL(CREATE_WIDGET_TABLE);
    }
	
	/////////////////////////////////////////
	// 1. onUpgrade method
	// : to change old DB to newer DB
	/////////////////////////////////////////
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		// Only an old version different from DB_VERSION rebuilds the table, and the rebuild drops
		// all stored widgets.
		if(oldV != DB_VERSION){
			// Delete old DB and create new DB
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_WIDGETS);
			onCreate(db);
		}
	}
	
	
	/////////////////////////////////////////
	// createWidget method
	// @param1 appWidgetId
	// @param2 path
	// @param3 bitmap
	/////////////////////////////////////////
	public void createWidget(int appWidgetId, String path, Bitmap bitmap){
		// Any failure here, including compress or insert, is swallowed and no row is written.
		try{
			// Generate Byte[] Stream to insert bitmap into DB as BLOB type
			int cap = bitmap.getWidth() * bitmap.getHeight() * 4;
			ByteArrayOutputStream os = new ByteArrayOutputStream(cap);
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			
			// Insert Row into DB
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(WIDGETS_ID, appWidgetId);
			values.put(WIDGETS_PATH, path);
			values.put(WIDGETS_BITMAP, os.toByteArray());
			// id is the primary key, so inserting an id that already exists fails and insert
			// returns -1.
			db.insert(TABLE_WIDGETS, null, values);
			db.close();
			
			os.flush();
			os.close();			
		}catch (Exception e) {
		}
	}
	
	
	
	/////////////////////////////////////////
	// deleteWidget method
	// @param appWidgetId
	/////////////////////////////////////////
	public void deleteWidget(int appWidgetId){
		SQLiteDatabase db = this.getWritableDatabase();
	    // The id is concatenated into the WHERE clause; that works because it is an int.
	    db.delete(TABLE_WIDGETS, WIDGETS_ID + " = " + appWidgetId, null);
	    db.close();
	}
	
	
	/////////////////////////////////////////
	// getWidget methods
	// @param appWidgetId
	/////////////////////////////////////////
	public Bundle getWidget(int appWidgetId){
		// Create Readable DB
	    SQLiteDatabase db = this.getReadableDatabase();	    
	    Cursor cursor = db.query(TABLE_WIDGETS, new String[] { WIDGETS_PATH, WIDGETS_BITMAP }, 
								WIDGETS_ID + " = " + appWidgetId, null, null, null, null);
	    // Returns an empty Bundle when no row matches, and null only when the cursor itself is
	    // null.
	    Bundle widget = null;
	    if (cursor != null) {
	    	widget = new Bundle();
	    	// Create new Bundle and add column values
	    	// if move to 1st Result and result is not null,
	        if(cursor.moveToFirst()){
	        	widget.putString(WIDGETS_PATH, new String(cursor.getString(cursor.getColumnIndex(WIDGETS_PATH))));
	        }
	        cursor.close();
	        db.close();

	    }
	    return widget;
	}
	
	// @Param appWIdgetId
	public Bitmap getBitmap(int appWidgetId){
		// Create Readable DB
	    SQLiteDatabase db = this.getReadableDatabase();
	    Bitmap bitmap = null;
	    
	    Cursor cursor = db.query(TABLE_WIDGETS, new String[] {WIDGETS_PATH, WIDGETS_BITMAP }, 
								WIDGETS_ID + " = " + appWidgetId, null, null, null, null);
	    
	    if (cursor != null) {
	    	// Create new Bitmap to be returned and Query BLOB column as Byte[] Stream and convert it into Bitmap
	    	// Memory Leak Warning : cursor and db Object should be released
	        if(cursor.moveToFirst()){
		        byte[] blobByte = cursor.getBlob(cursor.getColumnIndex(WIDGETS_BITMAP));
	            
	            // decodeByteArray returns null if the stored bytes are not a decodable image.
	            bitmap = BitmapFactory.decodeByteArray(blobByte, 0, blobByte.length);
	        }
	        cursor.close();
	        db.close();
	    }
	    return bitmap;
	}
	
	/**
	 * Returns the raw PNG bytes without decoding, or null when no row matches.
	 */
	public byte[] getBinaryArray(int appWidgetId){
		// Create Readable DB
	    SQLiteDatabase db = this.getReadableDatabase();
	    byte[] blobByte = null;
	    
	    Cursor cursor = db.query(TABLE_WIDGETS, new String[] {WIDGETS_PATH, WIDGETS_BITMAP }, 
								WIDGETS_ID + " = " + appWidgetId, null, null, null, null);
	    
	    if (cursor != null) {
	    	// Query BLOB column as Byte[] Stream
	    	// Memory Leak Warning : cursor and db Object should be released
	        if(cursor.moveToFirst()){
		        blobByte = cursor.getBlob(cursor.getColumnIndex(WIDGETS_BITMAP));

	        }
	        cursor.close();
	        db.close();
	    }
	    return blobByte;
	}
}
