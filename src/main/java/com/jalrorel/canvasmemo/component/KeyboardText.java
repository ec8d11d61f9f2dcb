package com.jalrorel.canvasmemo.component;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrorel.canvasmemo.Paper;
import com.jalrorel.canvasmemo.menu.SettingStorage;

/**
 * The keyboard text layer: one TextView per text. The layer is laid out once by Component, so
 * each text is measured and placed here directly.
 */
public class KeyboardText extends ViewGroup
{
	private Context mContext;
	private View m_DragView = null;
	private float m_DownX;
	private float m_DownY;

	public KeyboardText(Context context)
	{
		super(context);
		mContext = context;
	}

	/**
	 * Texts keep the place addKeyboardText or a drag gave them.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
	}

	/**
	 * Adds the text at the start of the first line, in the pen colour and the chosen text size.
	 */
	public void addKeyboardText(String text)
	{
		TextView v = new TextView(mContext);
		v.setText(text);
		v.setTextColor(SettingStorage.getPenColor());
		v.setTextSize(SettingStorage.getTextSize());
		addView(v);
		v.measure(MeasureSpec.makeMeasureSpec(Paper.DISPLAY_WIDTH, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		v.layout(10, Paper.PAPER_HEADER, 10 + v.getMeasuredWidth(), Paper.PAPER_HEADER + v.getMeasuredHeight());
		invalidate();
	}

	/**
	 * While this layer is raised (menus 2, 3, 5) a touch on a text drags the topmost text under
	 * the finger; elsewhere the touch passes on to the layers below.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int menu = SettingStorage.getSelectedMenuID();
		if(menu != 2 && menu != 3 && menu != 5)
			return false;

		int x = (int)event.getX();
		int y = (int)event.getY();
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				m_DragView = null;
				for(int i = getChildCount() - 1; i >= 0; i--)
				{
					View v = getChildAt(i);
					if(x >= v.getLeft() && x < v.getRight() && y >= v.getTop() && y < v.getBottom())
					{
						m_DragView = v;
						break;
					}
				}
				if(m_DragView == null)
					return false;
				m_DownX = x;
				m_DownY = y;
				return true;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				if(m_DragView == null)
					return false;
				int dx = (int)(x - m_DownX);
				int dy = (int)(y - m_DownY);
				m_DragView.layout(m_DragView.getLeft() + dx, m_DragView.getTop() + dy,
						m_DragView.getRight() + dx, m_DragView.getBottom() + dy);
				m_DownX = x;
				m_DownY = y;
				Component.SetComponentChanged(true);
				invalidate();
				if(event.getAction() == MotionEvent.ACTION_UP)
					m_DragView = null;
				return true;
		}
		return m_DragView != null;
	}

	public void onDestroyView()
	{
		removeAllViews();
	}
}
