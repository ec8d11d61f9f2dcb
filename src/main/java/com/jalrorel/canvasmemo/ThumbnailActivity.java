/*
 * Runs the start screen of the memo app. onCreate sets up GlobalStorage, opens the shared
 * DBHandler, makes the memo folders, totals their size with sizeCH and, until the update flag is
 * saved, records every existing memo image in the database. Taps start the text or multi memo
 * editor, a folder's memo list, folder editing or the info screen, and each of these then finishes
 * this screen after a 600 ms timer. Static fields carry the size totals, the stored credentials
 * and the database to other code.
 */
package com.jalrorel.canvasmemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalrorel.canvasmemo.db.DBHandler;
import com.jalrorel.canvasmemo.util.ImageFileUtil;

import java.io.File;
import java.util.ArrayList;

public class ThumbnailActivity extends Activity implements View.OnClickListener {
	private Button mModeMMemo;
	private Button mModeText;
	private RelativeLayout bg_1;
	private Button category1_img;
	private Button category2_img;
	private Button category3_img;
	private Button category4_img;
	private Button category5_img;
	private Button mEditFolder;
	private Button mInformation;
	private ImageView bg_2;
	private ImageView bg_3;
	private ImageView bg_4;
	private ImageView bg_5;
	private ImageView bg_6;
    private String TODOLIST="ToDo List";
    private String IDEA="Idea!";
    private String SCHEDULE="Schedule";
    private String SHOPPING="Shopping";
    private String AID="YOUR_APP_ID";
    private static int Mode = 0;
    /**
     * Set by sizeCH: total bytes, whole megabytes and file count of all memos; static, so they
     * last until the process ends or sizeCH runs again.
     */
    public static long totalsize = 0;
    public static long checkSize = 0;
    public static int memonum=0;
    public static String SD_PATH;
    public static String MEMO_PATH;
    public static String TEXT_JPG_PATH;
    public static boolean freeMode;
    public static String update;
    public static String mEmail_Memo;
    public static int mmNum;
    public static String mPassWord_Memo;
    /**
     * Counts taps on bg_6 for the credits dialogs and is reset in onCreate; its value 8 also turns
     * the information button into a log action.
     */
    private int Dmode=0;
    /**
     * Static and opened only when null, so one connection is shared by later instances; it is
     * closed only by the exit dialog.
     */
    public static DBHandler DB;
    public GlobalStorage gs;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	gs=new GlobalStorage(this, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.categories);
    	SharedPreferences sp =	PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	Dmode=0;

   		// Both default to null when nothing is stored; only the information branch at Dmode 8
   		// reads them.
   		mPassWord_Memo = sp.getString("password", null);
		mEmail_Memo = sp.getString("Email",null);    	
    	mModeText = (Button) findViewById(R.id.ModeText);
    	mModeText.setOnClickListener(this);
    	mModeMMemo = (Button) findViewById(R.id.ModeMMemo);
    	mModeMMemo.setOnClickListener(this);
    	category1_img = (Button) findViewById(R.id.c1);
    	category1_img.setOnClickListener(this);
    	category1_img.setTextColor(Color.WHITE);
        category2_img = (Button) findViewById(R.id.c2);
        category2_img.setOnClickListener(this);
        category2_img.setTextColor(Color.WHITE);
        category3_img = (Button) findViewById(R.id.c3);
        category3_img.setOnClickListener(this);
        category3_img.setTextColor(Color.WHITE);
        category4_img = (Button) findViewById(R.id.c4);
        category4_img.setOnClickListener(this);
        category4_img.setTextColor(Color.WHITE);
        category5_img = (Button) findViewById(R.id.c5);
        category5_img.setOnClickListener(this);
        category5_img.setTextColor(Color.WHITE);
    	mEditFolder = (Button) findViewById(R.id.EditFolder);
    	mEditFolder.setOnClickListener(this);
    	mInformation = (Button) findViewById(R.id.information);
    	mInformation.setOnClickListener(this);
    	bg_6=(ImageView)findViewById(R.id.bg_6);
    	bg_6.setOnClickListener(this);
    	// Holds "yes" once the image import below has finished; any other value, including null,
    	// runs it.
    	update=sp.getString("update", null);
		
		if(DB==null)DB=DBHandler.open(this);
        foldername();

        // Makes the numbered folders 1 to 4 under MEMO_PATH that hold memos by folder; sizeCH
        // lists them and expects them present.
        for(int i=1; i<5; i++){
			File mfdir = new File(GlobalStorage.MEMO_PATH+i+"/");
        	if(!mfdir.exists()){
        		mfdir.mkdir();
        	}
        }

