/*
 * Settings screen with two tabs: a folder tab for renaming the four memo categories and a password
 * tab for creating, changing, resetting or mailing the memo password. Every click goes through
 * onClick, which switches on the view id. mMode records the visible tab and mChangeMode records
 * whether the password panel is in create or change form. Opening the panel detaches the other
 * listeners, so only its save and cancel buttons respond until it closes. Names, password and
 * email are kept in default SharedPreferences, and the password and email are copied into
 * ThumbnailActivity's static fields, which the other branches check. Mailing goes through handler:
 * one message starts a worker thread and a second brings the result back.
 */
package com.jalrorel.canvasmemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorel.canvasmemo.dialog.EditCategoryNameDialog;
import com.jalrorel.canvasmemo.dialog.PassWDResetDialog;

import java.util.Locale;

public class setting_f_p extends Activity implements View.OnClickListener{

    private TextView[] category;
    private Button[] menu_btn; 
    private Button savename;
    /**
     * Each of these strings is the SharedPreferences key for one category and also the name shown
     * when nothing is stored under that key.
     */
    private String TODOLIST = "ToDo List";
    private String IDEA = "Idea!";
    private String SCHEDULE = "Schedule";
    private String SHOPPING = "Shopping";
	
    private RelativeLayout fm;
    private RelativeLayout pwm;
    private ImageView m1;
    private ImageView m2;
    private ImageView bbung_m1;
    private ImageView bbung_m2;
    
	private RelativeLayout pw_make;
	private RelativeLayout pw_set;
	private RelativeLayout pw_sub;
	
	private RelativeLayout pw_make_set;
	private RelativeLayout pw_set_set;
	
	private RelativeLayout save_btn_l;
	private RelativeLayout save_bg_l;
	
	private Button save_pw;
	private Button cancel_pw;
	
	private TextView mPW_Tx;
	private TextView mPWH_Tx;
	private TextView mPWF_Tx;
	
	private TextView mPWC_Tx;
	private TextView mPWN_Tx;
	private TextView mPWNH_Tx;
	
	private ImageView pm1;
	private ImageView pm2;
	private ImageView pm3;
	private ImageView pm4;
	private ImageView savename_img;
	
	/**
	 * 0 while the folder tab is shown, 1 for the password tab; it decides whether a menu button
	 * renames a category or runs a password action.
	 */
	private int mMode = 0;
	/**
	 * 0 means the panel is in create form (password, confirmation, email), 1 means change form
	 * (old, new, confirmation); save_pw reads it to choose which fields to validate.
	 */
	private int mChangeMode = 0;
	private WebView mAdView;
	
	private final String EMAIL_SUBJECT = "CanvasMemo PassWord";
	private final String SENDER = "Memo Sender";
	// The sending account is set on the machine that runs the app, in the system properties
	// canvasmemo.smtp.user and canvasmemo.smtp.password.
	private final String USER_ID = System.getProperty("canvasmemo.smtp.user");
	private final String USER_PW = System.getProperty("canvasmemo.smtp.password");
	
	/**
	 * Created by SendingProgress and dismissed on SEND_EMAIL_DONE, so SendingProgress must run
	 * before SEND_EMAIL is posted or the dismiss has no dialog.
	 */
	private ProgressDialog mProgress;
	private final int SEND_EMAIL = 1;
	private final int SEND_EMAIL_DONE = 2;

