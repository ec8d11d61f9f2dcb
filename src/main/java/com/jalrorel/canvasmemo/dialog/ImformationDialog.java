/*
 * Shows a caller-supplied message in an untitled, undimmed dialog with a single OK button that
 * closes it.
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
import android.widget.TextView;

import com.jalrorel.canvasmemo.R;

public class ImformationDialog extends Dialog implements View.OnClickListener {

	private TextView mMessage;
	private Button okBtn;
	private String mInformation;
	private Context mCon;

	public ImformationDialog(Context context, String message) {
		super(context);
		mCon = context;
		mInformation = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.imformation_dialog);
		initView();
	}

	private void initView() {
		mMessage = (TextView)findViewById(R.id.message);
		// The message is set here, after setContentView, because the TextView exists only once the
		// layout is inflated.
		mMessage.setText(mInformation);
		okBtn = (Button) findViewById(R.id.okbtn);
		okBtn.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		dismiss();
	}
	
	
	public void clear() {
		cancel();
		hide();
		getWindow().setBackgroundDrawable(null);
	}
}
