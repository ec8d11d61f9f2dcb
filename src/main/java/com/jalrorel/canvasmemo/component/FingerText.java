/*
 * Hosts the finger-writing layer: a ViewGroup holding one FingerTextView plus the handling of the
 * handwriting sliding drawer and its four helper buttons. onRegisterSlidingDrawer must run before
 * onSlidingMenuSelected, which uses the stored drawer without a null check. Opening the drawer
 * brings this layer to the front of its Component parent; closing it passes the written buffer, if
 * any, to the image layer's addPhotoView and clears the panel. While the drawer is open, touches
 * close the other registered drawers and are consumed.
 */
package com.jalrorel.canvasmemo.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import com.jalrorel.canvasmemo.Paper;
import com.jalrorel.canvasmemo.R;

// 손필기 동작을 위한 구조체
public class FingerText extends ViewGroup 
{
	/**
	 * Static, so every FingerText shares one view, and a new instance replaces it for all.
	 */
	private static FingerTextView m_FingerTextView;
	// Sliding Drawer
	public SlidingDrawer m_HandWritingSlidingDrawer = null;
	/**
	 * Assigned from outside this class; only onTouchEvent reads them, and null entries are
	 * skipped.
	 */
	public SlidingDrawer m_HandDrawingSettingSlidingDrawer = null;
	public SlidingDrawer m_HandDrawingEraserSlidingDrawer = null;
	public SlidingDrawer m_BackgroundSlidingDrawer = null;
	public SlidingDrawer m_TextSizeSlidingDrawer = null;
	public SlidingDrawer m_SlidingStamp = null;
	
	// 필기 도우미 버튼
	private ImageView	 m_ClearButton = null;
	private ImageView	 m_EnterButton = null;
	private ImageView	 m_ModeButton = null;
	private ImageView	 m_InputButton = null;
	
	private RelativeLayout m_HandWritingLayout;
	
	public FingerText(Context context) 
	{
		super(context);
		m_FingerTextView = new FingerTextView(context);
		
		addView(m_FingerTextView);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		m_FingerTextView.layout(2, 0, Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT);
	}
	
    public FingerTextView onCreateView(Context context)
    {	  	
    	return m_FingerTextView;
    }
    
    public void onExtendMyHeight(int extendHeight)
    {
    	m_FingerTextView.layout(0, 0, Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT);
    }

	public void AddFingerText() 
	{
		// Requires the direct parent to be a Component, which holds when this layer was added by
		// the Component constructor.
		Component m_Parent = (Component) getParent();
		
		// 손필기 뷰를 최상위로 올리기
		m_Parent.bringChildToFront(this);
	}

	public void RemoveFingerText() 
	{
		Component m_Parent = (Component) getParent();
		
	}

	// 버튼 배경 해제
	public void onDestroyView()
	{
		if(m_ClearButton!=null)
		{
			m_ClearButton.setBackgroundDrawable(null);
		}
		
		if(m_EnterButton!=null)
		{
			m_EnterButton.setBackgroundDrawable(null);
		}
		
		if(m_ModeButton!=null)
		{
			m_ModeButton.setBackgroundDrawable(null);
		}
		
		if(m_InputButton!=null)
		{
			m_InputButton.setBackgroundDrawable(null);
		}
		
		m_FingerTextView.onDestroyView();
	}
	