	/**
	 * Built during construction on the UI thread, so handleMessage runs there. SEND_EMAIL moves
	 * the send onto a new thread instead of the UI thread. SEND_EMAIL_DONE returns with arg1 set
	 * to 1 on success, and the dialog is then closed and the result shown.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_EMAIL:
				Thread thd = new Thread() {
					public void run() {
						SendEmail();
					}
				};
				thd.start();
				break;
			case SEND_EMAIL_DONE:
				mProgress.dismiss();
				SendEmailDone(msg.arg1 == 1);
				break;
			}
		}
	};

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        
        m1 = (ImageView)findViewById(R.id.m1);
        m2 = (ImageView)findViewById(R.id.m2);
        // Each tab image gets a listener only while the other tab is shown; the folder tab starts
        // visible, so only m2 is clickable at first.
        m2.setOnClickListener(this);
        
        bbung_m1 =(ImageView)findViewById(R.id.bbung_m1);
        bbung_m2 =(ImageView)findViewById(R.id.bbung_m2);
        
        fm = (RelativeLayout)findViewById(R.id.fm);
        pwm = (RelativeLayout)findViewById(R.id.pwm);
        pw_sub = (RelativeLayout)findViewById(R.id.pw_sub);
        pw_make = (RelativeLayout)findViewById(R.id.pw_make);
        pw_set = (RelativeLayout)findViewById(R.id.pw_set);
        
        pw_make_set = (RelativeLayout)findViewById(R.id.pw_make_set);
        pw_set_set = (RelativeLayout)findViewById(R.id.pw_set_set);
        
        
        fm.setVisibility(RelativeLayout.VISIBLE);
        
        save_bg_l =(RelativeLayout)findViewById(R.id.save_bg_l);
        save_btn_l =(RelativeLayout)findViewById(R.id.save_btn_l);
        
        save_pw =(Button)findViewById(R.id.save_pw);
        save_pw.setOnClickListener(this);
        cancel_pw =(Button)findViewById(R.id.cancel_pw);
        cancel_pw.setOnClickListener(this);
        
        mPW_Tx =(TextView)findViewById (R.id.PW_Tx);
        mPW_Tx.setOnClickListener(this);
        
        mPWH_Tx =(TextView)findViewById (R.id. PWH_Tx);
        mPWH_Tx.setOnClickListener(this);
        
        mPWF_Tx =(TextView)findViewById (R.id. PWF_Tx );
        mPWF_Tx.setOnClickListener(this);
        
        mPWC_Tx =(TextView)findViewById (R.id.PWC_Tx);
        mPWC_Tx.setOnClickListener(this);
        
        mPWN_Tx =(TextView)findViewById (R.id. PWN_Tx);
        mPWN_Tx.setOnClickListener(this);
        
        mPWNH_Tx =(TextView)findViewById (R.id. PWNH_Tx);
        mPWNH_Tx.setOnClickListener(this);
        
        savename =(Button)findViewById(R.id.save_name);
        
        savename_img =(ImageView)findViewById(R.id.save_name_img);
        
        pm1 =(ImageView)findViewById(R.id.pm1);
        pm2 =(ImageView)findViewById(R.id.pm2);
        pm3 =(ImageView)findViewById(R.id.pm3);
        pm4 =(ImageView)findViewById(R.id.pm4);
        // Same exact-match locale choice as the other screens: ko_KR, then ja_JP, otherwise
        // English images.
        if((Locale.getDefault().toString()).equals("ko_KR")){
        	pm1.setBackgroundResource(R.drawable.mobi_cm_p04_001);
			pm2.setBackgroundResource(R.drawable.mobi_cm_p04_002);
			pm3.setBackgroundResource(R.drawable.mobi_cm_p04_003);
			pm4.setBackgroundResource(R.drawable.mobi_cm_p04_004);
			m1.setBackgroundResource(R.drawable.mobi_cm_p03_001);
			m2.setBackgroundResource(R.drawable.mobi_cm_p03_003);
			pw_make.setBackgroundResource(R.drawable.mobi_cm_p04_006);
			pw_set.setBackgroundResource(R.drawable.mobi_cm_p04_007);
			savename_img.setBackgroundResource(R.drawable.mobi_cm_p03_016);
			save_pw.setBackgroundResource(R.drawable.save_button_ko);
			cancel_pw.setBackgroundResource(R.drawable.cancel_button_ko);
			
		}
		else if((Locale.getDefault().toString()).equals("ja_JP")){
			pm1.setBackgroundResource(R.drawable.mobi_cm_p04_jap_001);
			pm2.setBackgroundResource(R.drawable.mobi_cm_p04_jap_002);
			pm3.setBackgroundResource(R.drawable.mobi_cm_p04_jap_003);
			pm4.setBackgroundResource(R.drawable.mobi_cm_p04_jap_004);
			m1.setBackgroundResource(R.drawable.mobi_cm_p03_jap_001);
			m2.setBackgroundResource(R.drawable.mobi_cm_p03_jap_003);
			pw_make.setBackgroundResource(R.drawable.mobi_cm_p04_jap_006);
			pw_set.setBackgroundResource(R.drawable.mobi_cm_p04_jap_007);
			savename_img.setBackgroundResource(R.drawable.mobi_cm_p03_jap_016);
			save_pw.setBackgroundResource(R.drawable.save_button_ja);
			cancel_pw.setBackgroundResource(R.drawable.cancel_button_ja);
		}
		else{
			pm1.setBackgroundResource(R.drawable.mobi_cm_p04_en_001);
			pm2.setBackgroundResource(R.drawable.mobi_cm_p04_en_002);
			pm3.setBackgroundResource(R.drawable.mobi_cm_p04_en_003);
			pm4.setBackgroundResource(R.drawable.mobi_cm_p04_en_004);
			m1.setBackgroundResource(R.drawable.mobi_cm_p03_en_001);
			m2.setBackgroundResource(R.drawable.mobi_cm_p03_en_003);
			pw_make.setBackgroundResource(R.drawable.mobi_cm_p04_006);
			pw_make.setBackgroundResource(R.drawable.mobi_cm_p04_en_006);
			pw_set.setBackgroundResource(R.drawable.mobi_cm_p04_en_007);
			savename_img.setBackgroundResource(R.drawable.mobi_cm_p03_en_016);
			save_pw.setBackgroundResource(R.drawable.save_button_en);
			cancel_pw.setBackgroundResource(R.drawable.cancel_button_en);
		}
      
        savename.setOnClickListener(this);
        	
        mMode = 0;
        mChangeMode = 0;
    	category = new TextView[4];
		menu_btn = new Button[4];
		
		// findViewById(R.id.cm1+i) and R.id.mm1+i assume the four category ids and the four menu
		// ids are consecutive integers.
		for(int i=0; i<4; i++){
			category[i] = (TextView)findViewById(R.id.cm1+i);
			category[i].setSelected(true);
			menu_btn[i] = (Button)findViewById(R.id.mm1+i);
			menu_btn[i].setOnClickListener(this);
		}
		
		mAdView = (WebView) findViewById(R.id.adview);
		
		mAdView.getSettings().setJavaScriptEnabled(true);
		mAdView.loadUrl("");
		
        // Runs last so the category views already exist when the stored names are written into
        // them.
        foldername();
    }
    
    /**
     * Each name is read under its key with the key itself as the default; for example, if nothing
     * was stored under "Idea!", category[1] shows "Idea!".
     */
    public void foldername(){
        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(setting_f_p.this); 
    		category[0].setText(sp.getString(TODOLIST, TODOLIST)); 
    		category[1].setText(sp.getString(IDEA, IDEA));
    		category[2].setText(sp.getString(SCHEDULE, SCHEDULE));
    		category[3].setText(sp.getString(SHOPPING, SHOPPING));
        }
    
