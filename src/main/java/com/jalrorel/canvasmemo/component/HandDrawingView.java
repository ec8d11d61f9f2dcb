/*
 * Keeps the pen strokes in one bitmap the size of the paper. While a stroke is being made with the
 * pen, it is held as a path and drawn over the bitmap, then baked into the bitmap when the finger
 * lifts. Eraser strokes are cleared into the bitmap on every event. The pen's look and the eraser
 * width are read from SettingStorage at each touch down, and every handled event marks the memo
 * changed.
 */
package com.jalrorel.canvasmemo.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.jalrorel.canvasmemo.Paper;
import com.jalrorel.canvasmemo.menu.SettingStorage;

/**
 * The pen layer: strokes go into an offscreen bitmap of the paper's size. Menu id 0 draws with
 * the pen, menu id 4 erases this layer's own strokes; under any other menu it takes no touch.
 */
public class HandDrawingView extends ViewGroup
{
	/**
	 * The setters below fill this storage; nothing in this class reads it back.
	 */
	public ComponentStorage m_storage = new ComponentStorage();

	private Bitmap	m_Bitmap;
	private Canvas	m_BitmapCanvas;
	private Path	m_Path = new Path();
	private Paint	m_PenPaint = new Paint();
	private Paint	m_EraserPaint = new Paint();
	private float	m_LastX;
	private float	m_LastY;

	public HandDrawingView(Context context)
	{
		super(context);
		// A ViewGroup skips onDraw by default, so drawing must be turned on for the bitmap to
		// show.
		setWillNotDraw(false);

		// Strokes that fall outside the paper's size are cut off.
		m_Bitmap = Bitmap.createBitmap(Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT, Bitmap.Config.ARGB_8888);
		m_BitmapCanvas = new Canvas(m_Bitmap);

		m_PenPaint.setAntiAlias(true);
		m_PenPaint.setStyle(Paint.Style.STROKE);
		m_PenPaint.setStrokeJoin(Paint.Join.ROUND);

		// Clearing to transparent lets the background and pictures below show through.
		m_EraserPaint.setAntiAlias(true);
		m_EraserPaint.setStyle(Paint.Style.STROKE);
		m_EraserPaint.setStrokeJoin(Paint.Join.ROUND);
		m_EraserPaint.setStrokeCap(Paint.Cap.ROUND);
		m_EraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(m_Bitmap == null)
			return;
		canvas.drawBitmap(m_Bitmap, 0, 0, null);
		// The stroke being drawn is kept apart until the finger lifts, so a translucent pen is
		// not laid over itself at each move.
		if(SettingStorage.getSelectedMenuID() == 0)
			canvas.drawPath(m_Path, m_PenPaint);
	}

	/**
	 * Pencil: the chosen width, a little translucent, flat ends. Ballpoint: opaque, round ends.
	 * Highlighter: three times as wide and mostly transparent.
	 */
	private void setPenPaint()
	{
		int color = SettingStorage.getPenColor();
		int width = SettingStorage.getPenWidth();
		switch(SettingStorage.getPenType())
		{
			case SettingStorage.PEN_PENCIL:
				m_PenPaint.setColor(color);
				// Paint.setColor also sets the alpha, so the alpha is applied after it.
				m_PenPaint.setAlpha(0xb0);
				m_PenPaint.setStrokeWidth(width);
				m_PenPaint.setStrokeCap(Paint.Cap.BUTT);
				break;
			case SettingStorage.PEN_HIGHLIGHTER:
				m_PenPaint.setColor(color);
				m_PenPaint.setAlpha(0x50);
				m_PenPaint.setStrokeWidth(width * 3);
				m_PenPaint.setStrokeCap(Paint.Cap.SQUARE);
				break;
			default:
				m_PenPaint.setColor(color);
				m_PenPaint.setStrokeWidth(width);
				m_PenPaint.setStrokeCap(Paint.Cap.ROUND);
				break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int menu = SettingStorage.getSelectedMenuID();
		// Under any other menu the touch is declined, so it goes to the layers below.
		if(menu != 0 && menu != 4)
			return false;

		float x = event.getX();
		float y = event.getY();
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// The paint is set up on touch down, so a settings change made mid-stroke affects
				// only the next stroke.
				if(menu == 0)
					setPenPaint();
				else
					m_EraserPaint.setStrokeWidth(SettingStorage.getEraserWidth());
				m_Path.reset();
				m_Path.moveTo(x, y);
				// a dot for a tap
				m_Path.lineTo(x + 0.5f, y);
				m_LastX = x;
				m_LastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// Each segment curves through the last point to the midpoint of the last and new
				// points, which smooths the line between touch samples.
				m_Path.quadTo(m_LastX, m_LastY, (x + m_LastX) / 2, (y + m_LastY) / 2);
				m_LastX = x;
				m_LastY = y;
				break;
			case MotionEvent.ACTION_UP:
				m_Path.lineTo(x, y);
				break;
			default:
				// Other actions, such as cancel, are consumed without drawing; the path stays
				// until the next down resets it.
				return true;
		}

		// Clearing the same pixels again is harmless, so the growing eraser path is drawn into the
		// bitmap on every event, and the erasing shows while the finger moves.
		if(menu == 4)
			m_BitmapCanvas.drawPath(m_Path, m_EraserPaint);
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if(menu == 0)
				m_BitmapCanvas.drawPath(m_Path, m_PenPaint);
			m_Path.reset();
		}
		// Even a bare touch down counts as a change.
		Component.SetComponentChanged(true);
		invalidate();
		return true;
	}

	public void ClearMyCanvas()
	{
		// This empties the strokes but keeps the bitmap for further drawing.
		if(m_Bitmap != null)
			m_Bitmap.eraseColor(Color.TRANSPARENT);
		m_Path.reset();
		invalidate();
	}

	public void onDestroyView()
	{
		if(m_Bitmap != null && !m_Bitmap.isRecycled())
			m_Bitmap.recycle();
		// After this, onDraw returns early, since the bitmap is null.
		m_Bitmap = null;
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
