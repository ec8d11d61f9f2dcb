package com.jalrorel.canvasmemo;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

public class MultiMemoActivity extends Activity {

	public static TextView m_CategoryTextView = null;
	public static ImageView click_e;
	public static int m_scPath;
	public static int nosave_exmcPath;
	public static int m_DialogType = 0;

	public void saveOkExit() {
	}
}
