/*
 * Shows pictures on the paper as ImageViews in a drag layer, and keeps every bitmap it adds so
 * that onDestroyView can recycle them. addPhotoView decodes the picture or takes it as given,
 * works out its box, adds the view and lays it out. isDragMenu tells DragLayer the menus in which
 * pictures move. onDestroyView removes the views before it recycles the bitmaps, so no view is
 * left drawing a recycled bitmap.
 */
package com.jalrorel.canvasmemo.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.jalrorel.canvasmemo.Paper;

import java.util.ArrayList;

/**
 * The picture layer: photos, stamps and handwriting, one ImageView each. The layer is laid out
 * once by Component, so each picture is placed by calling its layout() directly.
 */
public class Image extends DragLayer
{
	/**
	 * Only type 0 raises this count; stamps and handwriting leave it as it is.
	 */
	public int m_nphotoCount = 0;

	private Context mContext;
	/**
	 * Holds every bitmap in the order it was added, stamps decoded here included; onDestroyView is
	 * what empties it.
	 */
	private ArrayList<Bitmap> m_Bitmaps = new ArrayList<Bitmap>();

	public Image(Context context)
	{
		super(context);
		mContext = context;
	}

	/**
	 * type 0: a photo (bitmap), 1: a stamp (resourceID), 2: handwriting from FingerText (bitmap,
	 * the paper's size, at 0,0). Photos and stamps are scaled down to fit the paper and centred.
	 */
	public void addPhotoView(int type, int resourceID, Bitmap bitmap)
	{
		if(type == 1)
			bitmap = BitmapFactory.decodeStream(mContext.getResources().openRawResource(resourceID));
		// A stamp that fails to decode, or a null bitmap passed in, returns before anything is
		// stored, so the count and the list stay unchanged.
		if(bitmap == null)
			return;
		m_Bitmaps.add(bitmap);

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int x = 0;
		int y = 0;
		if(type != 2)
		{
			// The scale is capped at 1, so small pictures keep their size. For example, a 960x400
			// bitmap on a 480x800 paper gets min(0.5, 2.0) = 0.5, so it becomes 480x200 at x 0, y
			// 300.
			float scale = Math.min(1f, Math.min((float)Paper.DISPLAY_WIDTH / w, (float)Paper.DISPLAY_HEIGHT / h));
			w = (int)(w * scale);
			h = (int)(h * scale);
			x = (Paper.DISPLAY_WIDTH - w) / 2;
			y = (Paper.DISPLAY_HEIGHT - h) / 2;
		}
		if(type == 0)
			m_nphotoCount++;

		ImageView v = new ImageView(mContext);
		// FIT_XY stretches the bitmap to fill exactly the w by h box that layout() sets below.
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		v.setImageBitmap(bitmap);
		addView(v);
		v.layout(x, y, x + w, y + h);
		invalidate();
	}

	/**
	 * Pictures are dragged while menus 2, 3, 5, 6 or 7 raise this layer.
	 */
	@Override
	boolean isDragMenu(int menu)
	{
		return menu == 2 || menu == 3 || menu == 5 || menu == 6 || menu == 7;
	}

	public void onDestroyView()
	{
		removeAllViews();
		for(int i = 0; i < m_Bitmaps.size(); i++)
		{
			// A bitmap that has already been recycled is skipped, so a second call or outside
			// recycling does no harm.
			if(!m_Bitmaps.get(i).isRecycled())
				m_Bitmaps.get(i).recycle();
		}
		m_Bitmaps.clear();
	}
}
