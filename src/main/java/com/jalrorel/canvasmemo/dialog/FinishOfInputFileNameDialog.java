/*
 * Saves the current drawing as a JPEG memo. The user types a name or accepts a timestamp hint. The
 * Component is drawn onto a full-display bitmap, which is written under GlobalStorage.MEMO_PATH or
 * a numbered folder below it, and a MEMOS row is added through ThumbnailActivity.DB. On success it
 * tells the MultiMemoActivity host to finish via saveOkExit; on failure it shows a toast and stays
 * open.
 */
package com.jalrorel.canvasmemo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalrorel.canvasmemo.GlobalStorage;
import com.jalrorel.canvasmemo.MultiMemoActivity;
import com.jalrorel.canvasmemo.Paper;
import com.jalrorel.canvasmemo.R;
import com.jalrorel.canvasmemo.ThumbnailActivity;
import com.jalrorel.canvasmemo.component.Component;
import com.jalrorel.canvasmemo.menu.SettingStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.GregorianCalendar;

public class FinishOfInputFileNameDialog extends Dialog implements View.OnClickListener 
{
	private Button mSave;
	private Button mCancel;
	
	private EditText mFileName;
	private String mTempName;
	
	private Activity mActivity;
	private Component mComponent;
	private String mFolderName = "";
	
	static public int m_SaveMode = 0;
	
	public FinishOfInputFileNameDialog( Activity act, Component component, String memo_category )
	{
		super(act);
		mActivity = act;
		mComponent = component;
		
		// Maps the category name to folder digit "1" to "4" by its position in FOLDER_NAME. No
		// match keeps the empty name, which means the memo root; if several entries match, the
		// last one wins.
		for(int ii = 0; ii < 4; ++ii)
		{
			if( memo_category.compareTo(GlobalStorage.FOLDER_NAME[ii]) == 0 ) {
				mFolderName = String.valueOf((ii+1));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setGravity(Gravity.CENTER);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_file_name_dialog);
		
		mSave = (Button) findViewById(R.id.save);
		mSave.setOnClickListener(this);
		mCancel = (Button) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		mFileName = (EditText) findViewById(R.id.filename);
		
		setDefaultFileName();
	}

	private void setDefaultFileName() {
		GregorianCalendar gc = new GregorianCalendar();
		int year = gc.get(GregorianCalendar.YEAR);
		int month = gc.get(GregorianCalendar.MONTH) + 1;
		int day = gc.get(GregorianCalendar.DATE);
		
		// Builds the hint as yyyyMMdd_HHmmss with zero padding, so month 3 and day 7 give "0307".
		// MONTH counts from 0, hence the +1 above.
		mTempName = "" + year;
		
		if ( month < 10 ) {
			mTempName += 0;
		}
		
		mTempName += month;
		
		if ( day < 10 ) {
			mTempName += 0;
		}
		
		mTempName += day + "_";
		
		// HOUR_OF_DAY is the 24-hour field, so 15:04:09 yields "150409".
		int hour = gc.get(GregorianCalendar.HOUR_OF_DAY);
		int minute = gc.get(GregorianCalendar.MINUTE);
		int second = gc.get(GregorianCalendar.SECOND);
		
		if ( hour < 10 ) {
			mTempName += 0;
		}
		
		mTempName += hour;
		
		if ( minute < 10 ) {
			mTempName += 0;
		}
		
		mTempName += minute;
		
		if ( second < 10 ) {
			mTempName += 0;
		}
		
		mTempName += second;
		
		mFileName.setHint(mTempName);
	}

	@Override
	public void onClick(View v) 
	{
		int viewID = v.getId();
		
		boolean isSave = false;
		
        if ( viewID == R.id.save ) 
        {
        	String path = null;
        
	        //길이가 0보다 큰 문자열만 입력 받을 수 있다, 문자열이 없으면 표준 파일네임을 이용한다.
			String temp = mFileName.getText().toString();

			if ( temp != null && !temp.equals("") ) {
				mTempName = temp;
			}
			
			// The selected menu id is set to 9 only while the component draws, and is restored to
			// MENU_NOT_OPENED right after.
			SettingStorage.setSelectedMenuID( 9 );
	    	
	        Bitmap map = Bitmap.createBitmap(Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT, Bitmap.Config.ARGB_8888 );
	        
			Canvas canvas = new Canvas( map );
			
			mComponent.draw( canvas );
			
			SettingStorage.setSelectedMenuID( SettingStorage.MENU_NOT_OPENED );
			
	        File file = new File( GlobalStorage.MEMO_PATH );
	        
	        // mkdir creates only MEMO_PATH itself, not its parents or the numbered folder.
	        if ( !file.exists() ) file.mkdir();
	        
	        FileOutputStream pFileOut = null;
	        
	        try 
			{
	        	if(mFolderName.length() == 0)
	        		path = GlobalStorage.MEMO_PATH + mTempName + ".jpg";
	        	else 
	        		path = GlobalStorage.MEMO_PATH + mFolderName + "/" + mTempName + ".jpg";
	        	
				pFileOut = new FileOutputStream( path );
										
				// A false return from compress becomes an exception, so it takes the same failure
				// path as a write error.
				if ( !map.compress(Bitmap.CompressFormat.JPEG, 100, pFileOut ) )
					throw new IOException( "JPEG not written: " + path );
			
				Toast.makeText(mActivity, mActivity.getString(R.string.saved), 500).show();
				isSave = true;
				
				MultiMemoActivity.nosave_exmcPath = MultiMemoActivity.m_scPath;
			} 
			catch ( Exception e ) 
			{				
			}			
			finally 
			{
				try 
				{
					if ( pFileOut != null ) 
					{
						pFileOut.close();
					}
				} 
				catch (IOException e) 
				{					
				}
				
				// Returning from finally on failure skips dismiss, so the dialog stays open for
				// another try.
				if(!isSave) 
				{
					Toast.makeText(mActivity, mActivity.getString(R.string.save_fail), 500).show();
					m_SaveMode = 0;
					return;
				}	
			}
	        
			ThumbnailActivity.mmNum++;

			m_SaveMode = 1;
			
			// Root memos store folder 0; numbered folders store 1 to 4.
			int folder = mFolderName.length() > 0 ? Integer.parseInt(mFolderName) : 0;
			
			if( m_SaveMode == 1 ) 
			{	
		    	// The row is looked up by the bare file name plus ".jpg", without the folder. The
		    	// host activity is later cast to MultiMemoActivity for saveOkExit.
		    	Cursor c = ThumbnailActivity.DB.select(mTempName + ".jpg");
		    	
		        // Saving again under an existing name overwrites the file but leaves the existing
		        // row, and its date, unchanged.
		        if(c.getCount() > 0)  	
		        	;
		        else 	
		        	ThumbnailActivity.DB.insert(mTempName + ".jpg", "f", new File( path ).lastModified(), folder);
		    	
		        c.close();
		        
		        //write ok
		        ((MultiMemoActivity)mActivity).saveOkExit();
			}
			else m_SaveMode = 0;
        }
		
        dismiss();
	}
}
