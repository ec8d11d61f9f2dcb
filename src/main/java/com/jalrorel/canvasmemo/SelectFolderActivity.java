/*
 * Lets the user pick one of four memo folders and returns the choice to the caller through
 * setResult. Button labels come from the stored folder names, and the incoming "SC" extra marks
 * which folder is checked at start. Taps on folder buttons only update the check marks and the
 * pending result Intent. The save button returns that Intent with RESULT_OK, while Back returns
 * RESULT_CANCELED, and both first reset title views held in static fields of MultiMemoActivity and
 * TextMemoActivity.
 */
package com.jalrorel.canvasmemo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Locale;

public class SelectFolderActivity extends Activity implements View.OnClickListener {
	/**
	 * Check marks indexed 0 to 3, in the same order as the folder buttons and the SC values.
	 */
	private ImageView [] check_arr;
	private Button[] category;
	private ImageView c_title_text;
	private ImageView check1,check2,check3,check4;
	private ImageView save_ca_img;
	private Button savename;
	private WebView mAdView;
	private String TODOLIST="ToDo List";
	private String IDEA="Idea!";
	private String SCHEDULE="Schedule";
	private String SHOPPING="Shopping";
    private int m_nscPath = 0;
    		
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectcategories);
    	check_arr = new ImageView[4];
        check1 = check_arr[0] = (ImageView)findViewById(R.id.ch1);
        check2 = check_arr[1] = (ImageView)findViewById(R.id.ch2);
        check3 = check_arr[2] = (ImageView)findViewById(R.id.ch3);
        check4 = check_arr[3] = (ImageView)findViewById(R.id.ch4);
        c_title_text = (ImageView)findViewById(R.id.c_title_text);
        savename = (Button)findViewById(R.id.save_ca);
        save_ca_img = (ImageView)findViewById(R.id.save_ca_img);
        // Picks the title and save images by the exact locale string; any locale other than ko_KR
        // and ja_JP gets the English images.
        if(Locale.getDefault().toString().equals("ko_KR")){
        	c_title_text.setBackgroundResource(R.drawable.mobi_cm_p05_001);
        	save_ca_img.setBackgroundResource(R.drawable.mobi_cm_p03_016);
        }else if(Locale.getDefault().toString().equals("ja_JP")){
        	c_title_text.setBackgroundResource(R.drawable.mobi_cm_p05_jap_001);
        	save_ca_img.setBackgroundResource(R.drawable.mobi_cm_p03_jap_016);        	
        }else{
        	c_title_text.setBackgroundResource(R.drawable.mobi_cm_p05_en_001);
        	save_ca_img.setBackgroundResource(R.drawable.mobi_cm_p03_en_016);        	
        }
        
        savename.setOnClickListener(this);
        category = new Button[4];
        for (int i=0; i<category.length; i++) {
        	// Relies on ct1 to ct4, and ch1 to ch4, being consecutive generated ids, so adding i
        	// reaches the i-th button or check mark.
        	category[i]	= (Button)findViewById(R.id.ct1+i);
        	check_arr[i] = (ImageView)findViewById(R.id.ch1+i);
    		category[i].setOnClickListener(this);
    		category[i].setSelected(true);
        }
        
        // Built before SC is read, so the incoming folder is carried as the result even if the
        // user saves without tapping a folder; SELECTFOLDER is only added by a tap.
        result = new Intent(this, TextMemoActivity.class);
        foldername();
        m_nscPath = getIntent().getIntExtra("SC", 0);        
        // SC 0 to 3 checks that folder; 4 means no folder and leaves every mark unchecked, and a
        // value below 0 or above 4 throws ArrayIndexOutOfBoundsException.
        if (m_nscPath!=4){
            check_arr[m_nscPath].setBackgroundResource(R.drawable.mm_folderedit_check_check);
            result.putExtra("SC", m_nscPath);
        }else{
        	m_nscPath = 4;
            result.putExtra("SC", m_nscPath);        	
        }
        
        mAdView = (WebView) findViewById(R.id.adview);
		mAdView.getSettings().setJavaScriptEnabled(true);
		mAdView.loadUrl("");        
    }
    
    /**
     * Each name is stored under its default English title as key; with nothing stored, for example
     * under "Idea!", the button shows the key itself.
     */
    public void foldername(){
    	SharedPreferences sp =	PreferenceManager.getDefaultSharedPreferences(this);
    	category[0].setText(sp.getString(TODOLIST,TODOLIST));
    	category[1].setText(sp.getString(IDEA,IDEA));
    	category[2].setText(sp.getString(SCHEDULE,SCHEDULE));
    	category[3].setText(sp.getString(SHOPPING,SHOPPING));
    	
    };
    
    Intent result;

    @Override
    public void onClick(View v) {
		SharedPreferences sp =	PreferenceManager.getDefaultSharedPreferences(this);
		
    	int viewID = v.getId();
    	if(viewID==R.id.ct1){
    		// Reads the stored name again at tap time, the same lookup foldername used for the
    		// button label.
    		result.putExtra("SELECTFOLDER", sp.getString(TODOLIST,TODOLIST));
    		result.putExtra("SC", 0);
   			check1.setBackgroundResource(R.drawable.mm_folderedit_check_check);
   			check2.setBackgroundResource(R.drawable.mm_folderedit_check_un);
   			check3.setBackgroundResource(R.drawable.mm_folderedit_check_un);
   			check4.setBackgroundResource(R.drawable.mm_folderedit_check_un);
    	}else if(viewID==R.id.ct2){
    		result.putExtra("SELECTFOLDER", sp.getString(IDEA,IDEA));
    		result.putExtra("SC",1);
   			check1.setBackgroundResource(R.drawable.mm_folderedit_check_un);
   			check2.setBackgroundResource(R.drawable.mm_folderedit_check_check);
   			check3.setBackgroundResource(R.drawable.mm_folderedit_check_un);
   			check4.setBackgroundResource(R.drawable.mm_folderedit_check_un);
    	}else if(viewID==R.id.ct3){
    		result.putExtra("SELECTFOLDER", sp.getString(SCHEDULE,SCHEDULE));
    		result.putExtra("SC",2);
   			check1.setBackgroundResource(R.drawable.mm_folderedit_check_un);
   			check2.setBackgroundResource(R.drawable.mm_folderedit_check_un);
   			check3.setBackgroundResource(R.drawable.mm_folderedit_check_check);
   			check4.setBackgroundResource(R.drawable.mm_folderedit_check_un);
    	}else if(viewID==R.id.ct4){
    		result.putExtra("SELECTFOLDER", sp.getString(SHOPPING,SHOPPING));
    		result.putExtra("SC",3);
   			check1.setBackgroundResource(R.drawable.mm_folderedit_check_un);
   			check2.setBackgroundResource(R.drawable.mm_folderedit_check_un);
   			check3.setBackgroundResource(R.drawable.mm_folderedit_check_un);
   			check4.setBackgroundResource(R.drawable.mm_folderedit_check_check);
    	}else if(viewID==R.id.save_ca){
        	// Each check is needed because either screen's static title view may be null; the
        	// reset runs before this activity returns its result.
        	if(MultiMemoActivity.m_CategoryTextView!=null){
        		MultiMemoActivity.m_CategoryTextView.setTextColor(Color.WHITE);
        		MultiMemoActivity.click_e.setBackgroundResource(R.drawable.title_bg_arrow);
        	}
        	if(TextMemoActivity.m_CategoryTextView!=null){
        		TextMemoActivity.m_CategoryTextView.setTextColor(Color.WHITE);
        		TextMemoActivity.click_e.setBackgroundResource(R.drawable.title_bg_arrow);
        	}
    		// result always holds SC, set in onCreate or by the last tap.
    		this.setResult(RESULT_OK, result);
    		this.finish();
    		
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Same title reset as save, but returns RESULT_CANCELED with no Intent, discarding any
    	// folder taps.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if(MultiMemoActivity.m_CategoryTextView!=null){
        		MultiMemoActivity.m_CategoryTextView.setTextColor(Color.WHITE);
        		MultiMemoActivity.click_e.setBackgroundResource(R.drawable.title_bg_arrow);
        	}
        	if(TextMemoActivity.m_CategoryTextView!=null){
        		TextMemoActivity.m_CategoryTextView.setTextColor(Color.WHITE);
        		TextMemoActivity.click_e.setBackgroundResource(R.drawable.title_bg_arrow);
        	}    		
    		setResult(RESULT_CANCELED, null);
    		finish();
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    	// Reports back as handled; other keys report what super returned.
    	return true;
    }
}
