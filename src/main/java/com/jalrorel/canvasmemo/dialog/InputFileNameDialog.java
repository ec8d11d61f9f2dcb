/*
 * Asks the user for a memo file name, then renders the memo component into a screen-sized bitmap
 * and writes it as a JPEG under the memo directory, in a numbered subfolder when the category
 * matches one of the first four folder names. The constructor resolves the folder number, onCreate
 * builds the view and fills a timestamp hint, and onClick does the save. After a successful write
 * it clears the component's changed flag, records the file in the thumbnail database if its name
 * is new, and asks the owning MultiMemoActivity to finish. Both buttons end by dismissing the
 * dialog, except a failed save, which returns before that.
 */
package com.jalrorel.canvasmemo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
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
import java.util.Calendar;
import java.util.GregorianCalendar;

public class InputFileNameDialog extends Dialog implements View.OnClickListener {
    
    private Button mSave;
    private Button mCancel;
    private EditText mFileName;
    /**
     * Name used for the file, without extension; starts as the timestamp from setDefaultFileName
     * and is replaced by typed text on save.
     */
    private String mTempName;
    private Activity mContext;
    private Component mComponent;
    /**
     * Folder number as text, "1" to "4", or empty when the category matched no folder name; empty
     * means the file goes directly into the memo directory.
     */
    private String mFolderName = "";
    
    /**
     * Set to 1 after a successful save and to 0 after a failed one; being static, it is shared by
     * every instance.
     */
    public static int m_SaveMode = 0;    
    
    /**
     * Constructor
     * @param con owning activity
     * @param component component drawn into the saved image
     * @param memo_category category name used to pick the target folder
     */
    public InputFileNameDialog(Activity con, Component component, String memo_category) {
        super(con);
        mContext = con;
        mComponent = component;
        
        // Checks the first four entries of FOLDER_NAME, so a match at index 0 gives "1" and index
        // 2 gives "3"; if several match, the last wins, and a null category throws
        // NullPointerException from compareTo.
        for(int i=0;i<4;i++)
        {
            if(memo_category.compareTo(GlobalStorage.FOLDER_NAME[i]) == 0)
            	mFolderName = String.valueOf( i+1 );
        }
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setGravity(Gravity.CENTER);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.input_file_name_dialog);
        
        mSave = (Button)findViewById(R.id.save);
        mSave.setOnClickListener(this);
        mCancel = (Button)findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        mFileName = (EditText)findViewById(R.id.filename);
        
