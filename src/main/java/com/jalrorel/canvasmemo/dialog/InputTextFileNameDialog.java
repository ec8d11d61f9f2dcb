/*
 * Shows the same file-name layout as the image save dialog with a timestamp hint, and on save
 * hands the typed name to the owning TextMemoActivity, which does the writing and exit. The
 * constructor matches the category to a folder number as the image dialog does. Cancel simply
 * dismisses.
 */
package com.jalrorel.canvasmemo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.jalrorel.canvasmemo.GlobalStorage;
import com.jalrorel.canvasmemo.R;
import com.jalrorel.canvasmemo.TextMemoActivity;
import com.jalrorel.canvasmemo.component.Component;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class InputTextFileNameDialog extends Dialog implements View.OnClickListener {
    
    private Button mSave;
    private Button mCancel;
    private EditText mFileName;
    private String mTempName;
    private Activity mContext;
    private Component mComponent;
    /**
     * Folder number as text, "1" to "4", or empty when the category matched none of the first four
     * folder names.
     */
    private String mFolderName = "";
    
    public static int m_SaveMode = 0;    
    
    /**
     * Constructor
     * @param con owning activity
     * @param component memo component
     * @param memo_category category name used to pick the target folder
     */
    public InputTextFileNameDialog(Activity con, Component component, String memo_category) {
        super(con);
        mContext = con;
        mComponent = component;
        
        // Index i gives folder i+1 and the last matching index wins; a null category throws
        // NullPointerException.
        for(int i=0;i<4;i++)
        {
            if(memo_category.compareTo(GlobalStorage.FOLDER_NAME[i]) == 0)
            	mFolderName = String.valueOf( i+1 );
        }
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setGravity(Gravity.CENTER);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.input_file_name_dialog);
        
        mSave = (Button)findViewById(R.id.save);
        mSave.setOnClickListener(this);
        mCancel = (Button)findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        mFileName = (EditText)findViewById(R.id.filename);
        
        setDefaultFileName();
    }

    
    /**
     * Builds year, month, day, an underscore, then hour, minute and second, padding each value
     * below 10 with a leading 0, and shows the result only as a hint.
     */
    private void setDefaultFileName() {
    	GregorianCalendar gc = new GregorianCalendar();
        
        int year = gc.get(Calendar.YEAR);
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
        switch(v.getId()) {
        case R.id.save:
            // change file name
            String name = mFileName.getText().toString();
  
            // The dialog is dismissed before the activity starts saving.
            dismiss();
            
            // m_SaveMode is set to 1 and then tested, so SaveToFileAndExit is always called with
            // the name.
            m_SaveMode = 1;

            if (m_SaveMode == 1) {
            	((TextMemoActivity)mContext).SaveToFileAndExit(name);
            } else {
                m_SaveMode = 0;
            }
       // Save continues into this case and then to the dismiss below.
       case R.id.cancel:
                        
       }  
       dismiss();
   }
}
