/*
 * Shows an untitled yes/no confirmation. Pressing yes while MultiMemoActivity.m_DialogType is 1
 * clears the given component's children and zeroes the shared photo count. Either button then
 * closes the dialog.
 */
package com.jalrorel.canvasmemo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.jalrorel.canvasmemo.MultiMemoActivity;
import com.jalrorel.canvasmemo.R;
import com.jalrorel.canvasmemo.component.Component;

public class CheckDialog extends Dialog implements View.OnClickListener {

	private Button yesBtn;
	private Button noBtn;
	private Component m_Component;
	
	public CheckDialog(Context context, Component comp, String message) {
		super(context);
		m_Component = comp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setGravity(Gravity.CENTER);
		// Clears FLAG_DIM_BEHIND so the screen behind the dialog is not darkened.
		getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.check_dialog);
		initView();
	}

	private void initView() {
		yesBtn = (Button) findViewById(R.id.yesbtn);
		noBtn = (Button) findViewById(R.id.nobtn);
		yesBtn.setOnClickListener(this);
		noBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.yesbtn) {
			if(MultiMemoActivity.m_DialogType == 1) {	
				m_Component.onResetChildren();
				Component.m_Image.m_nphotoCount = 0;
			}
		}
		dismiss();
	}
	
	
	/**
	 * Unlike onClick, this cancels, so any cancel listener runs; it also drops the window's
	 * background drawable.
	 */
	public void clear() {
		cancel();
		hide();
		getWindow().setBackgroundDrawable(null);
	}
}
