/*
 * Lets the user clear the stored password and e-mail after confirming the current memo password. A
 * matching entry removes both keys from the default shared preferences, opens ThumbnailActivity
 * and finishes the owning activity about 600 ms later through a countdown timer. A wrong entry
 * only shows a message and keeps the dialog open, while cancel and the back key dismiss it.
 */
package com.jalrorel.canvasmemo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorel.canvasmemo.R;
import com.jalrorel.canvasmemo.ThumbnailActivity;

public class PassWDResetDialog extends Dialog implements View.OnClickListener {
    
    private Button mOk;
    private Button mCancel;
    private EditText mPassword;
    private Activity mContext;  
    
    public static int m_SaveMode = 0;    
    
    /**
     * Constructor
     * @param con owning activity
     */
    public PassWDResetDialog(Activity con) {
        super(con);
        mContext = con;
         
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setGravity(Gravity.CENTER);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.password_reset_dialog);
        TextView title = (TextView)findViewById(R.id.dialog_title);
        title.setText(mContext.getString(R.string.Enter_PW));
        mOk = (Button)findViewById(R.id.ok);
        mOk.setOnClickListener(this);
        mCancel = (Button)findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        mPassword = (EditText)findViewById(R.id.password);
        // Combines the text class with the password variation so the typed characters are masked.
        mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

    }


	/* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
       switch(v.getId()) {
       case R.id.ok:
    	   String input = mPassword.getText().toString();
    	   // Compared with equals against ThumbnailActivity.mPassWord_Memo; if that value is null,
    	   // the check fails.
    	   if(input.equals(ThumbnailActivity.mPassWord_Memo))
    	   {
    		   SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
    		   SharedPreferences.Editor editor = sp.edit();
       
           // putString with a null value removes the key, so both entries are cleared.
           editor.putString("password", null );
           editor.putString("Email", null );    
           
           // commit writes synchronously, so the keys are gone before ThumbnailActivity starts.
           editor.commit();
           Intent i = new Intent(mContext, ThumbnailActivity.class);
	       mContext.startActivity(i);
	       Toast.makeText(mContext, R.string.Reset_PW_Done, 100).show();
	       // Runs 600 ms with ticks every 200 ms; onTick does nothing and only onFinish acts,
	       // finishing the activity that opened the dialog.
	       final CountDownTimer cdt = new CountDownTimer(600,200)
	       {
	           public void onTick(long millisUntilFinished){
	           }
	           public void onFinish(){
	        	   mContext.finish();
	           }
	       };	   	   
           cdt.start();
           
           
           dismiss();
    	   }
           else
           {
        	   // The field keeps its text and the dialog stays open for another try.
        	   Toast.makeText(mContext, R.string.PWC_Not_Done, 100).show();
           }
           break;
       case R.id.cancel:
    	   dismiss();
    	   break;
       }  
   }

   /**
    * Back dismisses the dialog and any other key goes to the default handling, but true is
    * returned in every case so the key counts as handled.
    */
   public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			dismiss();
		else
			super.onKeyDown(keyCode, event);
		return true;
	}
   
}