    private void SendingProgress() {
		mProgress = new ProgressDialog(setting_f_p.this);
		mProgress.setCancelable(false);
		mProgress.setTitle(getString(R.string.sending));
		mProgress.setMessage(getString(R.string.please_wait));
		mProgress.show();
	}
    
    /**
     * Runs on the worker thread started by handler and reads the password and email from
     * ThumbnailActivity's statics. It touches no views itself and only posts SEND_EMAIL_DONE, with
     * 1 or 0, back to handler on the UI thread.
     */
    private void SendEmail() {
		MailSender ms = new MailSender(this, USER_ID, USER_PW);
		boolean sent = ms.sendMail(EMAIL_SUBJECT, ThumbnailActivity.mPassWord_Memo, SENDER, ThumbnailActivity.mEmail_Memo);
		handler.obtainMessage(SEND_EMAIL_DONE, sent ? 1 : 0, 0).sendToTarget();
	}
    
    /**
     * Title reports success or failure; the OK button has an empty listener and only closes the
     * dialog.
     */
    private void SendEmailDone(boolean sent) {
		final AlertDialog dlg = new AlertDialog.Builder(setting_f_p.this).create();
		dlg.setTitle(sent ? R.string.Mail_gogo : R.string.Mail_fail);
		dlg.setButton2(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dlg.show();
	}
    
    
    
    public void onClick (View v)
	{
		
		final int viewID = v.getId();
		switch(viewID) {
		case R.id.save_name:
		{	
			// Takes whatever text the four views show, resets their colour to black, commits the
			// names under their keys, then returns to ThumbnailActivity and finishes after 600 ms.
			String[] name = new String[4];
			for(int i=0; i<4; i++){
				name[i] = category[i].getText().toString();
				category[i].setTextColor(Color.BLACK);
			}
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(setting_f_p.this);
			SharedPreferences.Editor e = sp.edit();    
	        e.putString(TODOLIST, name[0]);
	        e.putString(IDEA, name[1]);
	        e.putString(SCHEDULE, name[2]);
	        e.putString(SHOPPING, name[3]);
	        e.commit();
			Intent i = new Intent(this, ThumbnailActivity.class);
			startActivity(i);
			CountDownTimer cdt = new CountDownTimer(600,200){
				public void onTick(long millisUntilFinished) {}
				public void onFinish() {finish();}
			};
			cdt.start();
		}
		break;
		case R.id.PW_Tx:
		{
			EditCategoryNameDialog pw_dialog = new EditCategoryNameDialog(this, mPW_Tx, EditCategoryNameDialog.MODE_PW);
	    	pw_dialog.show();
		}
		break;
		case R.id.PWH_Tx:
		{
			EditCategoryNameDialog pwh_dialog = new EditCategoryNameDialog(this, mPWH_Tx, EditCategoryNameDialog.MODE_PW);
	    	pwh_dialog.show();
		}
		break;
		case R.id.PWF_Tx:
		{
			// The email field opens the dialog without MODE_PW, unlike the five password fields.
			EditCategoryNameDialog pwf_dialog = new EditCategoryNameDialog(this, mPWF_Tx);
	    	pwf_dialog.show();
		}
		break;
		case R.id.PWC_Tx:
		{
			EditCategoryNameDialog pwc_dialog = new EditCategoryNameDialog(this, mPWC_Tx, EditCategoryNameDialog.MODE_PW);
	    	pwc_dialog.show();
		}
		break;
		case R.id.PWN_Tx:
		{
			EditCategoryNameDialog pwn_dialog = new EditCategoryNameDialog(this, mPWN_Tx, EditCategoryNameDialog.MODE_PW);
	    	pwn_dialog.show();
		}
		break;
		case R.id.PWNH_Tx:
		{
			EditCategoryNameDialog pwnh_dialog = new EditCategoryNameDialog(this, mPWNH_Tx, EditCategoryNameDialog.MODE_PW);
	    	pwnh_dialog.show();
		}
		break;
		case R.id.save_pw:
		{
			// Create form: checks run in order, password non-empty, confirmation non-empty, the
			// two equal, email at least 2 characters long. The first failure shows a toast and
			// stops with nothing saved.
			if(mChangeMode == 0 ){
			
			final String password  =  mPW_Tx.getText().toString();
			final String passwordCheck  =  mPWH_Tx.getText().toString();
			final String email  =  mPWF_Tx.getText().toString();
			
			if(password == null || password.length() < 1 ) {
				final Toast toast = Toast.makeText(this, R.string.Enter_PW,100);
				toast.show();
			}else if(passwordCheck == null || passwordCheck.length() < 1 ) {
				final Toast toast = Toast.makeText(this, R.string.PWH_None,100);
				toast.show();
			}else {  
				      if( !password.equals(passwordCheck) ) { 
				final Toast toast = Toast.makeText(this, R.string.PWC_Not_Done,100);
				toast.show();
				      }else {
					      
				if(email == null || email.length() <2 ) {
					final Toast toast = Toast.makeText(this, R.string.Enter_Mail_PW,100);
					toast.show();
				}else {
					
				// On success the password and email are stored and the panel is hidden. m1 gets
				// its listener back while m2 stays inactive, because the password tab is still
				// shown. The menu buttons are re-enabled.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	            SharedPreferences.Editor e1 = sp.edit();
	           
	            e1.putString("password", password);
	            
	            e1.putString("Email", email);
	           
	            e1.commit();
	            
	            pw_sub.setVisibility(RelativeLayout.GONE);
	            pw_make.setVisibility(RelativeLayout.GONE);
	            pw_set.setVisibility(RelativeLayout.GONE);
	            
	            pw_make_set.setVisibility(RelativeLayout.GONE);
	            pw_set_set.setVisibility(RelativeLayout.GONE);
	            
				
				m2.setOnClickListener(null);
				m1.setOnClickListener(this);
				
				for(int i=0; i<4; i++){
					menu_btn[i] = (Button)findViewById(R.id.mm1+i);
					menu_btn[i].setOnClickListener(this);
				}
				
				// Reloads the statics from preferences so ThumbnailActivity and the later checks
				// in the default branch see the new password and email.
				ThumbnailActivity.mPassWord_Memo = sp.getString("password", null);
				ThumbnailActivity.mEmail_Memo = sp.getString("Email", null);
				
				}
			  }
		 	}	
	     }else { 
	    	 
	    	// Change form: old, new and confirmation must be non-empty, the old one must equal
	    	// ThumbnailActivity.mPassWord_Memo, and new must equal confirmation. Only the password
	    	// is rewritten, and the stored email is kept.
	    	final String oldPassword  =  mPWC_Tx.getText().toString();
	    	final String newPassword  =  mPWN_Tx.getText().toString();
			final String newPasswordCheck  =  mPWNH_Tx.getText().toString();
			
			if(oldPassword == null || oldPassword.length() < 1 ) {
				final Toast toast = Toast.makeText(this, R.string.Enter_Old_PW,100);
				toast.show();
			}else if(newPassword == null || newPassword.length() < 1 ) {
				final Toast toast = Toast.makeText(this, R.string.Enter_New_PW,100);
				toast.show();
			}else if(newPasswordCheck == null || newPasswordCheck.length() < 1 ) {
				final Toast toast = Toast.makeText(this, R.string.Enter_New_PWH,100);
				toast.show();
			}else {   
				      
				      if( !oldPassword.equals(ThumbnailActivity.mPassWord_Memo) ) { 
				final Toast toast = Toast.makeText(this, R.string.Old_PW_Not_Match,100); 
				toast.show();
				      }else {
				
				      if( !newPassword.equals(newPasswordCheck) ) { 
					final Toast toast = Toast.makeText(this, R.string.PWN_Not_Done,100); 
				toast.show();
				      }else {
					  
			    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	            SharedPreferences.Editor e1 = sp.edit();
	           
	            e1.putString("password", newPassword);
	            e1.commit();
	            
	            // Closes the panel and restores the listeners in the same way as the create path.
	            pw_sub.setVisibility(RelativeLayout.GONE);
	            pw_make.setVisibility(RelativeLayout.GONE);
	            pw_set.setVisibility(RelativeLayout.GONE);
	            
	            pw_make_set.setVisibility(RelativeLayout.GONE);
	            pw_set_set.setVisibility(RelativeLayout.GONE);
	            
				m2.setOnClickListener(null);
				m1.setOnClickListener(this);
				
				for(int i=0; i<4; i++){
					menu_btn[i] = (Button)findViewById(R.id.mm1+i);
					menu_btn[i].setOnClickListener(this);
				}
				
				ThumbnailActivity.mPassWord_Memo = sp.getString("password", null);
				ThumbnailActivity.mEmail_Memo = sp.getString("Email", null);
			 }
		    }
		  }
		}
		}
		break;
		case R.id.cancel_pw:
		{
		
            // Closes the panel and restores listeners just as a successful save does, but stores
            // nothing; the typed text stays in the fields.
            pw_sub.setVisibility(RelativeLayout.GONE);
            pw_make.setVisibility(RelativeLayout.GONE);
            pw_set.setVisibility(RelativeLayout.GONE);
            pw_make_set.setVisibility(RelativeLayout.GONE);
            pw_set_set.setVisibility(RelativeLayout.GONE);
			
			m2.setOnClickListener(null);
			m1.setOnClickListener(this);
			
			for(int i=0; i<4; i++){
				menu_btn[i] = (Button)findViewById(R.id.mm1+i);
				menu_btn[i].setOnClickListener(this);
			}
		}
        break;
		case R.id.m1:
		{
			// Back to the folder tab: the name fields and save-name button show again, and the tab
			// graphics swap so m1 is marked active.
			mMode = 0;
			m2.setOnClickListener(this);
			m1.setOnClickListener(null);
			fm.setVisibility(RelativeLayout.VISIBLE);
			pwm.setVisibility(RelativeLayout.GONE);
			save_bg_l.setVisibility(RelativeLayout.VISIBLE);
			save_btn_l.setVisibility(RelativeLayout.VISIBLE);
			bbung_m1.setBackgroundResource(R.drawable.mobi_cm_p03_024);
			bbung_m2.setBackgroundResource(R.drawable.mobi_cm_p03_021);
		}
		break;
	    case R.id.m2: 
		{
			// Password tab: the category list and save-name button are hidden, so menu button
			// clicks now go to the password branches below.
			mMode = 1;
			m2.setOnClickListener(null);
			m1.setOnClickListener(this);
			fm.setVisibility(RelativeLayout.GONE);
			pwm.setVisibility(RelativeLayout.VISIBLE);
			save_bg_l.setVisibility(RelativeLayout.GONE);
			save_btn_l.setVisibility(RelativeLayout.GONE);
			bbung_m1.setBackgroundResource(R.drawable.mobi_cm_p03_020);
			bbung_m2.setBackgroundResource(R.drawable.mobi_cm_p03_024);
		}
	    break;
	    default : 
	    {        
	      // menu buttons: rename a category in folder mode, password actions in password mode
	      if (viewID >= R.id.mm1 && viewID <= R.id.mm1 + 3){
		 if (mMode == 0){
	       int index = viewID - R.id.mm1;
	       TextView view = category[index];
			EditCategoryNameDialog dialog = new EditCategoryNameDialog(this, view);
	    	dialog.show();
	    	
	    }
		   else if (viewID == R.id.mm1){
			  
			   if (ThumbnailActivity.mPassWord_Memo != null){
				   
				   final Toast toast = Toast.makeText(this, getString(R.string.PW_not_empty),100); 
					toast.show();
				   
			   }else {
				   
			  // Opening the panel removes the listeners from both tabs and all four menu buttons,
			  // so only save_pw, cancel_pw and the field views respond until save or cancel
			  // restores them.
			  mChangeMode = 0;
			  m2.setOnClickListener(null);
			  m1.setOnClickListener(null);
		      pw_sub.setVisibility(RelativeLayout.VISIBLE);
		      pw_make.setVisibility(RelativeLayout.VISIBLE);
		      pw_set.setVisibility(RelativeLayout.GONE);
		      
		      pw_make_set.setVisibility(RelativeLayout.VISIBLE);
	          pw_set_set.setVisibility(RelativeLayout.GONE);
			
			for(int i=0; i<4; i++){
				menu_btn[i] = (Button)findViewById(R.id.mm1+i);
				menu_btn[i].setOnClickListener(null);
			}
			   }
		   }
		   else if (viewID == R.id.mm2){
			   // Changing needs an existing password, because the change form compares the old one
			   // against mPassWord_Memo.
			   if (ThumbnailActivity.mPassWord_Memo == null){
				   
				   final Toast toast = Toast.makeText(this, getString(R.string.PW_empty),100); 
					toast.show();
				   
			   }else{
			   mChangeMode = 1;
				m2.setOnClickListener(null);
				m1.setOnClickListener(null);
				pw_sub.setVisibility(RelativeLayout.VISIBLE);
				pw_make.setVisibility(RelativeLayout.GONE);
				pw_set.setVisibility(RelativeLayout.VISIBLE);
				
				pw_make_set.setVisibility(RelativeLayout.GONE);
		    	pw_set_set.setVisibility(RelativeLayout.VISIBLE);
				
				for(int i=0; i<4; i++){
					menu_btn[i] = (Button)findViewById(R.id.mm1+i);
					menu_btn[i].setOnClickListener(null);
				}
			}
		   }
		   
		   else if (viewID == R.id.mm3){
			   // The reset dialog is offered only when a password exists.
			   if (ThumbnailActivity.mPassWord_Memo == null){
					
					   final Toast toast = Toast.makeText(this, getString(R.string.PW_empty),100); 
					   toast.show();
				}else{
					new PassWDResetDialog(this).show();
				}
			   
		   }
		   else if (viewID == R.id.mm4){
			   
			     // Mailing needs a stored email. The progress dialog is shown before posting
			     // SEND_EMAIL because the done message dismisses it.
			     if (ThumbnailActivity.mEmail_Memo == null){
			    	 
					   final Toast toast = Toast.makeText(this, getString(R.string.Email_empty),100); 
					   toast.show();
			     }else {
			    	 
			    	 SendingProgress();
			    		handler.sendEmptyMessage(SEND_EMAIL);

	
			     }
		   }
	   }
		break;
	    }
		}
	}
    
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back key returns to ThumbnailActivity without saving the category names and finishes
		// after 600 ms; any other key returns the default handler's result.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Intent i = new Intent(this, ThumbnailActivity.class);
			startActivity(i);
			CountDownTimer cdt = new CountDownTimer(600,200){
				public void onTick(long millisUntilFinished) {}
				public void onFinish() {finish();}
			};
			cdt.start();
		}
		else
	    	return super.onKeyDown(keyCode, event);
		    return true;
	}
	
}
