/*
 * Draws a bitmap scaled to the display size at the view's top-left corner, after the normal
 * ImageView drawing. The first constructor decodes a default raw resource, either
 * setBackgroundImage overload swaps in a new scaled bitmap and redraws, and onDestroyView recycles
 * the bitmaps. Position and size live in a ComponentStorage, and the accessors only read or write
 * it; they do not move or resize the view.
 */
package com.jalrorel.canvasmemo.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalrorel.canvasmemo.Paper;
import com.jalrorel.canvasmemo.R;

public class BackgroundImageView extends ImageView 
{	
	private Paint	m_BitmapPaint;
	private Bitmap	m_Bitmap;
	/**
	 * Holds the decoded, unscaled source only while scaling; after a load it is either recycled or
	 * the same object as m_Bitmap.
	 */
	private Bitmap  m_TempBitmap;
	private Context	mContext;
	
	// Component Storage
	public ComponentStorage	m_storage = new ComponentStorage();
	
	public BackgroundImageView(Context context)
	{
		super(context);
		mContext = context;
		
		// 저장하지 않는 백그라운드 이미지를 표시하기 위하여
		// Decode Stream을 사용한다.
		
		m_TempBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.cm_memo_pad_001));
		// Only the scaled bitmap is kept; the decoded source is recycled at the end of the
		// constructor, unless it already had the display size and is itself the scaled bitmap.
		m_Bitmap     = Bitmap.createScaledBitmap(m_TempBitmap,Paper.DISPLAY_WIDTH,Paper.DISPLAY_HEIGHT,false);
		
		m_BitmapPaint = new Paint();
		m_BitmapPaint.setColor(Color.WHITE);
		m_BitmapPaint.setAntiAlias(true);
		m_BitmapPaint.setFilterBitmap(true);
		
		if (m_TempBitmap != m_Bitmap)
			m_TempBitmap.recycle();
	}
	
	public BackgroundImageView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
		
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Drawn at the view's own origin at the DISPLAY_WIDTH by DISPLAY_HEIGHT size fixed when it
		// was loaded; no further scaling happens here.
		canvas.drawBitmap(m_Bitmap,0,0,m_BitmapPaint);
	}
	
	public void setBackgroundImage(Bitmap _bitmap)
	{
		// A source that already has the display size comes back unscaled, so m_Bitmap can be the
		// caller's own bitmap, which onDestroyView would then recycle.
		m_Bitmap = Bitmap.createScaledBitmap(_bitmap,Paper.DISPLAY_WIDTH,Paper.DISPLAY_HEIGHT,false);
		invalidate();
	}
	
	public void setBackgroundImage(int resourceID)
	{
		// Decode Stream을 사용한다.
		m_TempBitmap = BitmapFactory.decodeStream(mContext.getResources().openRawResource(resourceID));
		m_Bitmap = Bitmap.createScaledBitmap(m_TempBitmap, Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT, false);
		
		if (m_TempBitmap != m_Bitmap)
			m_TempBitmap.recycle();
		invalidate();
	}
		
	public void onDestroyView()
	{
		// The isRecycled checks let a bitmap shared by both fields be recycled once; a field is
		// nulled only when this call recycled it.
		if(m_Bitmap!=null)
		{
			if(!m_Bitmap.isRecycled())
			{
				m_Bitmap.recycle();
				m_Bitmap = null;
			}
		}
		
		if(m_TempBitmap!=null)
		{
			if(!m_TempBitmap.isRecycled())
			{
				m_TempBitmap.recycle();
				m_TempBitmap = null;
			}
		}

	}

    
    public int getPositionX() 
    {
		return m_storage.m_posX;
	}

	public int getPositionY() 
	{
		return m_storage.m_posY;
	}

	public int getViewWidth() 
	{
		return m_storage.m_width;
	}

	public int getViewHeight() 
	{
		return m_storage.m_height;
	}

	public void setPositionX(int _x) 
	{
		m_storage.m_posX = _x;
	}

	public void setPositionY(int _y) 
	{
		m_storage.m_posY = _y;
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