        File pfdir = new File(GlobalStorage.MEMO_PATH);
    	if(!pfdir.exists()) pfdir.mkdir();
    	  
    	

        // Must run before any tap, because the memo buttons compare checkSize against the 30 MB
        // limit.
        sizeCH();
        
        // register existing memo images in the database once
        if(!("yes".equals(update))){
        	ArrayList<File> imageFiles=ImageFileUtil.getAllSortedImage();
        	for(int i=0;i<imageFiles.size();i++){
        		String path=imageFiles.get(i).getAbsolutePath();
        		// Leaves the path relative to MEMO_PATH, e.g. "2/x.jpg" for a memo in folder 2.
        		path=path.replace(GlobalStorage.MEMO_PATH, "");
        		int folder=0;
        		// "3/a.jpg" gives folder 3 ('3' minus '0'). "a.jpg" stays 0. A remainder shorter
        		// than 2 chars throws.
        		if(path.charAt(1)=='/'){
        			folder=path.charAt(0)-'0';
        		}
        		// Inserts name, the flag "f", last-modified time and folder; folder 0 covers files
        		// directly under MEMO_PATH.
        		long rowID=DB.insert(imageFiles.get(i).getName(), "f", imageFiles.get(i).lastModified(),folder);
        		Log.d("##############","rowID:"+rowID);
        		Log.d("##############","rowID:"+update);
        	}
        	// Saved only after the loop, so a start that throws part way leaves the flag unset and
        	// the next start imports every file again.
        	SharedPreferences.Editor e=sp.edit();
        	e.putString("update", "yes");
        	e.commit();
        }
    }
    
/**
 * Resets the three totals, then adds the length of each plain file directly under MEMO_PATH and of
 * every entry in folders 1 to 4. If MEMO_PATH is missing, all three stay 0.
 */
public static void sizeCH(){
	 //메모리 체크 부분
	File dir = new File(GlobalStorage.MEMO_PATH);
   	totalsize = 0;
   	checkSize = 0;
   	memonum = 0;
	long Size;
	if (dir.exists() && dir.isDirectory()) {
	    File[] fileList = dir.listFiles();
   	    // The top-level listing also contains the four subfolders; they are counted below, by
   	    // their files.
   	    for (int i = 0; i < fileList.length; i++){
   	    	if (fileList[i].isDirectory()) continue;
   	    	Size = fileList[i].length();
   	    	totalsize = totalsize + Size;
   	    	memonum++;
		}
   	    //normal폴더한번 돌아주고
		for(int j=1; j<5; j++){
    		File dir1 = new File(GlobalStorage.MEMO_PATH+j+"/");
    		// listFiles gives null for a missing folder, so this depends on onCreate having made
    		// folders 1 to 4.
    		File[] subfileList = dir1.listFiles();
   		    for (int k = 0; k < subfileList.length; k++){
   		    	Size = subfileList[k].length();
   		    	totalsize = totalsize + Size;
   		    	memonum++;
   			}
		}
	}
	// Integer division truncates: 35,000,000 bytes gives 34179 KB, then 33 MB, which blocks new
	// memos at the 30 MB limit.
	checkSize = totalsize/1024/1024;
}

/**
 * Labels the four named folder buttons from preferences, keyed and defaulted by their English
 * titles, and publishes the same names to GlobalStorage.FOLDER_NAME in SC order 0 to 3; the fifth
 * button gets no stored name.
 */
