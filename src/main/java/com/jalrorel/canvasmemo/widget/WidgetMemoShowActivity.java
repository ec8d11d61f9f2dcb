/*
 * Shows the memo image a widget tap hands over: onCreate decodes the bytes in the 'WidgetBitmap'
 * extra, which the widget providers fill from MostitWidgetDB, and initView puts the result on the
 * full-screen image view.
 */
package com.jalrorel.canvasmemo.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jalrorel.canvasmemo.R;

public class WidgetMemoShowActivity extends Activity {

    Bitmap widgetBitmap;

    byte[] widgetBitmapByteArray = null;

    ImageView fullimage_view;

    private WebView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.widgetshow);
        Intent intent = getIntent();
        widgetBitmapByteArray = intent.getExtras().getByteArray("WidgetBitmap");
        // A byte array that does not decode gives a null bitmap and an empty view.
        widgetBitmap = BitmapFactory.decodeByteArray(widgetBitmapByteArray, 0,
                widgetBitmapByteArray.length);
        initView();
    }

    private void initView() {

        fullimage_view = (ImageView) findViewById(R.id.fullimage_view);
        fullimage_view.setImageBitmap(widgetBitmap);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        // Every key is reported as handled after super has run; BACK also finishes the screen.
        return true;
    }
}
