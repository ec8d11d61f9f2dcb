/*
 * Stacks five full-screen layers in one AbsoluteLayout: background image, image, hand drawing,
 * finger text and keyboard text, in that child order, which is also their drawing order. The
 * constructor builds each layer and publishes it in a static field, so other classes reach the
 * current layers without a reference to this container, and each new instance replaces them.
 * onChangeLayer moves layers to the top by selected menu, onResetChildren clears user content, and
 * onDestroyView calls each layer's onDestroyView before removing all children.
 */
package com.jalrorel.canvasmemo.component;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.jalrorel.canvasmemo.Paper;
import com.jalrorel.canvasmemo.menu.SettingStorage;

public class Component extends AbsoluteLayout
{
	/**
	 * Insertion indices; since the layers are added in this order, each index equals the child
	 * count at that moment.
	 */
	static final int LAYER1_BACKGROUND_IMAGE=0;
	static final int LAYER2_IMAGE=1;
	static final int LAYER3_HAND_DRAWING=2;
	static final int LAYER4_FINGER_TEXT=3;
	static final int LAYER5_KEYBOARD_TEXT=4;
	
	public static BackgroundImageView 	m_BackgroundImageView = null;
	public static HandDrawingView       m_HandDrawingView	  = null;
	public static Image            		m_Image				  = null;
	public static FingerText			m_FingerText		  = null;
	public static KeyboardText			m_KeyboardText		  = null;
	
	/**
	 * Shared by all instances; FingerText sets it when handwriting is committed, and it changes
	 * only through SetComponentChanged.
	 */
	private static boolean				m_bComponentChanged = false;
	
	public Context con;
	public Component(Context context)
	{
		super(context);
		con = context;
		
		// 각 레이어에 해당되는 뷰에 대하여 초기화.
		
		m_BackgroundImageView = new BackgroundImageView(context);
		m_HandDrawingView = new HandDrawingView(context);
		m_FingerText = new FingerText(context);
		m_KeyboardText = new KeyboardText(context);
		m_Image = new Image(context);
		
		// Layer 설정.
		addView(m_BackgroundImageView,LAYER1_BACKGROUND_IMAGE);
		m_Image.setId(100);
		addView(m_Image,LAYER2_IMAGE);
		m_HandDrawingView.setId(200);
		addView(m_HandDrawingView,LAYER3_HAND_DRAWING);
		addView(m_FingerText,LAYER4_FINGER_TEXT);
		addView(m_KeyboardText,LAYER5_KEYBOARD_TEXT);
		m_KeyboardText.setId(300);
		
		// 추가된 컴포넌트에 대하여 접근시, 좌표정보에 대한 처리를 위하여 Component Storage 설정
		
		m_BackgroundImageView.setPositionX(0);
		m_BackgroundImageView.setPositionY(0);
		m_BackgroundImageView.setViewWidth(Paper.DISPLAY_WIDTH);
		m_BackgroundImageView.setViewHeight(Paper.DISPLAY_HEIGHT);
		m_BackgroundImageView.setBackgroundColor(Color.TRANSPARENT);
		
		m_HandDrawingView.setPositionX(0);
		m_HandDrawingView.setPositionX(0);
		m_HandDrawingView.setViewWidth(Paper.DISPLAY_WIDTH);
		m_HandDrawingView.setViewHeight(Paper.DISPLAY_HEIGHT);
		// HandDrawingView의 BackgroundColor를 Transparent로 설정
		m_HandDrawingView.setBackgroundColor(Color.TRANSPARENT);
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		// 모든 레이어를 화면 전체 크기로 배치한다.
		// LayoutParam을 이용하지 않고 값을 직접 지정
		
		View bg_image = getChildAt(0);
		ViewGroup photo_image = (ViewGroup)getChildAt(1);
		View hand_drawing = getChildAt(2);
		View finger_text = getChildAt(3);
		View edit_text = getChildAt(4);
		
		// Every layer gets identical full-display bounds, so reordering changes only stacking, not
		// placement.
		bg_image.layout(0, 0, Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT);
		photo_image.layout(0, 0, Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT);
		hand_drawing.layout(0, 0, Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT);
		finger_text.layout(0,0,Paper.DISPLAY_WIDTH,Paper.DISPLAY_HEIGHT);
		edit_text.layout(0, 0, Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT);
		
		
		
	}
	
	/**
	 * Clears drawn strokes and the child views of the image and keyboard text layers; the
	 * background and finger text layers keep their content.
	 */
	public void onResetChildren()
	{
		m_HandDrawingView.ClearMyCanvas();
		m_KeyboardText.removeAllViews();
		m_Image.removeAllViews();
		
		invalidate();
	}
	
	// 각 메뉴중 하나 실행시에만 작업
	// 메뉴 타입에 의해서 removeView한후 재정렬
	public void onChangeLayer()
	{
		// removeView then addView appends the view as the last child, which draws on top; for IDs
		// 2, 3 and 5 the keyboard text ends above the image layer. Any other ID changes nothing.
		switch(SettingStorage.getSelectedMenuID())
		{
			case 0:	// Hand Writing
			case 1: // Background
			case 4: // Configuration
				removeView(m_HandDrawingView);
				addView(m_HandDrawingView);
				break;
				
			case 2: // Image Stamp
			case 3: // Image Keyboard
			case 5: // Camera
				removeView(m_Image);
				addView(m_Image);
				
				removeView(m_KeyboardText);
				addView(m_KeyboardText);
				break;
				
			case 6: // Fingure Writing
			case 7: // Hand Drawing Support
				removeView(m_Image);
				addView(m_Image);
				break;
				
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false leaves the touch unconsumed, so it goes back to the parent.
		return false;
	}
	
	public static boolean getComponentChanged()
	{
		return m_bComponentChanged;
	}
	public static void SetComponentChanged(boolean bChanged)
	{
		m_bComponentChanged = bChanged;
	}
	
	public void onDestroyView()
	{
		m_BackgroundImageView.onDestroyView();
		m_HandDrawingView.onDestroyView();
		m_FingerText.onDestroyView();
		m_KeyboardText.onDestroyView();
		m_Image.onDestroyView();
		
		removeAllViews();
	}
	
}