	public void onRegisterSlidingDrawer(SlidingDrawer _slidingDrawer)
	{
		/*
		 * 각각 Sliding Drawer에 등록 한다. 독립된 Sliding Drawer 이지만 하나의 지문 동작에서 사용되는 것이므로
		 * 관리 엔티티 하나에서 관리를 시작 한다.
		 */
		m_HandWritingSlidingDrawer = _slidingDrawer;
		
		m_ClearButton   = (ImageView)m_HandWritingSlidingDrawer.findViewById(R.id.clear_btn);
		m_EnterButton   = (ImageView)m_HandWritingSlidingDrawer.findViewById(R.id.enter_btn);
		m_ModeButton    = (ImageView)m_HandWritingSlidingDrawer.findViewById(R.id.mode_btn);
		m_InputButton   = (ImageView)m_HandWritingSlidingDrawer.findViewById(R.id.input_btn);
		
		m_HandWritingLayout = (RelativeLayout)m_HandWritingSlidingDrawer.findViewById(R.id.context_handwriting_icon_bar);
		// Each call moves a button to the end of the layout's child list, so the input button ends
		// on top and the clear button lowest of the four.
		m_HandWritingLayout.bringChildToFront(m_ClearButton);
		m_HandWritingLayout.bringChildToFront(m_ModeButton);
		m_HandWritingLayout.bringChildToFront(m_EnterButton);
		m_HandWritingLayout.bringChildToFront(m_InputButton);
		
		RelativeLayout r = (RelativeLayout)m_HandWritingSlidingDrawer.findViewById(R.id.content_handwriting_buffer);
		// The panel is a static view, and a view may have only one parent, so registering a second
		// drawer without first detaching the panel fails here.
		r.addView(FingerTextView.m_FingerWritingPanel);
		
		// 필기 패널 내 버튼 이벤트 설정
		m_ClearButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 필기 패널 지우기
				FingerTextView.m_FingerWritingPanel.onClearView();
				m_FingerTextView.invalidate();
			}
			
		});
		
		m_ModeButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Space 추가
				m_FingerTextView.onEnterSpace();
			}
			
		});
		
		m_EnterButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				m_FingerTextView.onEnterNewLine();
			}
			
		});
		
		m_InputButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				FingerTextView.m_FingerWritingPanel.onUpdateView();
			}
			
		});
		
	}

	public void onSlidingMenuSelected(SlidingDrawer _slidingDrawer)
	{
		// The state is read before animateToggle runs, so this branch is the close action and the
		// else branch is the open action.
		if(m_HandWritingSlidingDrawer.isOpened())
		{
			// 컴포넌트의 값이 변경 되었음을 알림.
			Component.SetComponentChanged(true);
			// 필기도우미 저장, 그리기 모드 재변환, 사진 추가
			// 패널의 Arrow Icon을 지우는 작업
			m_FingerTextView.setArrowIconShow(false);
			
			// Buffer Bitmap을 받아오는 작업
			Bitmap bitmap = m_FingerTextView.getHandWritingBuffer();
			// 받아온 Bitmap을 삽입하는 작업
			if(bitmap != null)
			{
				// With a null buffer nothing is inserted, but the panel is still cleared below.
				Component.m_Image.addPhotoView(2,0,bitmap);
			}
			
			RemoveFingerText();
			
			FingerTextView.m_FingerWritingPanel.onClearView();
		}else
		{
			m_FingerTextView.setArrowIconShow(true);
			m_FingerTextView.setInitializeWideBuffer();
			AddFingerText();
		}
		
		
		// Runs in both branches, animating the drawer to the opposite state.
		m_HandWritingSlidingDrawer.animateToggle();
	}


	// TouchEvent관련하여, Sliding Drawer를 인식하여, 이를 처리하는 것이 필요함.
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// if sliding menu opened, close!
		boolean result = false;
		
		// With the drawer closed or unregistered, the method returns false, leaving the touch for
		// views below this layer or for the parent.
		if(m_HandWritingSlidingDrawer!=null)
		{
			if(m_HandWritingSlidingDrawer.isOpened())
			{
				// 손그림 설정 메뉴
				if(m_HandDrawingSettingSlidingDrawer!=null)
				{
					if(m_HandDrawingSettingSlidingDrawer.isOpened())
					{
						m_HandDrawingSettingSlidingDrawer.animateClose();
					}
				}
				
				// 손그림 지우개
				if(m_HandDrawingEraserSlidingDrawer!=null)
				{
					if(m_HandDrawingEraserSlidingDrawer.isOpened())
					{
						m_HandDrawingEraserSlidingDrawer.animateClose();
					}
				}
				
				// 배경
				if(m_BackgroundSlidingDrawer!=null)
				{
					if(m_BackgroundSlidingDrawer.isOpened())
					{
						m_BackgroundSlidingDrawer.animateClose();
					}
				}
				
				// 글씨크기
				if(m_TextSizeSlidingDrawer!=null)
				{
					if(m_TextSizeSlidingDrawer.isOpened())
					{
						m_TextSizeSlidingDrawer.animateClose();
					}
				}
				
				// 스탬프
				if(m_SlidingStamp!=null)
				{
					if(m_SlidingStamp.isOpened())
					{
						m_SlidingStamp.animateClose();
					}
				}
				// Consumed whether or not any other drawer was actually open.
				result = true;
			}
		}
		
		return result;
	}
    
    
    
}
