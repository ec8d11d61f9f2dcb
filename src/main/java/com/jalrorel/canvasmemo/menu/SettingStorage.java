package com.jalrorel.canvasmemo.menu;

import android.graphics.Color;

/**
 * The editor's shared state: the open menu and the pen, eraser and text settings. Static, so
 * every view reads the same values; constructing one resets them to the defaults.
 */
public class SettingStorage
{
	public static final int MENU_NOT_OPENED = 255;

	private static int m_nSelectedMenuID = MENU_NOT_OPENED;

	public SettingStorage()
	{
		m_nSelectedMenuID = MENU_NOT_OPENED;
	}

	public static int getSelectedMenuID()
	{
		return m_nSelectedMenuID;
	}

	public static void setSelectedMenuID(int id)
	{
		m_nSelectedMenuID = id;
	}
}
