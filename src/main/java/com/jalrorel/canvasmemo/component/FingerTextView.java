/*
 * Turns finger-written characters into a line of text on the paper. The inner panel records ink in
 * its own bitmap and tracks the rectangle the ink covers. onUpdateView scales that rectangle's
 * columns into the wide buffer at the cursor and moves the cursor on. onEnterSpace and
 * onEnterNewLine move the cursor without ink. setInitializeWideBuffer must run before any
 * character is added, and getHandWritingBuffer hands the finished buffer to its caller. Each new
 * FingerTextView replaces the static panel.
 */
package com.jalrorel.canvasmemo.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.jalrorel.canvasmemo.Paper;
import com.jalrorel.canvasmemo.R;
import com.jalrorel.canvasmemo.menu.SettingStorage;

/**
 * The handwriting layer: a full paper size buffer that collects the characters written on the
 * panel, line by line from Paper.PAPER_HEADER, with the cursor mark at the next character's place.
 */
public class FingerTextView extends View
{
	// 문자 사이 간격
	private static final int CHAR_GAP = 4;

	/**
	 * The writing panel, made by the newest FingerTextView; FingerText adds it to the drawer.
	 */
	public static FingerWritingPanel m_FingerWritingPanel;

	/**
	 * Stays null until setInitializeWideBuffer and again after getHandWritingBuffer; onUpdateView
	 * draws through m_WideCanvas, which is null in the same periods.
	 */
	private Bitmap	m_WideBuffer = null;
	private Canvas	m_WideCanvas = null;
	private Bitmap	m_CursorBitmap;
	private boolean	m_bArrowShow = false;
	/**
	 * Only a drawn character sets this; spaces and new lines do not, so a buffer with only cursor
	 * moves is reported as empty.
	 */
	private boolean	m_bWritten = false;
	/**
	 * The cursor x is in pixels, and the line is counted from Paper.PAPER_HEADER in steps of
	 * Paper.NOTE_LINE_HEIGHT.
	 */
	private int		m_nCursorX = 0;
	private int		m_nCursorLine = 0;

	public FingerTextView(Context context)
	{
		super(context);
		m_CursorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cursor);
		m_FingerWritingPanel = new FingerWritingPanel(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(m_WideBuffer!=null)
		{
			canvas.drawBitmap(m_WideBuffer, 0, 0, null);
		}
		// 저장용 렌더링(메뉴 9) 중에는 커서를 그리지 않는다.
		if(m_bArrowShow && SettingStorage.getSelectedMenuID()!=9)
		{
			int top = Paper.PAPER_HEADER + m_nCursorLine*Paper.NOTE_LINE_HEIGHT;
			// The cursor is centred in its line: with a line height of 60 and a cursor 20 high, it
			// sits 20 px below the line's top.
			canvas.drawBitmap(m_CursorBitmap, m_nCursorX, top + (Paper.NOTE_LINE_HEIGHT - m_CursorBitmap.getHeight())/2, null);
		}
	}

	public void onEnterSpace()
	{
		// A space is half a line height wide.
		m_nCursorX += Paper.NOTE_LINE_HEIGHT/2;
		invalidate();
	}

	public void onEnterNewLine()
	{
		// There is no limit on the line count; lines below the buffer's height are simply cut off.
		m_nCursorX = 0;
		m_nCursorLine++;
		invalidate();
	}

	public void setArrowIconShow(boolean show)
	{
		m_bArrowShow = show;
		invalidate();
	}

	/**
	 * Starts an empty buffer with the cursor at the start of the first line. A buffer handed on
	 * by getHandWritingBuffer is no longer held here, so only an unused one is recycled.
	 */
	public void setInitializeWideBuffer()
	{
		if(m_WideBuffer!=null)
		{
			m_WideBuffer.recycle();
		}
		// The buffer covers the whole paper, so its pixels line up with the other layers without
		// an offset.
		m_WideBuffer = Bitmap.createBitmap(Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT, Bitmap.Config.ARGB_8888);
		m_WideCanvas = new Canvas(m_WideBuffer);
		m_bWritten = false;
		m_nCursorX = 0;
		m_nCursorLine = 0;
		invalidate();
	}

	/**
	 * Hands the buffer on (the view stops drawing it), or returns null when nothing was written.
	 */
	public Bitmap getHandWritingBuffer()
	{
		if(!m_bWritten)
		{
			return null;
		}
		Bitmap bitmap = m_WideBuffer;
		m_WideBuffer = null;
		m_WideCanvas = null;
		m_bWritten = false;
		invalidate();
		return bitmap;
	}

