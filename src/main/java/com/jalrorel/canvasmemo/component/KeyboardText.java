/*
 * Adds typed texts as TextViews on a drag layer. Each text takes the pen colour and text size from
 * SettingStorage when it is added, and changing those settings later leaves existing texts alone.
 * isDragMenu picks the menus in which texts move, and onDestroyView drops all of them.
 */
package com.jalrorel.canvasmemo.component;

import android.content.Context;
import android.widget.TextView;

import com.jalrorel.canvasmemo.Paper;
import com.jalrorel.canvasmemo.menu.SettingStorage;

/**
 * The keyboard text layer: one TextView per text. The layer is laid out once by Component, so
 * each text is measured and placed here directly.
 */
public class KeyboardText extends DragLayer
{
	private Context mContext;

	public KeyboardText(Context context)
	{
		super(context);
		mContext = context;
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
		// With AT_MOST at the paper width, a long text wraps at the paper's width, and the
		// UNSPECIFIED height lets it grow one line at a time.
		v.measure(MeasureSpec.makeMeasureSpec(Paper.DISPLAY_WIDTH, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Every new text goes to the same spot, 10 px from the left at Paper.PAPER_HEADER, so
		// texts added one after another start on top of each other until they are dragged.
		v.layout(10, Paper.PAPER_HEADER, 10 + v.getMeasuredWidth(), Paper.PAPER_HEADER + v.getMeasuredHeight());
		invalidate();
	}

	/**
	 * Texts are dragged while menus 2, 3 or 5 raise this layer.
	 */
	@Override
	boolean isDragMenu(int menu)
	{
		return menu == 2 || menu == 3 || menu == 5;
	}

	public void onDestroyView()
	{
		removeAllViews();
	}
}
