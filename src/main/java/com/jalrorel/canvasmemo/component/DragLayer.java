/*
 * Serves as the base for layers whose children are moved by touch. Subclasses decide through
 * isDragMenu which selected menu ids allow dragging, and it is checked on every event. A down
 * picks the child under the finger; each move or up then shifts it by the distance since the
 * previous event and marks the memo changed.
 */
package com.jalrorel.canvasmemo.component;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalrorel.canvasmemo.menu.SettingStorage;

/**
 * A layer of pictures or texts that Component lays out once: each child keeps the place its layer
 * or a drag gave it. While a menu raises the layer, a touch on a child drags the topmost child
 * under the finger; elsewhere the touch passes on to the layers below.
 */
abstract class DragLayer extends ViewGroup
{
	private View m_DragView = null;
	private float m_DownX;
	private float m_DownY;

	DragLayer(Context context)
	{
		super(context);
	}

	/**
	 * Whether the open menu lets this layer's children be dragged.
	 */
	abstract boolean isDragMenu(int menu);

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(!isDragMenu(SettingStorage.getSelectedMenuID()))
			return false;

		int x = (int)event.getX();
		int y = (int)event.getY();
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				m_DragView = null;
				// The search runs from the last child down, because later children draw on top, so
				// the visible child wins where two overlap.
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
				// Moves are incremental: with the last point at (100,100) and the new one at
				// (112,95), the child shifts 12 right and 5 up.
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
		// Other actions, such as cancel, keep the gesture during a drag but move nothing; the next
		// down clears m_DragView.
		return m_DragView != null;
	}
}