	public void onDestroyView()
	{
		if(m_WideBuffer!=null)
		{
			m_WideBuffer.recycle();
			m_WideBuffer = null;
		}
		// The cursor bitmap is recycled and never made again, so this view is finished after this
		// call.
		m_CursorBitmap.recycle();
		// This releases the bitmap of the static panel, which is the one the newest FingerTextView
		// made.
		if(m_FingerWritingPanel.m_PanelBitmap!=null)
		{
			m_FingerWritingPanel.m_PanelBitmap.recycle();
			m_FingerWritingPanel.m_PanelBitmap = null;
		}
	}

	// 필기 패널: 손가락으로 한 글자를 쓴다.
	public class FingerWritingPanel extends View
	{
		/**
		 * Created at the panel's size in onSizeChanged and remade on every resize, which also
		 * forgets any ink; the panel must be laid out before it can take touches.
		 */
		private Bitmap	m_PanelBitmap = null;
		private Canvas	m_PanelCanvas = null;
		private Paint	m_InkPaint = new Paint();
		private float	m_fLastX, m_fLastY;
		// 잉크가 닿은 영역
		private Rect	m_InkRect = new Rect();

		public FingerWritingPanel(Context context)
		{
			super(context);
			setBackgroundColor(Color.WHITE);
			m_InkPaint.setColor(Color.BLACK);
			m_InkPaint.setAntiAlias(true);
			m_InkPaint.setStrokeWidth(10);
			m_InkPaint.setStrokeCap(Paint.Cap.ROUND);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			if(m_PanelBitmap!=null)
			{
				m_PanelBitmap.recycle();
			}
			m_PanelBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			m_PanelCanvas = new Canvas(m_PanelBitmap);
			m_InkRect.setEmpty();
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			if(m_PanelBitmap!=null)
			{
				canvas.drawBitmap(m_PanelBitmap, 0, 0, null);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			float x = event.getX();
			float y = event.getY();
			// Every event except down, including up, draws a line from the last point; a down
			// draws only a point.
			if(event.getAction()!=MotionEvent.ACTION_DOWN)
			{
				m_PanelCanvas.drawLine(m_fLastX, m_fLastY, x, y, m_InkPaint);
			}else
			{
				m_PanelCanvas.drawPoint(x, y, m_InkPaint);
			}
			// The ink rectangle is padded by half the stroke width plus one: with width 10, r is
			// 6, so a touch at (50,80) adds (44,74) to (56,86).
			int r = (int)m_InkPaint.getStrokeWidth()/2 + 1;
			m_InkRect.union((int)x - r, (int)y - r, (int)x + r, (int)y + r);
			m_fLastX = x;
			m_fLastY = y;
			invalidate();
			return true;
		}

		public void onClearView()
		{
			if(m_PanelBitmap!=null)
			{
				m_PanelBitmap.eraseColor(Color.TRANSPARENT);
			}
			m_InkRect.setEmpty();
			invalidate();
		}

		/**
		 * Crops the columns the ink spans and scales them, the panel's height to the line height,
		 * to the cursor (on the next line when it would pass the right edge); then clears the panel.
		 */
		public void onUpdateView()
		{
			if(m_InkRect.isEmpty())
			{
				return;
			}
			int h = Paper.NOTE_LINE_HEIGHT;
			// Only the columns are cropped and the full height is kept, so a character keeps its
			// height within the line. The padded ink rectangle is clamped to the panel.
			Rect src = new Rect(Math.max(0, m_InkRect.left), 0, Math.min(getWidth(), m_InkRect.right), getHeight());
			// For example, with a panel 300 high, a line height of 60 and ink 150 wide, the
			// character takes 30 px; it is never narrower than 1.
			int w = Math.max(1, src.width()*h/getHeight());
			// The m_nCursorX > 0 check means a character at the start of a line is never wrapped,
			// even if it is wider than the paper.
			if(m_nCursorX > 0 && m_nCursorX + w > Paper.DISPLAY_WIDTH)
			{
				onEnterNewLine();
			}
			int top = Paper.PAPER_HEADER + m_nCursorLine*h;
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			m_WideCanvas.drawBitmap(m_PanelBitmap, src, new Rect(m_nCursorX, top, m_nCursorX + w, top + h), paint);
			// The next character starts CHAR_GAP pixels after this one.
			m_nCursorX += w + CHAR_GAP;
			m_bWritten = true;
			FingerTextView.this.invalidate();
			// The panel is cleared so the next character starts blank.
			onClearView();
		}
	}
}
