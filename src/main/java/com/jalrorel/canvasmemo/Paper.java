/*
 * Hosts one Component that fills the usable screen, and keeps both that Component and the display
 * size in static fields other code reads.
 */
package com.jalrorel.canvasmemo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.jalrorel.canvasmemo.component.Component;
import com.jalrorel.canvasmemo.menu.SettingStorage;

public class Paper extends ViewGroup {

    public static int DISPLAY_WIDTH = 0;
    public static int DISPLAY_HEIGHT = 0;
    public static int NOTE_LINE_HEIGHT = 50;
    public static int PAPER_HEADER = 70;

    public static Component m_Component;

    public Paper(Context context, int width, int height) {
	super(context);
	// height of the status bar indicator
	int indicater = 25;
	DISPLAY_WIDTH = width;
	// Subtracts 25 px for the status bar, so a 480x800 display gives DISPLAY_WIDTH 480 and
	// DISPLAY_HEIGHT 775.
	DISPLAY_HEIGHT = height-indicater;
	m_Component = new Component(context);
	new SettingStorage();
	addView(m_Component);		
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	// Places the single child at the stored size, ignoring the bounds passed in.
	View vCompont = getChildAt(0);
	vCompont.setBackgroundColor(Color.TRANSPARENT);
	vCompont.layout(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);	
    }


    public Component getComponent() {
	return m_Component;
    }

}
