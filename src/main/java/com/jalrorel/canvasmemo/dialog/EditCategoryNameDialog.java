/*
 * Lets the user edit the text of a TextView supplied by the caller. The dialog starts with that
 * text in its input box and writes the input back only on save. It resets the TextView's colour to
 * black on save, cancel or back. Passing MODE_PW masks the typing as a password.
 */
package com.jalrorel.canvasmemo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrorel.canvasmemo.R;

public class EditCategoryNameDialog extends Dialog implements View.OnClickListener 
{
	private Button mSave;
	private Button mCancel;
	
	private EditText mCategoryName;
	
	private Activity mContext;
	
	private TextView mCategory;
	static public int m_SaveMode = 0;
	
	public static final int MODE_PW = 1;
	public int MODE = 0;
	
	public EditCategoryNameDialog( Activity con, TextView category )
	{
		super(con);
		mContext = con;
		mCategory = category;
	}
	
	public EditCategoryNameDialog( Activity con, TextView category, int mode )
	{
		super(con);
		mContext = con;
		mCategory = category;
		
		MODE = mode;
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
		mCategoryName = (EditText) findViewById(R.id.filename);
		
		if(MODE == MODE_PW)
		{
			// text password input
			mCategoryName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		// Pre-fills the box with the current text, so saving without edits leaves it unchanged.
		mCategoryName.setText(mCategory.getText());
		
		mCategoryName.requestFocus();
	}

	@Override
	public void onClick(View v) 
	{
		int viewID = v.getId();
		
		mCategoryName.setFocusable(false);
		
        if ( viewID == R.id.save ) 
        {
        	mCategory.setText( mCategoryName.getText() );
        	mCategory.setTextColor( Color.BLACK );
        }
        
        // This sits outside the save branch, so cancel also restores black text.
        mCategory.setTextColor( Color.BLACK );
		
        dismiss();
	}
	
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent msg){	  
        // Back dismisses without saving, leaving the TextView's text as it was.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	mCategory.setTextColor( Color.BLACK );
        	
        	dismiss();
        }
        else 
        {
        	super.onKeyDown(keyCode, msg); 
        }
        
		// Returning true marks every key event as consumed, whether or not the superclass handled
		// it.
		return true;      
	}

}
