/*
 * Runs the canvas memo editor. onCreate reads the category, the saved image path and the return
 * targets from the intent extras, then builds a Paper with its Component. It then joins every
 * panel button to the static SettingStorage values and Component members that the layers read. A
 * menu icon tap goes through onMenuIconClicked, which stores the tool id, calls
 * Component.onChangeLayer and opens that tool's panel after closing the others. Edits set
 * Component's changed flag, so the back key asks to save only when something changed. Saving and
 * leaving both start the next activity, then call finishLater, whose finish releases drawables and
 * the Component's views.
 */
package com.jalrorel.canvasmemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.jalrorel.canvasmemo.component.Component;
import com.jalrorel.canvasmemo.dialog.CheckDialog;
import com.jalrorel.canvasmemo.dialog.FinishOfInputFileNameDialog;
import com.jalrorel.canvasmemo.dialog.ImformationDialog;
import com.jalrorel.canvasmemo.dialog.InputFileNameDialog;
import com.jalrorel.canvasmemo.menu.SettingStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * The canvas memo editor, the sister of TextMemoActivity: a Paper of layers under a title bar and
 * a menu drawer whose icons open the tool panels.
 */
public class MultiMemoActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	private Paper m_Paper;
	private Component m_Component;
	Context context;

	/**
	 * These views are static, so they refer to the views of the instance created most recently;
	 * each onCreate sets them again.
	 */
	public static TextView m_CategoryTextView = null;
	/**
	 * This is the arrow image beside the category title; a tap on the title swaps it to the
	 * pressed look.
	 */
	public static ImageView click_e;
	private TextView m_TimeTextView = null;
	// category the memo is saved in
	public static int m_scPath;
	// category to go back to when leaving unsaved
	public static int nosave_exmcPath;
	// 1: the CheckDialog asks to reset the page
	public static int m_DialogType = 0;

	// path of the memo image being edited, "" for a new memo
	private String m_BGPath;
	/**
	 * Holds the category index from the "SC" extra, 4 by default. Values 0 to 3 index
	 * GlobalStorage.FOLDER_NAME and any other value shows category5. It changes when
	 * SelectFolderActivity returns a new one.
	 */
	private int m_CSM;
	/**
	 * Holds the "CSM" extra. In leave(), 0 returns to ThumbnailActivity and any other value
	 * returns to MemoSelectActivity.
	 */
	private int m_category_select;
	/**
	 * Holds the category name shown in the title, which is also handed to both name dialogs as the
	 * memo's folder title.
	 */
	private String mMemoTitle = null;

	/**
	 * This is the drawer that holds the menu icons; it opens when the view is built, and the menu
	 * key toggles it.
	 */
	private SlidingDrawer m_SlidingDrawer;
	private SlidingDrawer m_HandDrawingSliding;
	private SlidingDrawer m_EraserSliding;
	private SlidingDrawer m_BackgroundSliding;
	private SlidingDrawer m_StampSliding;
	private SlidingDrawer m_TextSizeSliding;
	private SlidingDrawer m_HandWritingSliding;
	/**
	 * The keypad is a plain view, not a drawer, so it is shown and hidden through its visibility
	 * and never animated.
	 */
	private View m_KeypadLayout;
	private EditText m_KeypadInput;

	// Variable associated with textsize, as in TextMemoActivity
	private ImageButton m_MinusButton = null;
	private ImageButton m_PlusButton = null;
	private ImageButton m_Mark = null;
	/**
	 * These are the bounds of the text size mark's left margin, in pixels.
	 */
	private static int LEFT_MARK_POS = 70;
	private static int RIGHT_MARK_POS = 250;
	/**
	 * Holds the x of the finger inside the mark at ACTION_DOWN; later x values are measured
	 * against it, so the mark follows the finger's travel rather than jumping to it.
	 */
	private int mark_clicked_pos = 0;
	/**
	 * Holds the mark's layout params, changed in place and applied again. Its leftMargin is the
	 * slider position, and so it is also the text size.
	 */
	private RelativeLayout.LayoutParams lp;

	/**
	 * These ids are stored through SettingStorage.setSelectedMenuID. HandDrawingView compares the
	 * stored id with 0 and 4 directly, so MENU_ID_PEN and MENU_ID_ERASER must keep these values.
	 */
	public static final int MENU_ID_PEN = 0;
	public static final int MENU_ID_BACKGROUND = 1;
	public static final int MENU_ID_STAMP = 2;
	public static final int MENU_ID_KEYBOARD = 3;
	public static final int MENU_ID_ERASER = 4;
	public static final int MENU_ID_PHOTO = 5;
	public static final int MENU_ID_HANDWRITING = 6;
	public static final int MENU_ID_TEXTSIZE = 7;
	// reset and save open no panel
	public static final int MENU_ID_RESET = -1;
	public static final int MENU_ID_SAVE = -2;

	/**
	 * These are request codes for startActivityForResult, told apart in onActivityResult.
	 */
	private final int PICK_CHANGED_FOLDER_NAME = 1;
	private final int PICK_PHOTO = 2;

	// The menu icons and the menu id each one selects, in the same order.
	ArrayList<View> aIconList = new ArrayList<View>();
	int[] nIconResourceId = new int[] { R.id.icon1, R.id.icon2, R.id.icon3,
			R.id.icon4, R.id.icon5, R.id.icon6, R.id.icon8, R.id.icon9,
			R.id.icon10, R.id.icon13 };
	/**
	 * Each entry matches the icon at the same position, whatever its value. For example, the
	 * second icon (icon2) selects MENU_ID_ERASER, and the seventh (icon8) selects MENU_ID_PHOTO.
	 */
	int[] nIconMenuId = new int[] { MENU_ID_PEN, MENU_ID_ERASER,
			MENU_ID_BACKGROUND, MENU_ID_STAMP, MENU_ID_KEYBOARD,
			MENU_ID_HANDWRITING, MENU_ID_PHOTO, MENU_ID_TEXTSIZE,
			MENU_ID_RESET, MENU_ID_SAVE };

	/**
	 * A button's index is stored as the pen type, and the stored type is later used as an index
	 * back into this array, so it must stay within 0 to 2.
	 */
	int[] nPenTypeResourceId = new int[] { R.id.pentype_pencil_btn,
			R.id.pentype_ballpen_btn, R.id.pentype_highlighter_btn };
	/**
	 * This array runs parallel to nPenColor: button i sets colour nPenColor[i], so both need 16
	 * entries.
	 */
	int[] nColorResourceId = new int[] { R.id.color_btn1, R.id.color_btn2,
			R.id.color_btn3, R.id.color_btn4, R.id.color_btn5, R.id.color_btn6,
			R.id.color_btn7, R.id.color_btn8, R.id.color_btn9, R.id.color_btn10,
			R.id.color_btn11, R.id.color_btn12, R.id.color_btn13,
			R.id.color_btn14, R.id.color_btn15, R.id.color_btn16 };
	// the colours of color_btn1 to 16
	int[] nPenColor = new int[] { 0xff000000, 0xff808080, 0xffffffff,
			0xffe53935, 0xffff9800, 0xffffeb3b, 0xff8bc34a, 0xff2e7d32,
			0xff00bcd4, 0xff2196f3, 0xff1a237e, 0xff9c27b0, 0xffe91e63,
			0xff795548, 0xffffccbc, 0xff00897b };
	/**
	 * Each width matches a child of penthickness_layout by position, so that layout may have at
	 * most five children.
	 */
	int[] nPenWidth = new int[] { 2, 4, 6, 9, 12 };
	/**
	 * Each button matches nEraserWidth by index; for example, thickness5_btn, the third button,
	 * sets width 25.
	 */
	int[] nEraserResourceId = new int[] { R.id.thickness1_btn,
			R.id.thickness3_btn, R.id.thickness5_btn, R.id.thickness7_btn,
			R.id.thickness9_btn };
	int[] nEraserWidth = new int[] { 5, 15, 25, 35, 45 };
	/**
	 * Each button matches nBackgroundDrawableId by index.
	 */
	int[] nBackgroundResourceId = new int[] { R.id.background1_btn,
			R.id.background2_btn, R.id.background3_btn, R.id.background4_btn,
			R.id.background5_btn, R.id.background6_btn };
	int[] nBackgroundDrawableId = new int[] { R.drawable.cm_memo_pad_some_001,
			R.drawable.cm_memo_pad_some_002, R.drawable.cm_memo_pad_some_003,
			R.drawable.cm_memo_pad_some_004, R.drawable.cm_memo_pad_some_005,
			R.drawable.cm_memo_pad_some_006 };
	/**
	 * Each button matches nStampDrawableId by index, so both need 14 entries.
	 */
	int[] nStampResourceId = new int[] { R.id.stamp1_btn, R.id.stamp2_btn,
			R.id.stamp3_btn, R.id.stamp4_btn, R.id.stamp5_btn, R.id.stamp6_btn,
			R.id.stamp7_btn, R.id.stamp8_btn, R.id.stamp9_btn, R.id.stamp10_btn,
			R.id.stamp11_btn, R.id.stamp12_btn, R.id.stamp13_btn,
			R.id.stamp14_btn };
	int[] nStampDrawableId = new int[] { R.drawable.mm_stamp_01,
			R.drawable.mm_stamp_02, R.drawable.mm_stamp_03,
			R.drawable.mm_stamp_04, R.drawable.mm_stamp_05,
			R.drawable.mm_stamp_06, R.drawable.mm_stamp_07,
			R.drawable.mm_stamp_08, R.drawable.mm_stamp_09,
			R.drawable.mm_stamp_10, R.drawable.mm_stamp_11,
			R.drawable.mm_stamp_12, R.drawable.mm_stamp_13,
			R.drawable.mm_stamp_14 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.basemenu);
		context = this;

		click_e = (ImageView) findViewById(R.id.click_event);
		click_e.setBackgroundResource(R.drawable.title_bg_arrow);

		m_CategoryTextView = (TextView) findViewById(R.id.multi_category_show_view);
		m_CategoryTextView.setSelected(true);
		m_CategoryTextView.setOnClickListener(this);
		m_TimeTextView = (TextView) findViewById(R.id.multi_time_show_view);

		// This extra may be absent, which gives null; isAlreadySavedMemo treats null and an empty
		// path alike.
		m_BGPath = getIntent().getStringExtra("BG");
		// If "SC" is missing, the default 4 falls into the category5 branch of ShowCategory.
		m_CSM = getIntent().getIntExtra("SC", 4);
		nosave_exmcPath = getIntent().getIntExtra("NSCN", 0);
		m_category_select = getIntent().getIntExtra("CSM", 0);

		SetMultiMemoView();
		setMenuPanels();

		ShowCategory();
		ShowTime();
		// a memo just opened has nothing to save yet
		Component.SetComponentChanged(false);
	}

	public void SetMultiMemoView() {
		// The paper is as tall as the display height plus the title height, both taken from
		// GlobalStorage.
		int width = GlobalStorage.DISPLAY_WIDTH;
		int height = GlobalStorage.DISPLAY_HEIGHT
				+ GlobalStorage.DISPLAY_TITLE_HEIGHT;
		m_Paper = new Paper(this, width, height);
		m_Component = m_Paper.getComponent();

		if (isAlreadySavedMemo()) {
			// decodeFile gives null when the file is missing or cannot be decoded; the memo then
			// opens on the default background.
			Bitmap bitmap = BitmapFactory.decodeFile(m_BGPath);
			if (bitmap != null) {
				Component.m_BackgroundImageView.setBackgroundImage(bitmap);
			}
		}

		// Index 0 places the paper behind the layout's other children.
		((RelativeLayout) findViewById(R.id.paper)).addView(m_Paper, 0);

		// Icons are added to aIconList in nIconResourceId order, because the click listener finds
		// its own position with indexOf and maps it through nIconMenuId.
		for (int i = 0; i < nIconResourceId.length; i++) {
			ImageView tImageView = (ImageView) findViewById(nIconResourceId[i]);
			aIconList.add(tImageView);
			tImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMenuIconClicked(nIconMenuId[aIconList.indexOf(v)]);
				}
			});
		}

		m_SlidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		m_SlidingDrawer.animateOpen();
	}

	private boolean isAlreadySavedMemo() {
		// Both null and "" count as a new memo.
		return m_BGPath != null && m_BGPath.length() > 0;
	}

	private void ShowCategory() {
		// For example, the default SC of 4 is outside 0 to 3 and shows category5.
		if (m_CSM < 4 && m_CSM >= 0) {
			mMemoTitle = GlobalStorage.FOLDER_NAME[m_CSM];
		} else {
			mMemoTitle = getString(R.string.category5);
		}
		m_CategoryTextView.setText(mMemoTitle);
		// m_scPath follows m_CSM each time the category is shown; saveOkExit later sends it as
		// "NSCN".
		m_scPath = m_CSM;
	}

	private void ShowTime() {
		// An edited memo shows its file's modification time, a new one the current time.
		int mYear, mMonth, mDay, mHour, mMinute;
		if (isAlreadySavedMemo()) {
			Time time = new Time();
			// File.lastModified gives 0 for a missing file, so the epoch time would be shown.
			time.set(new File(m_BGPath).lastModified());
			mYear = time.year;
			// Time.month, like Calendar.MONTH below, counts from 0, hence the +1.
			mMonth = time.month + 1;
			mDay = time.monthDay;
			mHour = time.hour;
			mMinute = time.minute;
		} else {
			GregorianCalendar gc = new GregorianCalendar();
			mYear = gc.get(GregorianCalendar.YEAR);
			mMonth = gc.get(GregorianCalendar.MONTH) + 1;
			mDay = gc.get(GregorianCalendar.DAY_OF_MONTH);
			mHour = gc.get(GregorianCalendar.HOUR_OF_DAY);
			mMinute = gc.get(GregorianCalendar.MINUTE);
		}
		// Only the hour and minute are padded; for example, 9 hours and 5 minutes show as "09:05",
		// while the month and day keep one digit.
		m_TimeTextView.setText(mYear + "." + mMonth + "." + mDay + " "
				+ addZero(mHour) + ":" + addZero(mMinute));
	}

	private String addZero(int i) {
		// Numbers from 0 to 9 get a leading zero: 7 gives "07" and 12 gives "12".
		return i >= 10 ? String.valueOf(i) : "0" + i;
	}

	/**
	 * Joins each panel's buttons to the settings and the layers.
	 */
	private void setMenuPanels() {
		m_HandDrawingSliding = (SlidingDrawer) findViewById(R.id.sliding_handdrawing);
		m_EraserSliding = (SlidingDrawer) findViewById(R.id.sliding_eraser);
		m_BackgroundSliding = (SlidingDrawer) findViewById(R.id.sliding_background);
		m_StampSliding = (SlidingDrawer) findViewById(R.id.sliding_stamp);
		m_TextSizeSliding = (SlidingDrawer) findViewById(R.id.sliding_textsize);
		m_HandWritingSliding = (SlidingDrawer) findViewById(R.id.sliding_handwriting);
		m_KeypadLayout = findViewById(R.id.keypad_layout);
		m_KeypadInput = (EditText) findViewById(R.id.keypad_input);

		Component.m_FingerText.onRegisterSlidingDrawer(m_HandWritingSliding);
		Component.m_FingerText.m_HandDrawingSettingSlidingDrawer = m_HandDrawingSliding;
		Component.m_FingerText.m_HandDrawingEraserSlidingDrawer = m_EraserSliding;
		Component.m_FingerText.m_BackgroundSlidingDrawer = m_BackgroundSliding;
		Component.m_FingerText.m_TextSizeSlidingDrawer = m_TextSizeSliding;
		Component.m_FingerText.m_SlidingStamp = m_StampSliding;

		for (int i = 0; i < nPenTypeResourceId.length; i++) {
			// The index is copied into a final local, so each listener stores its own pen type and
			// not the loop's last value.
			final int type = i;
			findViewById(nPenTypeResourceId[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingStorage.setPenType(type);
					selectOne(nPenTypeResourceId, v);
				}
			});
		}
		// The stored pen type picks which button starts out selected.
		findViewById(nPenTypeResourceId[SettingStorage.getPenType()]).setSelected(true);

		for (int i = 0; i < nColorResourceId.length; i++) {
			final int color = nPenColor[i];
			findViewById(nColorResourceId[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingStorage.setPenColor(color);
					selectOne(nColorResourceId, v);
				}
			});
		}
		findViewById(nColorResourceId[0]).setSelected(true);

		// The thickness buttons are the layout's children, so child i and nPenWidth[i] are matched
		// by position alone.
		final ViewGroup thickness = (ViewGroup) findViewById(R.id.penthickness_layout);
		for (int i = 0; i < thickness.getChildCount(); i++) {
			final int width = nPenWidth[i];
			thickness.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingStorage.setPenWidth(width);
					// Every sibling is deselected except the tapped one, in the same way selectOne
					// works for the id arrays.
					for (int j = 0; j < thickness.getChildCount(); j++) {
						thickness.getChildAt(j).setSelected(thickness.getChildAt(j) == v);
					}
				}
			});
		}
		// Child 1 matches nPenWidth[1], which is 4.
		thickness.getChildAt(1).setSelected(true);

		for (int i = 0; i < nEraserResourceId.length; i++) {
			final int width = nEraserWidth[i];
			findViewById(nEraserResourceId[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingStorage.setEraserWidth(width);
					selectOne(nEraserResourceId, v);
				}
			});
		}
		// Index 2 matches nEraserWidth[2], which is 25.
		findViewById(nEraserResourceId[2]).setSelected(true);

		for (int i = 0; i < nBackgroundResourceId.length; i++) {
			final int drawable = nBackgroundDrawableId[i];
			findViewById(nBackgroundResourceId[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Choosing a background counts as an unsaved change and closes the drawer at
					// once.
					Component.m_BackgroundImageView.setBackgroundImage(drawable);
					Component.SetComponentChanged(true);
					m_BackgroundSliding.animateClose();
				}
			});
		}

		for (int i = 0; i < nStampResourceId.length; i++) {
			final int drawable = nStampDrawableId[i];
			findViewById(nStampResourceId[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stamps are added by drawable id with a null bitmap; picked photos in
					// onActivityResult go the other way, with 0 and a bitmap.
					Component.m_Image.addPhotoView(1, drawable, null);
					Component.SetComponentChanged(true);
					m_StampSliding.animateClose();
				}
			});
		}

		// The keypad's OK and cancel buttons share onClick with the text size buttons and the
		// category title.
		findViewById(R.id.keypad_ok).setOnClickListener(this);
		findViewById(R.id.keypad_cancel).setOnClickListener(this);

		m_MinusButton = (ImageButton) findViewById(R.id.textsize_minus_button);
		m_PlusButton = (ImageButton) findViewById(R.id.textsize_plus_button);
		m_Mark = (ImageButton) findViewById(R.id.textsize_mark_button);
		m_MinusButton.setOnClickListener(this);
		m_PlusButton.setOnClickListener(this);
		m_Mark.setOnTouchListener(this);
		// The mark starts at margin 150, text size 25.
		lp = (RelativeLayout.LayoutParams) m_Mark.getLayoutParams();
		lp.setMargins(150, 0, 0, 0);
		m_Mark.setLayoutParams(lp);
		SettingStorage.setTextSize(10 + lp.leftMargin / 10);
	}

	/**
	 * Marks as selected only the view that equals the tapped one; the views are looked up again by
	 * id on each call.
	 */
	private void selectOne(int[] ids, View selected) {
		for (int i = 0; i < ids.length; i++) {
			findViewById(ids[i]).setSelected(findViewById(ids[i]) == selected);
		}
	}

	/**
	 * Closes every panel but the one given (null closes all); the handwriting drawer is closed
	 * through FingerText, which keeps what was written.
	 */
	private void closePanels(View keep) {
		// The handwriting drawer and the keypad are left out of this array because they close in
		// their own ways, handled below.
		SlidingDrawer[] drawers = new SlidingDrawer[] { m_HandDrawingSliding,
				m_EraserSliding, m_BackgroundSliding, m_StampSliding,
				m_TextSizeSliding };
		for (int i = 0; i < drawers.length; i++) {
			// Only open drawers get animateClose. The kept drawer is not touched, so the caller's
			// toggle decides whether it opens or closes.
			if (drawers[i] != keep && drawers[i].isOpened()) {
				drawers[i].animateClose();
			}
		}
		if (keep != m_HandWritingSliding && m_HandWritingSliding.isOpened()) {
			Component.m_FingerText.onSlidingMenuSelected(m_HandWritingSliding);
		}
		// Hiding the keypad also dismisses the soft keyboard that its input may have raised.
		if (keep != m_KeypadLayout && m_KeypadLayout.getVisibility() == View.VISIBLE) {
			m_KeypadLayout.setVisibility(View.GONE);
			hideSoftKeyboard();
		}
	}

	/**
	 * Tool ids (0 and above) update the icon highlight and the stored menu id. Reset and save are
	 * negative, so they leave the current tool as it was.
	 */
	void onMenuIconClicked(int menuId) {
		if (menuId >= 0) {
			for (int i = 0; i < aIconList.size(); i++) {
				aIconList.get(i).setSelected(nIconMenuId[i] == menuId);
			}
			SettingStorage.setSelectedMenuID(menuId);
			// HandDrawingView and DragLayer read the stored id on every touch, so the id is set
			// before the layer change runs.
			m_Component.onChangeLayer();
		}

		switch (menuId) {
		case MENU_ID_PEN:
			closePanels(m_HandDrawingSliding);
			// Because closePanels leaves the kept drawer alone, a second tap on the same icon
			// closes its panel.
			m_HandDrawingSliding.animateToggle();
			break;
		case MENU_ID_ERASER:
			closePanels(m_EraserSliding);
			m_EraserSliding.animateToggle();
			break;
		case MENU_ID_BACKGROUND:
			closePanels(m_BackgroundSliding);
			m_BackgroundSliding.animateToggle();
			break;
		case MENU_ID_STAMP:
			closePanels(m_StampSliding);
			m_StampSliding.animateToggle();
			break;
		case MENU_ID_KEYBOARD:
			closePanels(m_KeypadLayout);
			// The keypad is always shown here, never toggled, and the focus moves into its input.
			m_KeypadLayout.setVisibility(View.VISIBLE);
			m_KeypadInput.requestFocus();
			break;
		case MENU_ID_HANDWRITING:
			closePanels(m_HandWritingSliding);
			Component.m_FingerText.onSlidingMenuSelected(m_HandWritingSliding);
			break;
		case MENU_ID_PHOTO:
			closePanels(null);
			// This asks any picker app for an image; the chosen one arrives in onActivityResult
			// under PICK_PHOTO.
			Intent photo = new Intent(Intent.ACTION_GET_CONTENT);
			photo.setType("image/*");
			startActivityForResult(photo, PICK_PHOTO);
			break;
		case MENU_ID_TEXTSIZE:
			closePanels(m_TextSizeSliding);
			m_TextSizeSliding.animateToggle();
			break;
		case MENU_ID_RESET:
			closePanels(null);
			m_DialogType = 1;
			new CheckDialog(this, m_Component, getString(R.string.reset_confirm)).show();
			break;
		case MENU_ID_SAVE:
			closePanels(null);
			// A first save in free mode with ten or more memos shows the info dialog instead of
			// asking for a name, as in TextMemoActivity.
			if (!isAlreadySavedMemo() && ThumbnailActivity.freeMode
					&& ThumbnailActivity.mmNum >= 10) {
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setTitle(R.string.info);
				dlg.setMessage(getString(R.string.xxxxx));
				dlg.setButton(getString(R.string.info),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(MultiMemoActivity.this,
										infoActivity.class));
								// Leaves for infoActivity without saving the memo; this activity
								// finishes 600 ms later.
								finishLater();
							}
						});
				dlg.show();
			} else {
				new InputFileNameDialog(this, m_Component, mMemoTitle).show();
			}
			break;
		}
	}

	/**
	 * Handles the text size buttons, the keypad buttons and the category title.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// Each step moves the mark 10 px, one text size unit, within 70..250 (size 17 to 35).
		case R.id.textsize_minus_button:
			// For example, at margin 70 a minus tap does nothing, since 60 is below LEFT_MARK_POS.
			if ((lp.leftMargin - 10) >= LEFT_MARK_POS) {
				lp.leftMargin = lp.leftMargin - 10;
				m_Mark.setLayoutParams(lp);
				SettingStorage.setTextSize(10 + lp.leftMargin / 10);
			}
			break;
		case R.id.textsize_plus_button:
			if ((lp.leftMargin + 10) <= RIGHT_MARK_POS) {
				lp.leftMargin = lp.leftMargin + 10;
				m_Mark.setLayoutParams(lp);
				SettingStorage.setTextSize(10 + lp.leftMargin / 10);
			}
			break;
		case R.id.keypad_ok:
			String text = m_KeypadInput.getText().toString();
			// Empty input shows a prompt and keeps the keypad open.
			if (text.length() == 0) {
				new ImformationDialog(this, getString(R.string.request_input)).show();
			} else {
				Component.m_KeyboardText.addKeyboardText(text);
				Component.SetComponentChanged(true);
				// The input is cleared so the next time the keypad opens it starts empty.
				m_KeypadInput.setText("");
				m_KeypadLayout.setVisibility(View.GONE);
				hideSoftKeyboard();
			}
			break;
		case R.id.keypad_cancel:
			m_KeypadLayout.setVisibility(View.GONE);
			hideSoftKeyboard();
			break;
		case R.id.multi_category_show_view:
			click_e.setBackgroundResource(R.drawable.title_bg_arrow_press);
			m_CategoryTextView.setTextColor(0xff00aeff);
			// SelectFolderActivity gets the current category and returns its choice as "SC" to
			// onActivityResult.
			Intent i = new Intent(context, SelectFolderActivity.class);
			i.putExtra("SC", m_CSM);
			startActivityForResult(i, PICK_CHANGED_FOLDER_NAME);
			break;
		}
	}

	/**
	 * Dragging the text size mark, as in TextMemoActivity: the size is 10 + leftMargin / 10.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		// Touches on any other view are declined, so they go on to the usual handling.
		if (view != m_Mark)
			return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mark_clicked_pos = (int) event.getX();
		} else if ((lp.leftMargin + event.getX()) >= LEFT_MARK_POS
				&& (lp.leftMargin + event.getX()) <= RIGHT_MARK_POS) {
			// For example, at margin 150, with the finger down at x 20 and moved to x 30, the
			// check sees 180, which is in range, so the margin becomes 160 and the size 26.
			lp.leftMargin = lp.leftMargin + (int) event.getX() - mark_clicked_pos;
			SettingStorage.setTextSize(10 + lp.leftMargin / 10);
			m_Mark.setLayoutParams(lp);
		}
		// Every event on the mark is consumed, including moves outside the range, so the gesture
		// stays with the mark.
		return true;
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_KeypadInput.getWindowToken(), 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or missing data changes nothing.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		switch (requestCode) {
		case PICK_CHANGED_FOLDER_NAME:
			// If the extra is missing, the default 4 shows category5.
			m_CSM = data.getIntExtra("SC", 4);
			// Moving the memo to another category counts as an unsaved change, so the back key
			// asks to save.
			Component.SetComponentChanged(true);
			ShowCategory();
			break;
		case PICK_PHOTO:
			try {
				// If opening or closing the stream fails, the photo is not added and nothing is
				// shown; a stream that is not an image decodes to null and is skipped.
				InputStream in = getContentResolver().openInputStream(data.getData());
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					Component.m_Image.addPhotoView(0, 0, bitmap);
					Component.SetComponentChanged(true);
				}
			} catch (IOException e) {
			}
			break;
		}
	}

	/**
	 * Called by both name dialogs once the memo is saved: shows the list of the saved category.
	 */
	public void saveOkExit() {
		// Within this class, m_scPath always equals m_CSM, since ShowCategory sets it on every
		// category change, so "SC" and "NSCN" carry the same category.
		Intent i = new Intent(MultiMemoActivity.this, MemoSelectActivity.class);
		i.putExtra("SC", m_CSM);
		i.putExtra("NSCN", m_scPath);
		// The memo list always opens with CSM 1.
		i.putExtra("CSM", 1);
		startActivity(i);
		finishLater();
	}

	/**
	 * Leaves unsaved: CSM 0 goes back to the launcher, any other value to the memo list.
	 */
	private void leave() {
		Intent i;
		// When leaving for the memo list without saving, the category is the "NSCN" value given to
		// this activity.
		if (m_category_select == 0) {
			i = new Intent(this, ThumbnailActivity.class);
		} else {
			i = new Intent(this, MemoSelectActivity.class);
			i.putExtra("SC", nosave_exmcPath);
		}
		startActivity(i);
		finishLater();
	}

	private void finishLater() {
		// Close this activity
		CountDownTimer cdt = new CountDownTimer(600, 200) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				finish();
			}
		};
		cdt.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With unsaved changes, OK opens FinishOfInputFileNameDialog to save and cancel leaves
		// without saving; with none, it leaves at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Component.getComponentChanged()) {
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage(getString(R.string.save_finish_confirm));
				dlg.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new FinishOfInputFileNameDialog(MultiMemoActivity.this,
								m_Component, mMemoTitle).show();
					}
				});
				dlg.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						leave();
					}
				});
				dlg.show();
			} else {
				leave();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key toggles the drawer of tool icons.
			m_SlidingDrawer.animateToggle();
		} else {
			super.onKeyDown(keyCode, event);
		}
		// Every key counts as handled, whatever branch ran.
		return true;
	}

	@Override
	public void finish() {
		m_SlidingDrawer.setBackgroundDrawable(null);
		m_SlidingDrawer.getContent().setBackgroundDrawable(null);
		m_MinusButton.setBackgroundDrawable(null);
		m_PlusButton.setBackgroundDrawable(null);
		m_Mark.setBackgroundDrawable(null);
		findViewById(R.id.paper_title).setBackgroundDrawable(null);
		m_TimeTextView.setText(null);
		m_CategoryTextView.setText(null);
		click_e.setBackgroundDrawable(null);
		for (int i = 0; i < aIconList.size(); i++) {
			((ImageView) aIconList.get(i)).setImageDrawable(null);
		}
		m_Component.onDestroyView();
		System.gc();
		super.finish();
	}
}
