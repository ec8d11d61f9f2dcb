package com.jalrorel.canvasmemo.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

public class Image extends ViewGroup
{
	public int m_nphotoCount = 0;

	public Image(Context context)
	{
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
	}

	public void addPhotoView(int type, int resourceID, Bitmap bitmap)
	{
	}

	public void onDestroyView()
	{
	}
}
