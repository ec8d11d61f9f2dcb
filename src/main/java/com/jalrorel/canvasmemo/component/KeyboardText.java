package com.jalrorel.canvasmemo.component;

import android.content.Context;
import android.view.ViewGroup;

public class KeyboardText extends ViewGroup
{
	public KeyboardText(Context context)
	{
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
	}

	public void onDestroyView()
	{
	}
}
