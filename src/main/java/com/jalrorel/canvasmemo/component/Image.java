package com.jalrorel.canvasmemo.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrorel.canvasmemo.Paper;
import com.jalrorel.canvasmemo.menu.SettingStorage;

import java.util.ArrayList;

/**
 * The picture layer: photos, stamps and handwriting, one ImageView each. The layer is laid out
 * once by Component, so each picture is placed by calling its layout() directly.
 */
public class Image extends ViewGroup
{
	public int m_nphotoCount = 0;

	private Context mContext;
	private ArrayList<Bitmap> m_Bitmaps = new ArrayList<Bitmap>();
	private View m_DragView = null;
	private float m_DownX;
	private float m_DownY;

	public Image(Context context)
	{
		super(context);
		mContext = context;
	}

	/**
	 * Pictures keep the place addPhotoView or a drag gave them.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
	}

	/**
	 * type 0: a photo (bitmap), 1: a stamp (resourceID), 2: handwriting from FingerText (bitmap,
	 * the paper's size, at 0,0). Photos and stamps are scaled down to fit the paper and centred.
	 */
	public void addPhotoView(int type, int resourceID, Bitmap bitmap)
	{
		if(type == 1)
			bitmap = BitmapFactory.decodeStream(mContext.getResources().openRawResource(resourceID));
		if(bitmap == null)
			return;
		m_Bitmaps.add(bitmap);

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int x = 0;
		int y = 0;
		if(type != 2)
		{
			float scale = Math.min(1f, Math.min((float)Paper.DISPLAY_WIDTH / w, (float)Paper.DISPLAY_HEIGHT / h));
			w = (int)(w * scale);
			h = (int)(h * scale);
			x = (Paper.DISPLAY_WIDTH - w) / 2;
			y = (Paper.DISPLAY_HEIGHT - h) / 2;
		}
		if(type == 0)
			m_nphotoCount++;

		ImageView v = new ImageView(mContext);
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		v.setImageBitmap(bitmap);
		addView(v);
		v.layout(x, y, x + w, y + h);
		invalidate();
	}

	/**
	 * While this layer is raised (menus 2, 3, 5, 6, 7) a touch on a picture drags the topmost
	 * picture under the finger; elsewhere the touch passes on.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int menu = SettingStorage.getSelectedMenuID();
		if(menu != 2 && menu != 3 && menu != 5 && menu != 6 && menu != 7)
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
		for(int i = 0; i < m_Bitmaps.size(); i++)
		{
			if(!m_Bitmaps.get(i).isRecycled())
				m_Bitmaps.get(i).recycle();
		}
		m_Bitmaps.clear();
	}
}
