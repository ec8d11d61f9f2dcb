package com.jalrorel.canvasmemo.component;

import android.content.Context;
import android.view.ViewGroup;

public class HandDrawingView extends ViewGroup
{
	public ComponentStorage m_storage = new ComponentStorage();

	public HandDrawingView(Context context)
	{
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
	}

	public void ClearMyCanvas()
	{
	}

	public void onDestroyView()
	{
	}

	public void setPositionX(int _x)
	{
		m_storage.m_posX = _x;
	}

	public void setViewWidth(int _width)
	{
		m_storage.m_width = _width;
	}

	public void setViewHeight(int _height)
	{
		m_storage.m_height = _height;
	}
}