public void foldername(){
	SharedPreferences sp =	PreferenceManager.getDefaultSharedPreferences(this);
	category1_img.setText(sp.getString(TODOLIST,TODOLIST));
	category2_img.setText(sp.getString(IDEA,IDEA));
	category3_img.setText(sp.getString(SCHEDULE,SCHEDULE));
	category4_img.setText(sp.getString(SHOPPING,SHOPPING));
	GlobalStorage.FOLDER_NAME=new String[4];
	GlobalStorage.FOLDER_NAME[0]=category1_img.getText().toString();
	GlobalStorage.FOLDER_NAME[1]=category2_img.getText().toString();
	GlobalStorage.FOLDER_NAME[2]=category3_img.getText().toString();
	GlobalStorage.FOLDER_NAME[3]=category4_img.getText().toString();
};
    
    /**
     * Returns true for every key, so even keys passed to super are reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		AlertDialog dlg = new AlertDialog.Builder(ThumbnailActivity.this).create();
    		dlg.setTitle(R.string.finish_confirm);
	        dlg.setButton(getString(R.string.ok),
	                new DialogInterface.OnClickListener(){
	                    public void onClick(DialogInterface dialog, int whichButton){
	                     	// OK clears temporary files, closes the shared database and ends the
	                     	// whole process, which also drops every static field here; cancel does
	                     	// nothing.
	                     	FullImageShowPage.clearTemp();
	                     	if(DB!=null){
	                     		DB.close();
	                     	}
	                    	System.exit(0);
	                    }
	                }
	            ); 
	        dlg.setButton2(getString(R.string.cancel),
	                new DialogInterface.OnClickListener(){
	                    public void onClick(DialogInterface dialog, int whichButton){
	                    }
	                }
	            );
	        dlg.show();
    	} else if (keyCode == KeyEvent.KEYCODE_MENU) {
    		openOptionsMenu();
    	} else {
    		super.onKeyDown(keyCode, event);
    	}
    	return true;
    }
    
	/**
	 * Every navigation branch starts the next activity, then a 600 ms CountDownTimer finishes this
	 * one; its 200 ms ticks do nothing. SC picks the folder (0 to 3, or 4 for none) and CSM is 0
	 * for the editors and 1 for the memo lists.
	 */
	@Override
	public void onClick(View v) {
    	int viewID = v.getId();
    	if(viewID==R.id.ModeText){
        	// Blocked once sizeCH has counted 30 MB or more of memos.
        	if(checkSize >= 30){
        		Toast.makeText(ThumbnailActivity.this, R.string.memory_limitation , 300).show();
        	}else{
        		Intent i = new Intent(this, TextMemoActivity.class);
        		i.putExtra("Readonly", false);
        		i.putExtra("SC",4);
        		i.putExtra("CSM",0);
        		startActivity(i);
        		CountDownTimer cdt = new CountDownTimer(600, 200) {
        			public void onTick(long millisUntilFinished) {
        			}
        			public void onFinish() {
        				ThumbnailActivity.this.finish();
        			}    	
        		};
        		cdt.start();    			
        	}
    	}else if(viewID==R.id.ModeMMemo){
        	if(checkSize >= 30){
        		Toast.makeText(ThumbnailActivity.this, R.string.memory_limitation , 300).show();
        	}else{
	    		Intent i = new Intent(this, MultiMemoActivity.class);
	    		i.putExtra("BG", "");
	    		i.putExtra("SC",4);
	    		i.putExtra("CSM",0);
	    		startActivity(i);
	    		CountDownTimer cdt = new CountDownTimer(600, 200) {
	    			public void onTick(long millisUntilFinished) {
	    			}
	    			public void onFinish() {
	    				ThumbnailActivity.this.finish();
	    			}    	
	    		};
	    		cdt.start();
        	}
    	}else if(viewID==R.id.c1){
    		// Greys the tapped label before leaving; finish later clears every label.
    		category1_img.setTextColor(0xff808080);
    		Intent i = new Intent(this, MemoSelectActivity.class);
    		i.putExtra("SC",0);
    		i.putExtra("CSM",1);
    		startActivity(i);
    		CountDownTimer cdt = new CountDownTimer(600, 200) {
    			public void onTick(long millisUntilFinished) {
    			}
    			public void onFinish() {
    				ThumbnailActivity.this.finish();
    			}    	
    		};
    		cdt.start();
    	}else if(viewID==R.id.c2){
    		category2_img.setTextColor(0xff808080);
    		Intent i = new Intent(this, MemoSelectActivity.class);
    		i.putExtra("SC",1);
    		i.putExtra("CSM",1);
    		startActivity(i);
    		CountDownTimer cdt = new CountDownTimer(600, 200) {
    			public void onTick(long millisUntilFinished) {
    			}
    			public void onFinish() {
    				ThumbnailActivity.this.finish();
    			}    	
    		};
    		cdt.start();

    	}else if(viewID==R.id.c3){
    		category3_img.setTextColor(0xff808080);
    		Intent i = new Intent(this, MemoSelectActivity.class);
    		i.putExtra("SC",2);
    		i.putExtra("CSM",1);
    		startActivity(i);
    		CountDownTimer cdt = new CountDownTimer(600, 200) {
    			public void onTick(long millisUntilFinished) {
    			}
    			public void onFinish() {
    				ThumbnailActivity.this.finish();
    			}    	
    		};
    		cdt.start();
    	}else if(viewID==R.id.c4){
    		category4_img.setTextColor(0xff808080);
    		Intent i = new Intent(this, MemoSelectActivity.class);
    		i.putExtra("SC",3);
    		i.putExtra("CSM",1);
    		startActivity(i);
    		CountDownTimer cdt = new CountDownTimer(600, 200) {
    			public void onTick(long millisUntilFinished) {
    			}
    			public void onFinish() {
    				ThumbnailActivity.this.finish();
    			}    	
    		};
    		cdt.start();
    	}else if(viewID==R.id.c5){
    		category5_img.setTextColor(0xff808080);
    		Intent i = new Intent(this, MemoSelectActivity.class);
    		// The fifth folder opens the list with SC 4, the no-folder value also used for new
    		// memos.
    		i.putExtra("SC",4);
    		i.putExtra("CSM",1);
    		startActivity(i);
    		CountDownTimer cdt = new CountDownTimer(600, 200) {
    			public void onTick(long millisUntilFinished) {
    			}
    			public void onFinish() {
    				ThumbnailActivity.this.finish();
    			}    	
    		};
    		cdt.start();

    	}else if(viewID==R.id.EditFolder){
		    Intent i = new Intent(this,setting_f_p.class);
	        startActivity(i);
    		CountDownTimer cdt = new CountDownTimer(600, 200) {
    			public void onTick(long millisUntilFinished) {
    			}
    			public void onFinish() {
    				ThumbnailActivity.this.finish();
    			}    	
    		};
    		cdt.start();
			
			
    	}else if((viewID==R.id.information)&&Dmode!=8){
    		Mode = 0;
    		Intent i = new Intent(this, infoActivity.class);
    		startActivity(i);
    		CountDownTimer cdt = new CountDownTimer(600, 200) {
    			public void onTick(long millisUntilFinished) {
    			}
    			public void onFinish() {
    				ThumbnailActivity.this.finish();
    			}    	
    		};
    		cdt.start();

    	}else if(viewID==R.id.bg_6){
    		// hidden credits dialogs shown after repeated taps
    		Dmode++;
    		// Tap 10 shows the first dialog and jumps Dmode to 12, so two more taps reach 14, show
    		// the second dialog and reset to 0. After exactly eight taps Dmode is 8, which enables
    		// the information log branch.
    		if(Dmode==10){
        		Dmode = 12;
        		AlertDialog dlg = new AlertDialog.Builder(ThumbnailActivity.this).create();
        		dlg.setTitle("Examplesoft Solution Team");
                dlg.setMessage("Team Leader\nAlex Doe\n\nTeam Member\nSam Roe\nChris Poe");
                dlg.setButton("OK",
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton){
                            	
                            }
                        }
                    );
                dlg.show();

    		}else if(Dmode==14){
    			Dmode=0;
        		AlertDialog dlg = new AlertDialog.Builder(ThumbnailActivity.this).create();
        		dlg.setTitle("Special Thanks");
        		dlg.setMessage("Developer\n☆Jamie Vale☆\n♥Robin Hale♥\n\nDesigned\nTaylor Moss\nCasey Reed\n\nPlaned\nMorgan Lake\nDrew Stone");
                dlg.setButton("OK",
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton){
                            	
                            }
                        }
                    );
                dlg.show();
    		}

    	}else if((viewID==R.id.information)&&Dmode==8){
    		// The password is logged only as a mask or null; the email is logged as stored.
    		Log.d("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~","!!!!!!!PassWord~  :"+(mPassWord_Memo!=null ? "****" : null));
    		Log.d("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~","!!!!!!!Email~  :"+mEmail_Memo);
    	}
    	
    }
    
    /**
     * Runs on every finish, including the timer ones, clearing the texts and backgrounds of this
     * screen's views before the activity closes.
     */
    @Override
    public void finish() {
    	mModeText.setBackgroundDrawable(null);
    	mModeMMemo.setBackgroundDrawable(null);
    	category1_img.setText("");
    	category2_img.setText("");
    	category3_img.setText("");
    	category4_img.setText("");
    	category5_img.setText("");
    	category1_img.setBackgroundDrawable(null);
    	category2_img.setBackgroundDrawable(null);
    	category3_img.setBackgroundDrawable(null);
    	category4_img.setBackgroundDrawable(null);
    	category5_img.setBackgroundDrawable(null);
    	findViewById(R.id.bg_5).setBackgroundDrawable(null);
    	mEditFolder.setBackgroundDrawable(null);
    	mInformation.setBackgroundDrawable(null);
    	super.finish();
    }
}
