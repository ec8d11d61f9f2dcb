/*
 * Shows an information screen whose close button, background and title images are chosen from the
 * default locale, with Korean, Japanese or English as the fallback. Leaving it, by the close
 * button or the back key, starts ThumbnailActivity first and finishes this activity only when a
 * short CountDownTimer ends, so the next screen is already launched when this one closes.
 */
package com.jalrorel.canvasmemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class infoActivity extends Activity implements View.OnClickListener {
	
	private WebView mAdView;
	private ImageView c_title_text;
	private TextView close_btn;
	private ImageView mm_info_back;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mm_information);
		
		close_btn = (TextView)findViewById(R.id.close_btn);
		close_btn.setOnClickListener(this);
		
		mm_info_back = (ImageView)findViewById(R.id.mm_info);
		c_title_text = (ImageView)findViewById(R.id.c_title_text);
		
		// Locale.toString yields language_COUNTRY, so only an exact ko_KR or ja_JP matches; any
		// other locale, including a bare "ko", gets the English images.
		if((Locale.getDefault().toString()).equals("ko_KR")){
			close_btn.setBackgroundResource(R.drawable.close_button_ko);
			mm_info_back.setBackgroundResource(R.drawable.mobi_cm_p06_005);
			c_title_text.setBackgroundResource(R.drawable.mobi_cm_p06_001);
		}
		else if((Locale.getDefault().toString()).equals("ja_JP")){
			close_btn.setBackgroundResource(R.drawable.close_button_ja);
			mm_info_back.setBackgroundResource(R.drawable.mobi_cm_p06_jap_005);
			c_title_text.setBackgroundResource(R.drawable.mobi_cm_p06_jap_001);
		}
		else{
			close_btn.setBackgroundResource(R.drawable.close_button_en);
			mm_info_back.setBackgroundResource(R.drawable.mobi_cm_p06_en_005);
			c_title_text.setBackgroundResource(R.drawable.mobi_cm_p06_en_001);
		}
		
mAdView = (WebView) findViewById(R.id.adview);
		
		mAdView.getSettings().setJavaScriptEnabled(true);
		mAdView.loadUrl("");
	}

	
	public void onClick (View v)	  
	{
		
		final int viewID = v.getId();
		
		switch(viewID) 
		{
	    case R.id.close_btn :
	    {
	    	Intent i = new Intent(this, ThumbnailActivity.class);
			startActivity(i);
			// The timer lasts 600 ms and ticks every 200 ms, but the ticks do nothing; only
			// onFinish matters, closing this screen after ThumbnailActivity has been started.
			CountDownTimer cdt = new CountDownTimer(600,200){
				public void onTick(long millisUntilFinished) {}
				public void onFinish() {finish();}
			};
			cdt.start();
	    }
	    break;
	    
		}
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Same launch-then-finish path as the close button, with a 200 ms delay; every other
			// key goes to the default handler, and true is returned in both cases.
			Intent i = new Intent(this, ThumbnailActivity.class);
			startActivity(i);
			CountDownTimer cdt = new CountDownTimer(200,200){
				public void onTick(long millisUntilFinished) {}
				public void onFinish() {finish();}
			};
			cdt.start();
		}
		else
	    	super.onKeyDown(keyCode, event);
		    return true;
	}
	
	/**
	 * Both timers reach this override through finish(), so any closing step added here runs on
	 * every exit path.
	 */
	public void finish()
	{
		System.gc();
		super.finish();
	}
	
}
