/*
 * Shows one text memo on a chosen paper background, for reading or editing. onCreate reads the
 * memo path, read-only flag and category numbers from the launching Intent, builds the views,
 * loads any existing text and starts a handler that caps the text at 15 lines. A slider mark and
 * plus/minus buttons share one set of layout params whose left margin sets both the mark's
 * position and the text size. Saving writes the text as UTF-8 under a category subfolder, renders
 * text over the background into a JPEG, and records the file in ThumbnailActivity.DB. Leaving
 * opens the next screen first and calls finish 600 ms later.
 */
package com.jalrorel.canvasmemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.format.Time;
import android.view.Gravity;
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
import android.widget.Toast;

import com.jalrorel.canvasmemo.component.Component;
import com.jalrorel.canvasmemo.dialog.InputTextFileNameDialog;
import com.jalrorel.canvasmemo.menu.SettingStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class TextMemoActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Set from the "Readonly" extra, which defaults to true when absent. In read-only mode the
	 * menu drawer is removed and the text cannot take focus.
	 */
	private boolean m_bReadOnly = false;
	/**
	 * Full path of an existing memo file; null or empty means a new memo (see isAlreadySavedMemo).
	 */
	private String m_TextPath = null;
	private Paper m_Paper;
	private Component m_Component;
	public int TOTAL_BACKGROUND_IMAGES = 0;

	private SlidingDrawer m_backgroundSliding;

	public static ImageView click_e;
	public EditText m_EditText = null;
 

	// Variable associated with textsize

	private ImageButton m_MinusButton = null;
	private ImageButton m_PlusButton = null;

	private ImageButton m_Mark = null;

	/**
	 * Bounds for the text-size mark's left margin. With size = 10 + margin / 10, margins 70 to 250
	 * give sizes 17 to 35.
	 */
	private static int LEFT_MARK_POS = 70;
	private static int RIGHT_MARK_POS = 250;
	/**
	 * Touch X inside the mark when pressed and during a drag; the difference between them moves
	 * the mark.
	 */
	private int currentMarkX = 0;
	private int mark_clicked_pos = 0;

	/**
	 * Layout params of the mark, shared by onTouch, onClick and SetTextMemoView; leftMargin is the
	 * single source of the text size.
	 */
	public RelativeLayout.LayoutParams lp;

	public static TextView m_CategoryTextView = null;
	/**
	 * Category index from the "SC" extra or the folder picker: 0 to 3 picks
	 * GlobalStorage.FOLDER_NAME, anything else the category5 string.
	 */
	private int m_CSM;
	public static int m_scPath;
	/**
	 * From the "CSM" extra; 0 sends the back key to ThumbnailActivity, any other value to
	 * MemoSelectActivity.
	 */
	private int m_category_select;
	// For save to text path even if category module change
	public static int nosave_exmcPath;
	/**
	 * Static and persisted under BackgroundKey, so the last chosen paper is reused by later memos
	 * and by the JPEG made in SaveToFile.
	 */
	public static int selectedBackgroundResourceID = R.drawable.cm_memo_pad_001;
	public TextView m_TimeTextView = null;

	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	/**
	 * Copied from MemoSelectActivity for an existing memo; ShowTime reads the file at mImageIndex
	 * for the displayed time.
	 */
	private static String[] memoPath = null;
	private int mImageIndex = -1;

	private String mMemoTitle = null;

	/**
	 * These IDs equal the positions of the icons in nIconResourceId, so the list index of a
	 * clicked icon is the menu ID.
	 */
	public static final int MENU_ID_BACKGROUND = 0;
	public static final int MENU_ID_SAVE = 1;
	public static final int MENU_ID_NOT_OPENED = 255;
	Context context;
	public static ViewGroup m_Base;
	public static boolean bSavedTextMemo = false;
	public static final String BackgroundKey = "TM_Background";

	public static int TOTAL_ICON_IMAGES = 0;
	private SlidingDrawer m_SlidingDrawer;
	private SlidingDrawer m_textsizeSliding;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The mark's params must be set before SetTextMemoView, which derives the starting text
		// size from lp.leftMargin; SetTextMemoView in turn must run before setBackgroundMenu and
		// ShowTime, which use views it looks up.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.textmemomenu);

		click_e = (ImageView) findViewById(R.id.click_event);
		click_e.setBackgroundResource(R.drawable.title_bg_arrow);

		m_CategoryTextView = (TextView) findViewById(R.id.category_show_view);
		m_CategoryTextView.setSelected(true);
		m_CategoryTextView.setOnClickListener(this);

		m_Mark = (ImageButton) findViewById(R.id.textsize_mark_button);
		m_Mark.setOnTouchListener(this);

		lp = (RelativeLayout.LayoutParams) m_Mark.getLayoutParams();
		// A starting margin of 150 gives text size 10 + 150 / 10 = 25.
		lp.setMargins(150, 0, 0, 0);
		m_Mark.setLayoutParams(lp);
		currentMarkX = lp.leftMargin;

		// Missing extras fall back to read-only, no path, category 4 (the category5 title) and
		// zero for the other two numbers.
		m_bReadOnly = getIntent().getBooleanExtra("Readonly", true);
		m_TextPath = getIntent().getStringExtra("TextPath");
		m_CSM = getIntent().getIntExtra("SC", 4);
		m_category_select = getIntent().getIntExtra("CSM", 0);
		nosave_exmcPath = getIntent().getIntExtra("NSCN", 0);

		if (m_CSM < 4 && m_CSM >= 0) {
			mMemoTitle = GlobalStorage.FOLDER_NAME[m_CSM];
		} else {
			mMemoTitle = getString(R.string.category5);
		}

		// ShowCategory later overwrites mMemoTitle from m_CSM, so the title copied here is
		// replaced before any save.
		if (isAlreadySavedMemo()) {
			memoPath = MemoSelectActivity.memoPath;
			mImageIndex = MemoSelectActivity.mIndex;
			mMemoTitle = MemoSelectActivity.mTitleIndex;
		}

		SetTextMemoView();

		setBackgroundMenu();

		ShowCategory();
		ShowTime();

		// Starts the line-limit loop, which re-posts itself until removed on save or in finish.
		mTextCheckHandler.sendEmptyMessage(CHECK_TEXT_LINES);
	}

	/**
	 * Drags the text-size mark sideways. ACTION_DOWN only records the touch X; each later event
	 * shifts the margin by how far the finger has moved from that point, but only while margin + X
	 * stays between LEFT_MARK_POS and RIGHT_MARK_POS. Touches on the mark are always consumed.
	 */
	public boolean onTouch(View view, MotionEvent event) {

		boolean bReturn = false;

		if (view == m_Mark) {
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				mark_clicked_pos = (int) event.getX();
			} else {
				if ((lp.leftMargin + event.getX()) >= LEFT_MARK_POS
						&& (lp.leftMargin + event.getX()) <= RIGHT_MARK_POS) {
					currentMarkX = (int) event.getX();
					// Example: margin 150, pressed at X 20, moved to X 40 gives margin 170 and
					// text size 10 + 170 / 10 = 27.
					lp.leftMargin = lp.leftMargin + currentMarkX
							- mark_clicked_pos;
					m_EditText.setTextSize(10 + lp.leftMargin / 10);
					m_Mark.setLayoutParams(lp);
					m_Mark.invalidate();
					m_EditText.invalidate();
				}
			}
			bReturn = true;
		}
		return bReturn;
	}

	private void ShowTime() {
		// A saved memo shows its file's modification time, a new one the current time, both on
		// the 24-hour clock. Both months are zero-based, hence + 1.
		if (isAlreadySavedMemo()) {
			File img = new File(memoPath[mImageIndex]);
			Time time = new Time();
			time.set(img.lastModified());

			mYear = time.year;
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
		// Month and day are not padded but hour and minute are, e.g. month 7, day 3, 9:05 shows
		// "<year>.7.3 09:05".
		m_TimeTextView.setText(mYear + "." + mMonth + "." + mDay + " "
				+ addZero(mHour) + ":" + addZero(mMinute) + "");
	}

	/**
	 * Sets both the shown category and mMemoTitle, which SaveToFile matches against FOLDER_NAME to
	 * choose the save folder.
	 */
	private void ShowCategory() {
		if (m_CSM < 4 && m_CSM >= 0) {
			mMemoTitle = GlobalStorage.FOLDER_NAME[m_CSM];
			m_CategoryTextView.setText(mMemoTitle);
		} else {
			mMemoTitle = getString(R.string.category5);
			m_CategoryTextView.setText(mMemoTitle);
		}
	}

	private boolean isAlreadySavedMemo() {
		if (m_TextPath != null && m_TextPath.length() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Pads to two digits for the clock: 5 gives "05", 12 gives "12".
	 */
	private String addZero(int i) {

		String time = "";
		if (i >= 10) {
			time = String.valueOf(i);
		} else {
			time = "0" + String.valueOf(i);
		}
		return time;
	}

	/**
	 * Builds the paper, menu icons, drawers, text-size buttons and editor, then loads the memo
	 * text and sets read-only or editable behaviour. Uses lp, so the mark's params must already be
	 * set.
	 */
	public void SetTextMemoView() {
		context = this;

		int width = GlobalStorage.DISPLAY_WIDTH;
		// The paper covers the display height plus the title bar height.
		int height = GlobalStorage.DISPLAY_HEIGHT
				+ GlobalStorage.DISPLAY_TITLE_HEIGHT;
		m_Paper = new Paper(this, width, height);

		m_Base = (RelativeLayout) findViewById(R.id.text_paper);

		m_Component = m_Paper.getComponent();

		TOTAL_ICON_IMAGES = nIconResourceId.length;

		for (int i = 0; i < TOTAL_ICON_IMAGES; i++) {
			ImageView tImageView = (ImageView) findViewById(nIconResourceId[i]);
			aIconList.add(tImageView);

			// The position in aIconList becomes the menu ID: first icon is background, second is
			// save.
			tImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = aIconList.indexOf(v);
                    onMenuIconClicked(index);
                }
            });
		}

		// get Background image
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// if doesn't exist, get default background image
		selectedBackgroundResourceID = settings.getInt(BackgroundKey,
				R.drawable.cm_memo_pad_001);

		// Check background is valid
		if (selectedBackgroundResourceID < R.drawable.cm_memo_pad_001
				|| selectedBackgroundResourceID > R.drawable.cm_memo_pad_006) {
			// set default memo pad
			selectedBackgroundResourceID = R.drawable.cm_memo_pad_001;
		}

		Component.m_BackgroundImageView.setBackgroundImage(selectedBackgroundResourceID);

		m_SlidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer_text);
		if (m_bReadOnly) {
			// Read-only memos lose the menu drawer entirely; the menu key then does nothing
			// because onKeyDown checks m_bReadOnly.
			m_Base.removeViewInLayout(m_SlidingDrawer);
		} else {
			m_SlidingDrawer.animateOpen();
		}

		m_backgroundSliding = (SlidingDrawer) findViewById(R.id.sliding_background_text);
		m_textsizeSliding = (SlidingDrawer) findViewById(R.id.sliding_textsize);

		m_MinusButton = (ImageButton) findViewById(R.id.textsize_minus_button);
		m_PlusButton = (ImageButton) findViewById(R.id.textsize_plus_button);

		m_MinusButton.setOnClickListener(this);
		m_PlusButton.setOnClickListener(this);

		m_EditText = (EditText) findViewById(R.id.text_page_edit);
		m_TimeTextView = (TextView) findViewById(R.id.time_show_view);

		// Starting size from the mark position, e.g. margin 150 gives 25.
		m_EditText.setTextSize(10 + lp.leftMargin / 10);
		m_EditText.setOnClickListener(this);

		if (isAlreadySavedMemo()) {
			try {
				// Reads the whole existing file as UTF-8 into the editor; an I/O failure leaves
				// the editor empty.
				FileInputStream fis = new FileInputStream(m_TextPath);
				Reader in = new InputStreamReader(fis, "UTF-8");
				char[] charbuf = new char[fis.available()];
				int stringlen = in.read(charbuf);
				m_EditText.setText(charbuf, 0, stringlen);
				in.close();
				fis.close();
			} catch (IOException e) {
			}
		}

		if (m_bReadOnly) {
			// Read-only text stays enabled, so it remains readable and clickable, but takes no
			// focus and shows no cursor.
			m_EditText.setEnabled(true);
			m_EditText.setFocusable(false);
			m_EditText.setFocusableInTouchMode(false);
			m_EditText.setCursorVisible(false);
		} else {
			m_EditText.setEnabled(true);
			m_EditText.setFocusable(true);
			m_EditText.setFocusableInTouchMode(true);
			m_EditText.setCursorVisible(true);
			m_EditText.requestFocus();

			// show the keypad shortly after opening a new memo
			if (!isAlreadySavedMemo()) {
				// Runs once after 300 ms and cancels its own Timer, showing the keyboard only for
				// a new editable memo.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						timer.cancel();
						InputMethodManager m = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						m.showSoftInput(m_EditText,
								InputMethodManager.SHOW_FORCED);
					}
				}, 300);
			}
		}

		m_EditText.setTextColor(Color.BLACK);
		// Index 0 puts the paper beneath the other children of m_Base.
		m_Base.addView(m_Paper, 0);

		TOTAL_ICON_IMAGES = nIconResourceId.length;
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Each step moves the margin by 10, changing text size by 1; a step that would leave 70 to
		// 250 is ignored.
		case R.id.textsize_minus_button:
			if ((lp.leftMargin - 10) >= LEFT_MARK_POS) {
				lp.leftMargin = lp.leftMargin - 10;
				m_Mark.setLayoutParams(lp);

				m_EditText.setTextSize(10 + lp.leftMargin / 10);
				m_EditText.invalidate();
			}
			break;
		case R.id.textsize_plus_button:
			if ((lp.leftMargin + 10) <= RIGHT_MARK_POS) {
				lp.leftMargin = lp.leftMargin + 10;
				m_Mark.setLayoutParams(lp);

				m_EditText.setTextSize(10 + lp.leftMargin / 10);
				m_EditText.invalidate();
			}
			break;
		// Marks the title as pressed and opens the folder picker with the current category; the
		// result arrives in onActivityResult.
		case R.id.category_show_view:
			click_e.setBackgroundResource(R.drawable.title_bg_arrow_press);

			m_CategoryTextView.setTextColor(0xff00aeff);
			Intent i = new Intent(context, SelectFolderActivity.class);
			i.putExtra("SC", m_CSM);
			startActivityForResult(i, PICK_CHANGED_FOLDER_NAME);
			break;
		// Tapping the text closes the background drawer if it is open.
		case R.id.text_page_edit:
			if (m_backgroundSliding.isOpened()) {
				m_backgroundSliding.animateClose();
			}
		}
	}

	// Image Icon List
	ArrayList<View> aIconList = new ArrayList<View>();
	int[] nIconResourceId = new int[] { R.id.icon2_text, R.id.icon3_text };

	/**
	 * Handles the two menu icons; index comes from the icon's position in aIconList.
	 */
	void onMenuIconClicked(int index) {

		SettingStorage.setSelectedMenuID(index);
		switch (index) {
		case MENU_ID_BACKGROUND: // Draw memo background menu
			// If text size slidingDrawer open, close it 
			if (m_textsizeSliding.isOpened()) {
				m_textsizeSliding.animateClose();
			}
			m_backgroundSliding.animateToggle();
			break;
		case MENU_ID_SAVE:
			// if this is not first time save, don't ask title dialog
			if (m_TextPath == null || !(m_TextPath.length() > 0)) {

				// In free mode with mmNum at 10 or more, no save dialog appears; the dialog's
				// button opens infoActivity and closes this screen.
				if (ThumbnailActivity.freeMode
						&& ((ThumbnailActivity.freeMode && ThumbnailActivity.mmNum >= 10))) {

					AlertDialog dlg = new AlertDialog.Builder(this).create();
					dlg.setTitle(R.string.info);

					dlg.setMessage(getString(R.string.xxxxx));
					dlg.setButton(getString(R.string.info),
							new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(
                                            TextMemoActivity.this,
                                            infoActivity.class);
                                    startActivity(i);
									// Close this activity
									CountDownTimer cdt = new CountDownTimer(600,
                                            200) {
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
							});
					dlg.show();

				} else {
					InputTextFileNameDialog dialog = new InputTextFileNameDialog(
							this, m_Component, mMemoTitle);
					dialog.show();
				}
			} else {

				SettingStorage.setSelectedMenuID(MENU_ID_SAVE);

				if (SaveToFile(""))
					saveToOkExit();
			}
			// The line-limit loop is stopped on either save path, whatever the outcome.
			mTextCheckHandler.removeMessages(CHECK_TEXT_LINES);
			break;
		}
	}

	/**
	 * Opens MemoSelectActivity with the current category and closes this activity after 600 ms;
	 * the 200 ms ticks do nothing.
	 */
	public void saveToOkExit() {
		Intent i = new Intent(TextMemoActivity.this, MemoSelectActivity.class);
		i.putExtra("SC", m_CSM);
		i.putExtra("NSCN", m_scPath);
		i.putExtra("CSM", 1);
		startActivity(i);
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

	// Image Background List
	ArrayList<View> aBackgroundList = new ArrayList<View>();
	/**
	 * Holds two parallel halves: entries 0 to 5 are button view IDs and 6 to 11 the matching paper
	 * drawables, so button i selects entry i + 6.
	 */
	int[] nBackgroundResourceId = new int[] { R.id.background1_btn,
			R.id.background2_btn, R.id.background3_btn, R.id.background4_btn,
			R.id.background5_btn, R.id.background6_btn,

			R.drawable.cm_memo_pad_001, R.drawable.cm_memo_pad_002,
			R.drawable.cm_memo_pad_003, R.drawable.cm_memo_pad_004,
			R.drawable.cm_memo_pad_005, R.drawable.cm_memo_pad_006, };

	/**
	 * Wires the six background buttons; a click shows the matching paper, closes the drawer and
	 * stores the choice under BackgroundKey.
	 */
	private void setBackgroundMenu() {

		TOTAL_BACKGROUND_IMAGES = nBackgroundResourceId.length;

		// TOTAL_BACKGROUND_IMAGES is 12, so this loops over the first six entries, the buttons.
		for (int i = 0; i < TOTAL_BACKGROUND_IMAGES - 6; i++) {

			ImageButton img_btn_background = (ImageButton) m_backgroundSliding
					.findViewById(nBackgroundResourceId[i]);
			aBackgroundList.add(img_btn_background);

			img_btn_background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = aBackgroundList.indexOf(v);
                    Component.m_BackgroundImageView.setBackgroundImage(nBackgroundResourceId[index + 6]);
                    selectedBackgroundResourceID = nBackgroundResourceId[index + 6];
                    m_backgroundSliding.animateClose();
                    m_EditText.setTextColor(Color.BLACK);

                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(context);
                    SharedPreferences.Editor e = sp.edit();
                    e.putInt(BackgroundKey, selectedBackgroundResourceID);
                    e.commit();

                }
            });
		}
	}

	/**
	 * Both constants are 1 without conflict: one is an activity request code, the other a Handler
	 * message code.
	 */
	private final int PICK_CHANGED_FOLDER_NAME = 1;
	private final int CHECK_TEXT_LINES = 1;
	// Keeps the memo within 15 lines, checking every 50 ms
	private Handler mTextCheckHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_TEXT_LINES:
				// Removes one character at a time from the end until the editor lays out at most
				// 15 lines, then puts the cursor at the end. The message is re-posted every 50 ms
				// whether or not text was cut.
				if (m_EditText.getLineCount() > 15) {
					Toast t = Toast.makeText(TextMemoActivity.this,
							getString(R.string.textmostit_max_line),
							100);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					String text = m_EditText.getText().toString();
					do {
						text = text.substring(0, text.length() - 1);
						m_EditText.setText(text);
					} while (m_EditText.getLineCount() > 15);
					m_EditText.requestFocus();
					m_EditText.setSelection(text.length());
				}
				sendMessageDelayed(obtainMessage(CHECK_TEXT_LINES), 50);
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PICK_CHANGED_FOLDER_NAME:
			if (resultCode == Activity.RESULT_OK) {
				// A missing "SC" extra gives 4, which shows the category5 title.
				m_CSM = data.getIntExtra("SC", 4);
				Component.SetComponentChanged(true);

				ShowCategory();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with text in an existing memo saves it and exits to MemoSelectActivity. Otherwise
		// nothing is saved: category-select 0 returns to ThumbnailActivity, anything else to
		// MemoSelectActivity. Each path starts the next screen and closes this one after 600 ms.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bSavedTextMemo = false;
			if (m_EditText.length() > 0) {
				if (m_TextPath != null && m_TextPath.length() > 0) {
					SettingStorage.setSelectedMenuID(MENU_ID_SAVE);

					if (SaveToFile(""))
						saveToOkExit();
				} else {
					if (m_category_select == 0) {
						Intent i = new Intent(this, ThumbnailActivity.class);
						startActivity(i);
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
					} else {
						Intent i = new Intent(this,
								MemoSelectActivity.class);

						// bSavedTextMemo was set to false at the top of this method, so here "SC"
						// is taken from nosave_exmcPath.
						if (bSavedTextMemo)
							i.putExtra("SC", m_CSM);
						else
							i.putExtra("SC", nosave_exmcPath);

						startActivity(i);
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
				}
			} else {
				if (m_category_select == 0) {
					Intent i = new Intent(this, ThumbnailActivity.class);
					startActivity(i);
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
				} else {
					Intent i = new Intent(this, MemoSelectActivity.class);
					if (bSavedTextMemo)
						i.putExtra("SC", m_CSM);
					else
						i.putExtra("SC", nosave_exmcPath);

					startActivity(i);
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
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key toggles the tool drawer only when editable.
			if (m_SlidingDrawer != null) {
				if (!m_bReadOnly)
					m_SlidingDrawer.animateToggle();
			}
		} else {
			super.onKeyDown(keyCode, event);
		}
		// Returns true for every key, including those passed to super.onKeyDown.
		return true;
	}

	/**
	 * Saves under the given name, without extension, and exits only if the text was written.
	 */
	public void SaveToFileAndExit(String filename) {
		if (SaveToFile(filename))
			saveToOkExit();
	}

	/**
	 * Picks the folder by matching mMemoTitle against FOLDER_NAME[0..3]: a match gives subfolder
	 * "1" to "4" and folder number 1 to 4, no match writes to MEMO_PATH itself with folder 0. An
	 * existing memo keeps its file name and is rewritten under the current category; once that is
	 * written, a file left in another folder is deleted, so a category change moves it. Returns
	 * false, after a notice, when the text could not be written.
	 */
	private boolean SaveToFile(String filename) {
		Editable s = m_EditText.getText();
		String mTempNameString = "";
		String mFolderName = "";

		// If no FOLDER_NAME matches, mFolderName stays empty and the file goes straight into
		// MEMO_PATH with folder number 0.
		for (int i = 0; i < 4; i++) {
			if (mMemoTitle.compareTo(GlobalStorage.FOLDER_NAME[i]) == 0) {
				mFolderName = String.valueOf(i + 1);
			}
		}

		if (isAlreadySavedMemo()) {
			boolean findseperator = false;
			// Scans back to the last '/' to keep the existing file name, e.g. ".../2/abc.txt"
			// gives "abc.txt".
			int index = m_TextPath.length() - 1;
			while (!findseperator) {
				if (m_TextPath.charAt(index) == '/') {
					mTempNameString = m_TextPath.substring(index + 1);
					findseperator = true;
				}
				index--;
			}

		} else {
			// An empty name uses the time-stamped default, e.g. "<year>0703_140509.txt".
			if (filename.length() > 0) {
				mTempNameString = filename + ".txt";
			} else {
				mTempNameString = getDefaultFileName() + ".txt";
			}
		}
		int folder = 0;
		String mFullFileNameString;
		if (mFolderName.length() > 0) {
			// Example: title matching FOLDER_NAME[2] gives MEMO_PATH + "3/" + name and folder 3.
			mFullFileNameString = GlobalStorage.MEMO_PATH + mFolderName + "/"
					+ mTempNameString;
			folder = Integer.parseInt(mFolderName);
		} else {
			mFullFileNameString = GlobalStorage.MEMO_PATH + mTempNameString;
		}

		try {
			FileOutputStream fos = new FileOutputStream(mFullFileNameString);
			Writer out = new OutputStreamWriter(fos, "UTF-8");

			s.toString().getBytes();

			try {
				out.write(s.toString());
			} catch (IOException e) {
			} finally {
				out.close();
				fos.close();
			}
			// Deletes the old file only after the new one is written and only when the paths
			// differ, so a category change moves the memo.
			if (isAlreadySavedMemo() && !new File(m_TextPath).equals(new File(mFullFileNameString))) {
				new File(m_TextPath).delete();
			}
		} catch (IOException fnfe) {
			Toast.makeText(this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
			return false;
		}

		// save text with backgound image
		try {
			// Draws the editor, with its cursor hidden, over the background scaled to the display
			// size and writes a JPEG of the same base name under TEXT_JPG_PATH. An I/O failure
			// here is ignored and the save still returns true.
			InputStream background = context.getResources().openRawResource(selectedBackgroundResourceID);
			Bitmap originalbmp = BitmapFactory.decodeStream(background);
			background.close();
			Bitmap bg_buffer = Bitmap.createScaledBitmap(originalbmp,
					GlobalStorage.DISPLAY_WIDTH, GlobalStorage.DISPLAY_HEIGHT, false);
			Canvas bg_bufferCanvas = new Canvas(bg_buffer);

			m_EditText.setCursorVisible(false);
			m_EditText.draw(bg_bufferCanvas);

			m_EditText.setCursorVisible(true);

			// Swaps the extension: "abc.txt" becomes "abc.jpg".
			String mJpgFilename = mTempNameString.substring(0,
					mTempNameString.lastIndexOf("."))
					+ ".jpg";

			FileOutputStream fos = new FileOutputStream(new File(
					GlobalStorage.TEXT_JPG_PATH + mJpgFilename));

			bg_buffer.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();

			originalbmp.recycle();
			bg_buffer.recycle();

		} catch (IOException fnfe) {
		}

		// Looks up the record by file name only; an existing record gets the new modification time
		// and folder, otherwise a new one is inserted with "f".
		Cursor cursor = ThumbnailActivity.DB.select(mTempNameString);
		if (cursor.getCount() > 0) {
			ThumbnailActivity.DB.update(mTempNameString, new File(mFullFileNameString)
					.lastModified(), folder);
		} else {
			ThumbnailActivity.DB.insert(mTempNameString, "f",
					new File(mFullFileNameString).lastModified(), folder);
		}
		cursor.close();
		return true;
	}

	private void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(m_EditText, InputMethodManager.SHOW_FORCED);
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
		imm.hideSoftInputFromWindow(m_EditText.getWindowToken(), 0);
	}

	/**
	 * Gives "<year>MMDD_HHmmss" on the 24-hour clock, e.g. month 7, day 3, 14:05:09 gives
	 * "<year>0703_140509".
	 */
	private String getDefaultFileName() {
		// Month is zero-based in GregorianCalendar, hence + 1.
		GregorianCalendar gc = new GregorianCalendar();
		int year = gc.get(GregorianCalendar.YEAR);
		int month = gc.get(GregorianCalendar.MONTH) + 1;
		int day = gc.get(GregorianCalendar.DAY_OF_MONTH);
		String mTempName = "" + year;
		if (month < 10) {
			mTempName += 0;
		}
		mTempName += month;
		if (day < 10) {
			mTempName += 0;
		}
		mTempName += day + "_";
		int hour = gc.get(GregorianCalendar.HOUR_OF_DAY);
		int minute = gc.get(GregorianCalendar.MINUTE);
		int second = gc.get(GregorianCalendar.SECOND);
		if (hour < 10) {
			mTempName += 0;
		}
		mTempName += hour;
		if (minute < 10) {
			mTempName += 0;
		}
		mTempName += minute;
		if (second < 10) {
			mTempName += 0;
		}
		mTempName += second;

		return mTempName;
	}

    @Override
    public void finish() {
        // Stops the line-limit loop and drops view drawables and texts before the activity closes,
        // then asks Component to tear down its views and requests a GC.
        mTextCheckHandler.removeMessages(CHECK_TEXT_LINES);
		m_textsizeSliding.setBackgroundDrawable(null);
		m_SlidingDrawer.setBackgroundDrawable(null);
		m_backgroundSliding.setBackgroundDrawable(null);
		m_MinusButton.setBackgroundDrawable(null);
		m_PlusButton.setBackgroundDrawable(null);
		m_Mark.setBackgroundDrawable(null);
		findViewById(R.id.paper_title).setBackgroundDrawable(null);

		m_TimeTextView.setText(null);
		m_CategoryTextView.setText(null);
		click_e.setBackgroundDrawable(null);
		m_EditText.setText(null);
		m_EditText.setHint(null);
		for (int i = 0; i < aIconList.size(); i++) {
			ImageView v = (ImageView) aIconList.get(i);
			v.setImageDrawable(null);
		}
		m_SlidingDrawer.getContent().setBackgroundDrawable(null);
		m_Component.onDestroyView();
		System.gc();
        super.finish();

    }
}