        // Runs after mFileName is bound because it sets the hint on that field.
        setDefaultFileName();
    }

    
    /**
     * Builds the name as year, two-digit month, two-digit day, an underscore, then two-digit hour,
     * minute and second from the current local time. Each value below 10 gets a leading 0, so hour
     * 9, minute 5, second 30 become "090530". The result is stored in mTempName and shown only as
     * a hint, so it is not part of the field's text.
     */
    private void setDefaultFileName() {
    	GregorianCalendar gc = new GregorianCalendar();
        
        int year = gc.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get 1 to 12.
        int month = gc.get(Calendar.MONTH)+1;
        int day = gc.get(Calendar.DAY_OF_MONTH);
        
        mTempName = "" + year;
        if (month < 10)
        	mTempName = mTempName + 0;
        mTempName = mTempName + month;
        if (day < 10)
        	mTempName = mTempName + 0;
        mTempName = mTempName + day + "_";
        
        int hour = gc.get(Calendar.HOUR_OF_DAY);
        int minute = gc.get(Calendar.MINUTE);
        int second = gc.get(Calendar.SECOND);
        
        if (hour < 10)
        	mTempName = mTempName + 0;
        mTempName = mTempName + hour;
        if (minute < 10)
        	mTempName = mTempName + 0;
        mTempName = mTempName + minute;
        if (second < 10)
        	mTempName = mTempName + 0;
        mTempName = mTempName + second;
        mFileName.setHint(mTempName);
	}
	/* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        FileOutputStream fos;
        String mFullFilePath = null;
        boolean saved = false;
        // Numeric folder stored in the database row, 0 when no category matched.
        int folder = mFolderName.length() > 0 ? Integer.parseInt(mFolderName) : 0;
        switch(v.getId()) {
        case R.id.save:
            fos = null;
            
            // change file name
            String name = mFileName.getText().toString();
            // A blank field keeps the timestamp name, because the hint is not returned by getText.
            if ( (name != null) && (!name.equals("")) ) {
                mTempName = name;
            }

            // The selected menu ID is 9 only while the component draws into the bitmap and is
            // reset to MENU_NOT_OPENED right after.
            SettingStorage.setSelectedMenuID(9);
            Paint mPaint = new Paint();
            Bitmap mSaveFile = null;
            Canvas toBitmap = null;         
            // The bitmap has the display's full size, so the whole memo surface is captured.
            mSaveFile = Bitmap.createBitmap(Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT,  Bitmap.Config.ARGB_8888);
            toBitmap = new Canvas(mSaveFile);
            mComponent.draw(toBitmap);

            SettingStorage.setSelectedMenuID(SettingStorage.MENU_NOT_OPENED);    
            
            File mDirFile = new File(GlobalStorage.MEMO_PATH);
            // Only the top memo directory is created here, with a single-level mkdir.
            if (!mDirFile.exists())
            	mDirFile.mkdir();
            
            try {
                if(mFolderName.length() == 0)
                {
                    mFullFilePath = GlobalStorage.MEMO_PATH + mTempName + ".jpg";
                }
                else
                {
                    // For folder "2" and name "trip" this gives MEMO_PATH + "2/trip.jpg";
                    // MEMO_PATH is joined directly, so it has to end with a separator.
                    mFullFilePath = GlobalStorage.MEMO_PATH + mFolderName + "/" + mTempName + ".jpg";
                }
               fos = new FileOutputStream(mFullFilePath);
               // Quality 100; a false return is turned into an IOException so the catch and
               // finally treat it like any write error.
               if (!mSaveFile.compress(Bitmap.CompressFormat.JPEG, 100, fos))
                   throw new IOException("JPEG not written: " + mFullFilePath);
               
               Toast.makeText(mContext, mContext.getString(R.string.saved), 500).show();
               saved = true;
               
               // Marks the memo as saved only after compress wrote the whole file.
               Component.SetComponentChanged(false);
               // Copies the current memo path into nosave_exmcPath together with clearing the
               // changed flag.
               MultiMemoActivity.nosave_exmcPath = MultiMemoActivity.m_scPath;
               mSaveFile.recycle();
          } catch (Exception e) {
          } finally {
              // check save mode
              if (fos != null) {
                  try {
                      // The stream is closed on both success and failure, and a close error is
                      // ignored.
                      fos.close();
                  } catch (IOException e) {
                  }
              }
              
            	// saved is true only when every step of the try succeeded; otherwise the failure
            	// toast is shown, m_SaveMode is reset and onClick returns without dismissing the
            	// dialog or touching the database.
            	if (!saved) {
            		Toast.makeText(mContext, mContext.getString(R.string.save_fail), 500).show();
            		m_SaveMode = 0;
            		return;
            	}
          }
          // Reached only after a successful save.
          ThumbnailActivity.mmNum++;
          
          m_SaveMode = 1;

          if (m_SaveMode == 1) {
              // A row is inserted only when no row has this file name, so saving over an existing
              // name adds no duplicate; it stores the file's modification time and the folder
              // number, and then the owning activity, which must be a MultiMemoActivity for the
              // cast, is told the save is done.
              Cursor cur = ThumbnailActivity.DB.select(mTempName + ".jpg");
              if (cur.getCount() <= 0) {
                  ThumbnailActivity.DB.insert(mTempName + ".jpg", "f", new File(mFullFilePath).lastModified(), folder);
              }
              cur.close();
              ((MultiMemoActivity)mContext).saveOkExit();
          } else {
        	  m_SaveMode = 0;
          }
       // Save has no break and continues here, so both buttons reach the dismiss below.
       case R.id.cancel:
                        
       }  
       dismiss();
          
   }
}
