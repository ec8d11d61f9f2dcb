/*
 * The setters store whatever they are given, with no range or type checks, so callers must keep
 * pen types within the PEN_ constants and pass menu ids the layers understand. The values live
 * only in memory while the process runs.
 */
package com.jalrorel.canvasmemo.menu;

import android.graphics.Color;

/**
 * The editor's shared state: the open menu and the pen, eraser and text settings. Static, so
 * every view reads the same values; constructing one resets them to the defaults.
 */
public class SettingStorage
{
	/**
	 * Starting and reset value of the selected menu; it matches none of the ids that the drag
	 * layers' isDragMenu accepts (2, 3, 5, 6, 7).
	 */
	public static final int MENU_NOT_OPENED = 255;

	public static final int PEN_PENCIL = 0;
	public static final int PEN_BALLPEN = 1;
	public static final int PEN_HIGHLIGHTER = 2;

	private static int m_nSelectedMenuID = MENU_NOT_OPENED;
	private static int m_nPenType = PEN_BALLPEN;
	private static int m_nPenColor = Color.BLACK;
	private static int m_nPenWidth = 4;
	private static int m_nEraserWidth = 25;
	private static int m_nTextSize = 25;

	/**
	 * Because the constructor writes the statics, creating any instance resets the settings for
	 * every reader at once. Before the first instance exists, the field initialisers supply the
	 * same defaults.
	 */
	public SettingStorage()
	{
		m_nSelectedMenuID = MENU_NOT_OPENED;
		m_nPenType = PEN_BALLPEN;
		m_nPenColor = Color.BLACK;
		m_nPenWidth = 4;
		m_nEraserWidth = 25;
		m_nTextSize = 25;
	}

	public static int getSelectedMenuID()
	{
		return m_nSelectedMenuID;
	}

	public static void setSelectedMenuID(int id)
	{
		m_nSelectedMenuID = id;
	}

	public static int getPenType()
	{
		return m_nPenType;
	}

	public static void setPenType(int type)
	{
		m_nPenType = type;
	}

	public static int getPenColor()
	{
		return m_nPenColor;
	}

	public static void setPenColor(int color)
	{
		m_nPenColor = color;
	}

	public static int getPenWidth()
	{
		return m_nPenWidth;
	}

	public static void setPenWidth(int width)
	{
		m_nPenWidth = width;
	}

	public static int getEraserWidth()
	{
		return m_nEraserWidth;
	}

	public static void setEraserWidth(int width)
	{
		m_nEraserWidth = width;
	}

	public static int getTextSize()
	{
		return m_nTextSize;
	}

	/**
	 * KeyboardText passes this to TextView.setTextSize(float), which reads it in sp.
	 */
	public static void setTextSize(int size)
	{
		m_nTextSize = size;
	}
}
