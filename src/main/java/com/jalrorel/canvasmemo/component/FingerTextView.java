package com.jalrorel.canvasmemo.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class FingerTextView extends View
{
	public static FingerWritingPanel m_FingerWritingPanel;

	public FingerTextView(Context context)
	{
		super(context);
		m_FingerWritingPanel = new FingerWritingPanel(context);
	}

	public void onEnterSpace()
	{
	}

	public void onEnterNewLine()
	{
	}

	public void setArrowIconShow(boolean show)
	{
	}

	public void setInitializeWideBuffer()
	{
	}

	public Bitmap getHandWritingBuffer()
	{
		return null;
	}

	public void onDestroyView()
	{
	}

	public static class FingerWritingPanel extends View
	{
		public FingerWritingPanel(Context context)
		{
			super(context);
		}

		public void onClearView()
		{
		}

		public void onUpdateView()
		{
		}
	}
}
