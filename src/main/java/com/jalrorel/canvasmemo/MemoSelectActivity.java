/*
 * Lists the memos of one category folder, or every image when the category index is 4, as a
 * thumbnail grid or a text list. From there the user can open a memo, create a new one, or pick
 * memos to delete, copy to external storage, or lock. onCreate stores the category in the static
 * mcPath, loads paths into the static memoPath and attaches two adapters that size the shared
 * bDeleteChecked flags to memoPath. Horizontal swipes cycle mcPath and reload through updateView.
 * Delete and copy run on a background thread while EventHandler polls copyDone every 300 ms on the
 * main thread to update a progress dialog and reset state when the job ends.
 */
package com.jalrorel.canvasmemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorel.canvasmemo.util.ImageFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class MemoSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener { 

	/**
	 * Subfolder names appended to GlobalStorage.MEMO_PATH, indexed by mcPath. Every read here sits
	 * in a branch where mcPath is not 4, so the last entry is not used to build a path.
	 */
	private static String[] mSubFolder = { "1", "2", "3", "4", "" };	

	/**
	 * Absolute paths of the shown memos. Position i in the grid and list, bDeleteChecked[i] and
	 * the ImageAdapter cache arrays all refer to memoPath[i]. The array is replaced whole on each
	 * reload, and the adapters resize their arrays in getCount when the length changes.
	 */
	public static String[] memoPath;

	/**
	 * Static, so the grid-or-list choice (0 grid, 1 list) carries over to the next instance of
	 * this activity in the same process.
	 */
	private static int mMode = 0;

	private Context context;

	private TextView mTitle;
	/**
	 * Category index 0 to 4, read from the "SC" intent extra (default 0) and cycled by swipes; 4
	 * selects the all-images list from ImageFileUtil.getAllSortedImage.
	 */
	public static int mcPath;

	/**
	 * Static so the static updateView can notify both adapters.
	 */
	private static GridView gridView;
	private static ListView listView;	

	/**
	 * DB rows for the current folder, reopened on every updateView. The lock dialog reads column 2
	 * by position, pairing row i with memoPath[i].
	 */
	private static Cursor mPWCursor = null;

	private WebView mAdView;
	private String mMemoTitle;

	public static int pos1 = -1;
	public static int pos2 = -1;

	public static int MODE = 1;

	private Button mModeGrid;
	private Button mModeList;
	private Button mModeText;
	private Button mModeMMemo;
	private Button mModeDelete;
	private Button mSDMove;
	private Button mLock;

	/**
	 * Touch x at finger down and finger up; their difference becomes moveX.
	 */
	private float startX;
	private float endX;

	/**
	 * Set true by an OK or Cancel button so the dismiss listener that fires afterwards skips its
	 * reset. A dismiss with no button press (for example the back key) resets the selection
	 * instead. The listener then clears the flag.
	 */
	private boolean mWhatKey = false;
	/**
	 * Becomes 1 after the correct password in the Lock flow. While it is 1, locked memos can be
	 * checked and every thumbnail shows a checkbox.
	 */
	private int mLockMode = 0;

	private float moveX = 0;

	/**
	 * Runnable of the running background job. While it is non-null, deletefile and movefile start
	 * nothing; EventHandler sets it back to null when the job ends.
	 */
	private Runnable doCopyThreadProcess = null;

	/**
	 * Written true by the worker thread at the end of a job and polled by EventHandler on the main
	 * thread.
	 */
	private boolean copyDone = false;

	/**
	 * Checked-item total and items handled so far, shown as "(current/total)" in the progress
	 * title. EventHandler resets both after a job.
	 */
	private int total_delete_count = 0;

	private int current_delete_count = 0;

	private boolean moveDone = false;

	/**
	 * Chooses copy or delete wording in the progress dialog and the after-job handling in
	 * EventHandler; set by the confirm dialog before dialogSet runs.
	 */
	private boolean bMove = false;

	/**
	 * Set when copying a text memo throws IOException; EventHandler shows a toast for it after the
	 * copy job.
	 */
	private boolean bMoveFailed = false;

	/**
	 * Selection mode, shared by the delete, copy and lock buttons. While it is set, item clicks
	 * toggle checkboxes instead of opening memos.
	 */
	private boolean bDeleteSelected = false;

	private boolean bPWSelected = false;

	/**
	 * One flag per memoPath entry. Both adapter constructors replace it, and each adapter's
	 * getCount recreates it when its length no longer matches. The lock flow refills it from the
	 * DB cursor.
	 */
	public boolean[] bDeleteChecked;

	/**
	 * Checkbox images decoded once in onCreate, drawn over thumbnails and list rows in selection
	 * mode, and recycled in finish.
	 */
	private Bitmap mDeleteChecked = null;

	private Bitmap mDeleteUnchecked = null;

	/**
	 * True only while touchMotionEvent reloads. The adapter-view observer calls getCount during
	 * notifyDataSetChanged, so ImageAdapter drops its cached thumbnails even when the new folder
	 * has the same number of files.
	 */
	private boolean btouchEventEnable = false;

	private ProgressDialog checkdialog;

	/**
	 * Position and category title of the memo being opened, set just before the full-image
	 * activity starts; that intent carries no extras.
	 */
	public static int mIndex;
	public static String mTitleIndex;
	/**
	 * Backing list for memoPath when mcPath is 4. deletefile removes entries at the same index, so
	 * updateView can rebuild memoPath from it without rescanning storage.
	 */
	private static ArrayList<File> allImageFiles;

	/**
	 * Progress index written by the worker thread and reset to 0 in onCreate.
	 */
	public static int moveCnt = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memoselect);
		// ImageAdapter reads preferences and raw resources through this context.
		context = getBaseContext();

		mTitle = (TextView)findViewById(R.id.categoryTitle);		
		mcPath = getIntent().getIntExtra("SC", 0);	

		// Category 4 takes its title from a string resource; 0 to 3 take it from
		// GlobalStorage.FOLDER_NAME.
		if(mcPath == 4) {			
			mMemoTitle = getString(R.string.category5);			
		} else {
			mMemoTitle = GlobalStorage.FOLDER_NAME[mcPath];
		}
		mTitle.setText(mMemoTitle);
		mTitle.setSelected(true);

		if(mcPath == 4) {			
			allImageFiles = ImageFileUtil.getAllSortedImage();
			memoPath = new String[allImageFiles.size()];
			for(int i = 0; i < allImageFiles.size(); i++)
				memoPath[i] = allImageFiles.get(i).getAbsolutePath();
		} else {
			memoPath = ImageFileUtil.getSortedPicturePathList(GlobalStorage.MEMO_PATH + mSubFolder[mcPath], 1);
		}

		// The cursor field is static, so an earlier instance may still hold an open cursor; it is
		// closed before a new one is opened.
		if(mPWCursor != null) mPWCursor.close();
		mPWCursor = ThumbnailActivity.DB.selectFolder(mcPath);		

		// The grid adapter is created first and the list adapter second, and each constructor
		// replaces bDeleteChecked, so the array in use afterwards is the one the list adapter
		// made. Both arrays have length memoPath.length.
		gridView = (GridView) findViewById(R.id.myGrid);
		gridView.setAdapter(new ImageAdapter(this));
		gridView.setOnItemClickListener(this);
		gridView.setOnTouchListener(this);
		registerForContextMenu(gridView);

		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ImgListAdapter(this));
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(this);
		registerForContextMenu(listView);

		mModeGrid = (Button) findViewById(R.id.ModeGrid);
		mModeGrid.setOnClickListener(this);
		mModeList = (Button) findViewById(R.id.ModeList);
		mModeList.setOnClickListener(this);		
		mModeText = (Button) findViewById(R.id.ModeText);
		mModeText.setOnClickListener(this);
		mModeMMemo = (Button) findViewById(R.id.ModeMMemo);
		mModeMMemo.setOnClickListener(this);
		mModeDelete = (Button) findViewById(R.id.ModeDelete);
		mModeDelete.setOnClickListener(this);
		mSDMove = (Button) findViewById(R.id.SDMove);
		mSDMove.setOnClickListener(this);
		mLock = (Button) findViewById(R.id.Lock);
		mLock.setOnClickListener(this);

		// Shows the view that matches mMode, plus the button that switches to the other mode.
		if(mMode == 0) {
			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			mModeGrid.setVisibility(View.GONE);
			mModeList.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			mModeGrid.setVisibility(View.VISIBLE);
			mModeList.setVisibility(View.GONE);
		}
		mDeleteChecked = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.mm_thumbnail_checkbox_press));
		mDeleteUnchecked = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.mm_thumbnail_checkbox_nor));	

		ThumbnailActivity.sizeCH();
		moveCnt = 0;
		// memoPath must already be loaded, because updateButtons checks its length to enable or
		// dim the bulk buttons.
		updateButtons();

		mAdView = (WebView) findViewById(R.id.adview);
		mAdView.getSettings().setJavaScriptEnabled(true);
		mAdView.loadUrl("");

	}	

	/**
	 * Sets every selection flag to bSet; called with false to clear the selection.
	 */
	public void setDeleteCheckedArray(boolean bSet) {
		for(int i=0;i<bDeleteChecked.length;i++)
			bDeleteChecked[i] = bSet;
	}

	/**
	 * Counts the checked flags; for {true, false, true} it returns 2. A count of 0 makes a second
	 * tap on a bulk button leave selection mode without a dialog.
	 */
	public int getDeleteCheckedNumber() {
		int delete_checked_counter = 0;

		for(int i=0;i<bDeleteChecked.length;i++)
			if(bDeleteChecked[i] == true) delete_checked_counter++;				

		return delete_checked_counter;
	}	

	/**
	 * Reopens the folder cursor and rebuilds memoPath. Category 4 is rebuilt from the in-memory
	 * allImageFiles; the others rescan the folder. It then notifies both adapters, whose getCount
	 * resizes their arrays. Before the first onCreate (gridView null), only the cursor is
	 * refreshed.
	 */
	public static void updateView() {
		if(mPWCursor != null) mPWCursor.close();
		mPWCursor = ThumbnailActivity.DB.selectFolder(mcPath);		

		if(gridView != null) {

			if(mcPath == 4) {
				memoPath = null;
				memoPath = new String[allImageFiles.size()];
				for(int i = 0; i < allImageFiles.size(); i++)
					memoPath[i] = allImageFiles.get(i).getAbsolutePath();
				((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			} else {
						
				memoPath = ImageFileUtil.getSortedPicturePathList(GlobalStorage.MEMO_PATH + mSubFolder[mcPath], 1);			

				((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

			}			

		}
	}		

	/**
	 * Leaves selection mode, then enables the delete, copy and lock buttons if there are memos, or
	 * dims them and removes their listeners if there are none. Every exit from a bulk action calls
	 * this to restore the buttons that onClick disabled.
	 */
	public void updateButtons() {
		bDeleteSelected=false;		

		if(memoPath.length < 1) {
			mModeDelete.setOnClickListener(null);
			mModeDelete.setBackgroundResource(R.drawable.mm_main_but_delete_press);

			mSDMove.setOnClickListener(null);
			mSDMove.setBackgroundResource(R.drawable.mm_main_but_sdcard_press);		

			mLock.setOnClickListener(null);
			mLock.setBackgroundResource(R.drawable.mm_main_but_lock_dim);		
		} else {
			mModeDelete.setOnClickListener(this);
			mModeDelete.setBackgroundResource(R.drawable.delete_button);

			mSDMove.setOnClickListener(this);
			mSDMove.setBackgroundResource(R.drawable.move_button);		

			mLock.setOnClickListener(this);
			mLock.setBackgroundResource(R.drawable.lock_set_button);					
		}		
	}

	/**
	 * Back starts ThumbnailActivity and finishes this activity only when a 600 ms timer ends; menu
	 * opens the options menu. The method returns true for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent i = new Intent(this, ThumbnailActivity.class);
			startActivity(i);

			// The 200 ms ticks do nothing; finish runs once from onFinish, 600 ms after the start.
			CountDownTimer cdt = new CountDownTimer(600, 200) {
				//타이머가 진행되는 도중
				public void onTick(long millisUntilFinished) {
				}
				@Override
				//타이머가 끝났을때
				public void onFinish() {
					finish();
				}
			};
			cdt.start();



		} else if(keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		} else {
			super.onKeyDown(keyCode, event);
		}
		return true;
	}	

	/**
	 * Treats a horizontal move of at least 100 px as a category change. Example: down at x=300, up
	 * at x=150 gives moveX=-150, so mcPath goes to the next category (4 wraps to 0). Up at x=420
	 * gives +120, the previous category (0 wraps to 4). Any move between -100 and 100 returns
	 * false, so the touch stays unconsumed and the item click can run.
	 */
	public boolean touchMotionEvent() {

		if(moveX <= -100) {
			mcPath++;
			if(mcPath >= 5) mcPath = 0;
		} else if(moveX >= 100) {
			mcPath--;
			if(mcPath <= -1) mcPath = 4;
		} else return false;

		// Makes ImageAdapter.getCount discard thumbnails of the old folder during the updateView
		// below.
		btouchEventEnable = true;

		if(mcPath == 4) {
			allImageFiles = ImageFileUtil.getAllSortedImage();			
			memoPath = new String[allImageFiles.size()];
			for(int i = 0; i < allImageFiles.size(); i++)
				memoPath[i] = allImageFiles.get(i).getAbsolutePath();

			mMemoTitle = getString(R.string.category5);
		} else {
			memoPath = ImageFileUtil.getSortedPicturePathList(GlobalStorage.MEMO_PATH + mSubFolder[mcPath], 1);
			mMemoTitle = GlobalStorage.FOLDER_NAME[mcPath];
		}		
		mTitle.setText(mMemoTitle);
		mTitle.setSelected(true);
		mTitle.setAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));	

		// A category change leaves any selection or lock mode.
		bPWSelected = false;
		bDeleteSelected = false;
		mLockMode = 0;

		updateButtons();		

		updateView();		

		if( gridView.getVisibility() == View.VISIBLE ) {	
			gridView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
		} else {
			listView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
		}

		// Cleared once updateView has made the adapters recount, so later refreshes keep the
		// cached thumbnails.
		btouchEventEnable = false;

		// Consuming the up event stops a swipe from also counting as an item click.
		return true;
	}

	/**
	 * Shows a spinner dialog that cannot be cancelled, titled from bMove, so bMove must be set
	 * first. EventHandler later adds counts to its title and dismisses it.
	 */
	public void dialogSet() {
		checkdialog = new ProgressDialog(this);          
		if(bMove) checkdialog.setTitle(getString(R.string.moving));		
		else checkdialog.setTitle(getString(R.string.deleting));
		String str = getString(R.string.please_wait);
		checkdialog.setMessage(str);
		checkdialog.setIndeterminate(true); 
		checkdialog.setCancelable(false);

		checkdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		checkdialog.show();
	}	

	public void lockfile() {		
		copyDone = false;
		if (doCopyThreadProcess == null) {
			doCopyThreadProcess = new Runnable() {
				public void run() {
					total_delete_count = memoPath.length;
					moveCnt = 0;        				

					for(int i = memoPath.length - 1;i >= 0;i--) {
						String CDB = memoPath[i].substring(memoPath[i].lastIndexOf("/")+1);				
						ThumbnailActivity.DB.update(CDB, (bDeleteChecked[i])?"t":"f");
						moveCnt++;
					}
					copyDone = false;
				}
			};

			Thread thread = new Thread(null, doCopyThreadProcess, "Background");
			thread.start();			
		}
	}

	/**
	 * Deletes the checked memos on a background thread and starts EventHandler to poll for
	 * completion. It runs from a main-thread Handler, so the EventHandler created here posts to
	 * the main looper.
	 */
	public void deletefile() {		
		copyDone = false;
		// Only one job at a time: nothing starts while an earlier runnable is still set.
		if (doCopyThreadProcess == null) {
			doCopyThreadProcess = new Runnable() {
				public void run() {
					String delDB = null;
					File outFile = null;					
					String textjpgpath = null; 					

					// The total is counted before any deletion so the progress title shows
					// "(current/total)" from the start.
					for(int i=0;i<bDeleteChecked.length;i++) {
						if(bDeleteChecked[i])
							total_delete_count++;
					}        				

					// Iterating from the last index down means allImageFiles.remove(i) only shifts
					// entries that were already handled. Indexes still to visit keep matching
					// memoPath and bDeleteChecked.
					for(int i = memoPath.length - 1;i >= 0;i--) {
						moveCnt = i;
						if(bDeleteChecked[i]) {							
							delDB = memoPath[i].substring(memoPath[i].lastIndexOf("/")+1);
							outFile = new File(memoPath[i]);
							// A checked file that no longer exists keeps its DB row and does not
							// raise current_delete_count.
							if(outFile.exists()) {							
								if(memoPath[i].contains(".txt")) {
									// Text memos have a thumbnail JPEG of the same base name in
									// TEXT_JPG_PATH; for "/m/1/note.txt" it deletes "note.jpg".
									textjpgpath = memoPath[i].substring( memoPath[i].lastIndexOf("/")+1 , memoPath[i].lastIndexOf(".txt"));
									textjpgpath = textjpgpath + ".jpg";
									File jpgFile = new File(GlobalStorage.TEXT_JPG_PATH + textjpgpath);
									if(jpgFile.exists())
										jpgFile.delete();
								}
								if(delDB != null){									
									ThumbnailActivity.DB.delete(delDB);
								}

								outFile.delete();

								// Keeps allImageFiles in step with the disk so updateView can
								// rebuild memoPath for category 4.
								if(mcPath == 4)
									allImageFiles.remove(i);

								current_delete_count++;
							}
							ThumbnailActivity.sizeCH();	
						}					
					}					

					// Tells EventHandler the job is done; it then dismisses the dialog and
					// refreshes the view.
					copyDone = true;
				}
			};

			Thread thread = new Thread(null, doCopyThreadProcess, "Background");
			thread.start();			

			// First poll after 300 ms; EventHandler reposts itself until copyDone is set.
			EventHandler handler = new EventHandler();
			handler.sendMessageDelayed(handler.obtainMessage(), 300);
		}
	}	

	/**
	 * Copies the checked memos to folders under GlobalStorage.SD_PATH on a background thread;
	 * source files and DB rows stay in place. It follows the same counting, polling and
	 * one-job-at-a-time rules as deletefile.
	 */
	public void movefile() {		
		copyDone = false;
		bMoveFailed = false;
		if (doCopyThreadProcess == null) {
			doCopyThreadProcess = new Runnable() {
				public void run() {
					for(int i=0;i<bDeleteChecked.length;i++) {
						if(bDeleteChecked[i])
							total_delete_count++;
					}        				

					for(int i = memoPath.length - 1;i >= 0;i--) {
						moveCnt = i;
						if(bDeleteChecked[i]) {
							String mMoveFilename = memoPath[i].substring(memoPath[i].lastIndexOf("/")+1);
							// Text memo: the text is copied as UTF-8 into Text_CanvasMemo/Text/,
							// then its thumbnail JPEG from TEXT_JPG_PATH is re-encoded into
							// Text_CanvasMemo/.
							if(mMoveFilename.contains(".txt")) {
								try {
									FileInputStream fis = new FileInputStream(memoPath[i]);		                    		
									InputStreamReader in = new InputStreamReader(fis, "UTF-8");
									// The buffer size comes from available() bytes, and the count
									// that read returns limits how many chars are written.
									char[] charbuf = new char[fis.available()];							
									int stringlen = in.read(charbuf);

									in.close();

									fis.close();

									FileOutputStream fos = new FileOutputStream(new File(GlobalStorage.SD_PATH+ "/canvasmemo/Text_CanvasMemo/Text/" + mMoveFilename));
									OutputStreamWriter out = new OutputStreamWriter(fos,"UTF-8");

									out.write(charbuf, 0, stringlen);

									out.close();

									fos.close();

									// Switches the extension to find the thumbnail, for example
									// "note.txt" becomes "note.jpg".
									mMoveFilename = mMoveFilename.substring(0,mMoveFilename.lastIndexOf(".")) + ".jpg";				

									Bitmap b1 = BitmapFactory.decodeFile(GlobalStorage.TEXT_JPG_PATH+ mMoveFilename);
									FileOutputStream fos1 = new FileOutputStream(new File(GlobalStorage.SD_PATH+ "/canvasmemo/Text_CanvasMemo/" + mMoveFilename));

									b1.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
									fos1.close();

								}catch (IOException e) {						
									bMoveFailed = true;
								}
							} else {					
								// Any other memo is decoded and re-encoded as JPEG at quality 100
								// into Multi_CanvasMemo under the same name. Failures here are
								// only printed and do not set bMoveFailed.
								try {						

									Bitmap b1 = BitmapFactory.decodeFile(memoPath[i]);
									FileOutputStream fos1 = new FileOutputStream(new File(GlobalStorage.SD_PATH + "/canvasmemo/Multi_CanvasMemo/" + mMoveFilename));				

									b1.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
									fos1.close();


								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {				

									e.printStackTrace();
								}
							}							
							ThumbnailActivity.sizeCH();	
							// Counts every checked item attempted, including failed copies.
							current_delete_count++;
						}				              
					}

					copyDone = true;
				}
			};

			Thread thread = new Thread(null, doCopyThreadProcess, "Background");
			thread.start();			

			EventHandler handler = new EventHandler();
			handler.sendMessageDelayed(handler.obtainMessage(), 300);

		}
	}

	/**
	 * Shared by the grid and the list. Down returns false so the view still handles the press. Up
	 * computes moveX and consumes the event only when touchMotionEvent accepts it as a swipe.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch ( event.getAction() ) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			return false;

		case MotionEvent.ACTION_UP:
			endX = event.getX();
			moveX = endX - startX;
			return touchMotionEvent();

		case MotionEvent.ACTION_MOVE:
			return false;
		}
		// Actions other than down, up and move are consumed.
		return true;
	}	

	public void onClick(View v) {
		int viewID = v.getId();

		if(viewID == R.id.ModeGrid) {
			// Stored in the static mMode so the next instance opens in the same view.
			mMode = 0;
			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			mModeGrid.setVisibility(View.GONE);
			mModeList.setVisibility(View.VISIBLE);	
		} else if(viewID == R.id.ModeList) {
			mMode = 1;
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			mModeGrid.setVisibility(View.VISIBLE);
			mModeList.setVisibility(View.GONE);			
		} else if(viewID == R.id.ModeText) {			
			// Creating a memo is refused with a toast once ThumbnailActivity.checkSize reaches 30.
			if(ThumbnailActivity.checkSize >= 30) {
				Toast.makeText(this, getString(R.string.memory_limitation), 300).show();
			} else {
				Intent i = new Intent(this, TextMemoActivity.class);
				i.putExtra("Readonly", false);
				i.putExtra("SC", mcPath);
				i.putExtra("NSCN", mcPath);
				i.putExtra("CSM", 1);
				startActivity(i);	

				// Same delayed finish as the back key: 600 ms after the memo editor starts.
				CountDownTimer cdt = new CountDownTimer(600, 200) {
					//타이머가 진행되는 도중
					public void onTick(long millisUntilFinished) {
					}
					@Override
					//타이머가 끝났을때
					public void onFinish() {
						finish();				
					}
				};
				cdt.start();


			}

		} else if(viewID == R.id.ModeMMemo) {
			if(ThumbnailActivity.checkSize >= 30) {
				Toast.makeText(this, getString(R.string.memory_limitation), 300).show();
			} else {
				Intent i = new Intent(this, MultiMemoActivity.class);
				i.putExtra("BG", "");
				i.putExtra("SC", mcPath);
				i.putExtra("NSCN", mcPath);
				i.putExtra("CSM", 1);
				startActivity(i);	

				CountDownTimer cdt = new CountDownTimer(600, 200) {
					//타이머가 진행되는 도중
					public void onTick(long millisUntilFinished) {
					}
					@Override
					//타이머가 끝났을때
					public void onFinish() {
						finish();
					}
				};
				cdt.start();

			}

		} else {		
			// The first tap enters selection mode and dims the copy and lock buttons. The second
			// tap either confirms the checked items with a dialog or, if none are checked, leaves
			// selection mode.
			if(viewID == R.id.ModeDelete) {			
				if(memoPath != null && memoPath.length > 0) {
					// While one bulk action is in selection mode, the other two buttons are
					// disabled and dimmed. updateButtons restores them.
					mSDMove.setOnClickListener(null);
					mSDMove.setBackgroundResource(R.drawable.mm_main_but_sdcard_press);
					mLock.setOnClickListener(null);
					mLock.setBackgroundResource(R.drawable.mm_main_but_lock_dim);

					if(!bDeleteSelected) {
						bDeleteSelected = true;
						// Redraws the views so unlocked items show checkboxes.
						updateView();
					} else {
						int delete_items = getDeleteCheckedNumber();
						bDeleteSelected = false;					

						if(delete_items > 0) {
							AlertDialog dlg = new AlertDialog.Builder(this).create();
							dlg.setTitle(R.string.delete_confirm);
							// OK sets bMove false so dialogSet shows the deleting title.
							// deletefile then runs 50 ms later through a main-thread Handler.
							dlg.setButton(getString(R.string.ok), new DialogInterface.OnClickListener( ) {
								public void onClick(DialogInterface dialog, int whichButton) {                    	       		
									bMove = false;
									mWhatKey = true;
									dialogSet();
									Handler mHandler = new Handler();
									mHandler.postDelayed(new Runnable() {
										public void run() {
											deletefile();
										}
									}, 50);                	       		                	       		
								}
							});

							// A new grid adapter discards the cached thumbnails, which have
							// checkboxes drawn into them, and its constructor clears every
							// selection flag.
							dlg.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener( ) {
								public void onClick(DialogInterface dialog, int whichButton) {
									bDeleteSelected = false;
									mWhatKey = true;
									gridView.setAdapter(new ImageAdapter(MemoSelectActivity.this));
									updateButtons();
								}
							});
							// Fires after either button too; mWhatKey tells whether a button
							// already did the reset.
							dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									if(!mWhatKey) {
										bDeleteSelected = false;
										gridView.setAdapter(new ImageAdapter(MemoSelectActivity.this));
										updateButtons();
									} else {
										mWhatKey = false;
									}
								}
							});	
							updateView();
							dlg.show();

						} else {
							((ImageAdapter) gridView.getAdapter()).setClearImageView();
							setDeleteCheckedArray(false);
							updateButtons();
							updateView();
						}

					}
				}

			} else if(viewID == R.id.SDMove) {
				// Same two-tap flow as delete, but OK sets bMove true and runs movefile.
				if(memoPath != null && memoPath.length > 0) {		
					mModeDelete.setOnClickListener(null);
					mModeDelete.setBackgroundResource(R.drawable.mm_main_but_delete_press);
					mLock.setOnClickListener(null);
					mLock.setBackgroundResource(R.drawable.mm_main_but_lock_dim);

					if(!bDeleteSelected) {
						bDeleteSelected = true;
						updateView();
					} else {
						int delete_items = getDeleteCheckedNumber();
						bDeleteSelected = false;

						if(delete_items > 0) {
							AlertDialog dlg = new AlertDialog.Builder(this).create();
							dlg.setTitle(R.string.move_confirm);
							dlg.setButton(getString(R.string.ok), new DialogInterface.OnClickListener( ) {
								public void onClick(DialogInterface dialog, int whichButton) {                    	       		
									bMove = true;
									mWhatKey = true;
									dialogSet();
									Handler mHandler = new Handler();
									mHandler.postDelayed(new Runnable() {
										public void run() {
											movefile();
										}
									}, 50);                	       		                	       		
								}
							});

							dlg.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener( ) {
								public void onClick(DialogInterface dialog, int whichButton) {
									bDeleteSelected = false;
									mWhatKey = true;
									gridView.setAdapter(new ImageAdapter(MemoSelectActivity.this));
									updateButtons();
								}
							});
							dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									if(!mWhatKey) {
										bDeleteSelected = false;
										gridView.setAdapter(new ImageAdapter(MemoSelectActivity.this));
										updateButtons();
									} else {
										mWhatKey = false;
									}
								}
							});	

							updateView();
							dlg.show();

						} else {
							((ImageAdapter) gridView.getAdapter()).setClearImageView();
							setDeleteCheckedArray(false);
							updateButtons();
							updateView();
						}

					}
				}

			} else if(viewID == R.id.Lock) {
				// Lock flow. With no memo password set, the user is offered the settings screen.
				// Otherwise the first tap asks for the password, and the second tap, in lock mode,
				// saves the checked states.
				if(memoPath != null && memoPath.length > 0) {
					mModeDelete.setOnClickListener(null);
					mModeDelete.setBackgroundResource(R.drawable.mm_main_but_delete_press);
					mSDMove.setOnClickListener(null);
					mSDMove.setBackgroundResource(R.drawable.mm_main_but_sdcard_press);

					if(ThumbnailActivity.mPassWord_Memo == null) {
						AlertDialog dlg = new AlertDialog.Builder(this).create();
						dlg.setTitle(R.string.Notifications);
						dlg.setMessage(getString(R.string.PW_Set_None));
						dlg.setButton(getString(R.string.ok), new DialogInterface.OnClickListener( ) {
							public void onClick(DialogInterface dialog, int whichButton) {
								// OK opens the password settings screen and finishes this activity
								// 600 ms later.
								Intent i = new Intent(MemoSelectActivity.this, setting_f_p.class);
								startActivity(i);
								CountDownTimer cdt = new CountDownTimer(600, 200) {
									//타이머가 진행되는 도중
									public void onTick(long millisUntilFinished) {
									}
									@Override
									//타이머가 끝났을때
									public void onFinish() {
										finish();
									}
								};
								cdt.start();
							}
						});

						dlg.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener( ) {
							public void onClick(DialogInterface dialog, int whichButton) {
								bDeleteSelected = false;
								mWhatKey = true;
								gridView.setAdapter(new ImageAdapter(MemoSelectActivity.this));
								updateButtons();
							}
						});
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								if(!mWhatKey) {
									bDeleteSelected = false;
									gridView.setAdapter(new ImageAdapter(MemoSelectActivity.this));
									updateButtons();
								} else {
									mWhatKey = false;
								}
							}
						});	

						updateView();
						dlg.show();

					}
					else {
						// Second tap in lock mode: every memo gets "t" if checked or "f" if not.
						// Unchecking a locked memo therefore unlocks it; for flags {true, false},
						// the first file name is stored as "t" and the second as "f".
						if(mLockMode != 0) {
							bPWSelected = false;
							bDeleteSelected = false;
							mLockMode = 0;							
							for(int i=0;i<bDeleteChecked.length;i++)
								ThumbnailActivity.DB.update(memoPath[i].substring(memoPath[i].lastIndexOf("/")+1), (bDeleteChecked[i])?"t":"f");

							((ImageAdapter) gridView.getAdapter()).setClearImageView();
							setDeleteCheckedArray(false);
							updateButtons();
							updateView();
						} else {
							AlertDialog dlg = new AlertDialog.Builder(this).create();
							dlg.setTitle(R.string.Notifications);
							dlg.setMessage(getString(R.string.Enter_PW));

							final EditText et = new EditText(this);
							dlg.setView(et);							

							dlg.setButton(getString(R.string.ok), new DialogInterface.OnClickListener( ) {
								public void onClick(DialogInterface dialog, int whichButton) {
									String password = et.getText().toString();
									// Only mLockMode is set here; the dismiss listener that runs
									// next does the setup for lock mode.
									if(password.equals(ThumbnailActivity.mPassWord_Memo)) {
										mLockMode = 1;								
									} else {
										// On a wrong password the toast appears, selection is
										// cancelled and mLockMode stays 0.
										Toast.makeText(MemoSelectActivity.this, R.string.PWC_Not_Done, 100).show();
										bPWSelected = false;
										bDeleteSelected = false;
										updateButtons();
										mLockMode = 0;
									}									
									updateView(); 
								}
							});

							dlg.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener( ) {
								public void onClick(DialogInterface dialog, int whichButton) {
									bPWSelected = false;
									bDeleteSelected = false;
									mWhatKey = true;
									gridView.setAdapter(new ImageAdapter(MemoSelectActivity.this));
									updateButtons();
								}
							});
							dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									// After a correct password, enters selection mode with each
									// flag preloaded from cursor column 2, so memos already locked
									// appear checked.
									if(mLockMode == 1) {										
										mLockMode = 1;
										bDeleteSelected = true;
										bPWSelected = true;	
										int cnt = memoPath.length;										
										bDeleteChecked = new boolean[cnt];
										for(int i=0;i<cnt;i++) {
											if(mPWCursor != null) {
												mPWCursor.moveToPosition(i);
												bDeleteChecked[i] = ("t").equals(mPWCursor.getString(2));
											}
										}

										updateView();								
									} else {
										// Reached on Cancel, on a wrong password, or on a dismiss
										// with no button. Only the last case still needs the reset
										// here.
										if(!mWhatKey) {
											bPWSelected = false;
											bDeleteSelected = false;
											gridView.setAdapter(new ImageAdapter(MemoSelectActivity.this));
											updateButtons();
										} else {
											mWhatKey = false;
										}
									}									
								}
							});				

							updateView();
							dlg.show();
						}
					}

				}

			}
		}    	  	
	}	

	/**
	 * In selection mode a tap toggles the item's checkbox, except that locked memos are skipped
	 * unless mLockMode is 1. Otherwise the tap records mIndex and mTitleIndex and opens the memo.
	 * Locked memos go through a password prompt to LockFullImageShowPage; the others go straight
	 * to FullImageShowPage. Either way this activity then finishes.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {		
		if(bDeleteSelected) {
			if(!(ThumbnailActivity.DB.isLockMemo(memoPath[position].substring(memoPath[position].lastIndexOf("/")+1)) == true && mLockMode != 1)) {
				if(!bDeleteChecked[position]) {
					bDeleteChecked[position] = true;					
				}
				else {
					bDeleteChecked[position] = false;
				}

				updateView();
			}
		} else {
			mIndex = position;
			mTitleIndex = mMemoTitle;
			if(ThumbnailActivity.DB.isLockMemo(memoPath[mIndex].substring(memoPath[mIndex].lastIndexOf("/")+1)) == true) {
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setTitle(R.string.Notifications);
				dlg.setMessage(getString(R.string.Enter_PW));

				final EditText et = new EditText(this);
				dlg.setView(et);							

				dlg.setButton(getString(R.string.ok), new DialogInterface.OnClickListener( ) {
					public void onClick(DialogInterface dialog, int whichButton) {
						String password = et.getText().toString();
						// A wrong password only shows a toast; the dialog still closes and the
						// memo stays unopened.
						if(password.equals(ThumbnailActivity.mPassWord_Memo)) {
							Intent intent = new Intent(MemoSelectActivity.this, LockFullImageShowPage.class);
							startActivity(intent);
							finish();
						} else Toast.makeText(MemoSelectActivity.this, R.string.PWC_Not_Done, 100).show();
					}
				});
				dlg.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener( ) {
					public void onClick(DialogInterface dialog, int whichButton) {}
				});

				dlg.show();				
			} else {				
				Intent intent = new Intent(this, FullImageShowPage.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Builds 100x120 thumbnails and caches one ImageView and one Bitmap per position. In selection
	 * or lock mode it draws the checkbox straight into the cached bitmap, so clearing the
	 * selection needs setClearImageView or a new adapter to get clean thumbnails.
	 */
	public class ImageAdapter extends BaseAdapter {
		private final int FRAME_WIDTH = 100;
		private final int FRAME_HEIGHT = 120;
		
		AbsListView.LayoutParams lp;

		private Context mContext;
		ImageView[] ImageViewArr;
		Bitmap[] BitmapArr;
		public int mSelectedPosition = -1;

		/**
		 * Also replaces the shared bDeleteChecked with all-false flags, one per memo.
		 */
		public ImageAdapter(Context c) {
			lp = new AbsListView.LayoutParams(FRAME_WIDTH, FRAME_HEIGHT);
			mContext = c;

			if(memoPath != null) {
				ImageViewArr = new ImageView[memoPath.length];
				BitmapArr = new Bitmap[memoPath.length];
				bDeleteChecked = new boolean[memoPath.length];				

				for(int i=0;i<memoPath.length;i++) {
					ImageViewArr[i] = null;
					bDeleteChecked[i] = false;
				}				
			}
		}

		/**
		 * Detaches and recycles every cached thumbnail; the next getView decodes each one again.
		 */
		public void setClearImageView() {
			for(int i=0;i<ImageViewArr.length;i++) {
				if(ImageViewArr[i] != null) {
					ImageViewArr[i].setImageBitmap(null);
					ImageViewArr[i] = null;					
				}

				if(BitmapArr[i] != null) {
					BitmapArr[i].recycle();
					BitmapArr[i] = null;					
				}
			}
		}

		/**
		 * Rebuilds the caches and clears the selection when memoPath changed length or a swipe
		 * reload is running. The first setClearImageView releases the old bitmaps before the
		 * arrays are replaced.
		 */
		public int getCount() {	
			if(ImageViewArr.length != memoPath.length || btouchEventEnable) {
				setClearImageView();
				ImageViewArr = new ImageView[memoPath.length];
				BitmapArr = new Bitmap[memoPath.length];
				bDeleteChecked = new boolean[memoPath.length];
				setClearImageView();
				setDeleteCheckedArray(false);
			}
			return (memoPath != null)? memoPath.length : 0;
		}

		/**
		 * Items are identified by position only; callers index memoPath themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Lock state is looked up in the DB by file name, on every call.
			boolean locked = ThumbnailActivity.DB.isLockMemo(memoPath[position].substring(memoPath[position].lastIndexOf("/")+1));

			if (ImageViewArr[position] == null) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(lp);
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(3, 3, 3, 3);					

				// inSampleSize 4 decodes at a quarter of the width and height, for example 480x800
				// becomes 120x200, before scaling to the frame.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;

				int index;
				String str = memoPath[position];										 
				boolean findseperator = false;		    						
				index = str.length() - 1;
				while(!findseperator) {
					if(str.charAt(index) == '/') {
						str.substring(index+1);
						findseperator = true;
					}

					index --;
				}
				
				Bitmap bmp;
				
				// Text memo thumbnail: the chosen memo-pad background scaled to the frame, with
				// the start of the text drawn on it, or a lock icon if the memo is locked.
				if(memoPath[position].contains(".txt")){
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
					int bgid = sp.getInt("TM_Background", R.drawable.cm_memo_pad_001);
					// only the memo pad background resources are accepted
					if(bgid < R.drawable.cm_memo_pad_001 || bgid > R.drawable.cm_memo_pad_006)
						bgid = R.drawable.cm_memo_pad_001;

					if(locked) {
						Bitmap originalbmp = BitmapFactory.decodeResource(getResources(), R.drawable.multimostit_icon_001);
						bmp = Bitmap.createScaledBitmap(originalbmp, FRAME_WIDTH, FRAME_HEIGHT, false);
						
					} else {											
						Bitmap originalbmp = BitmapFactory.decodeStream(context.getResources().openRawResource(bgid));
						bmp = Bitmap.createScaledBitmap(originalbmp, FRAME_WIDTH, FRAME_HEIGHT, false);
						Canvas canvas = new Canvas(bmp);
						Paint paint = new Paint();
						paint.setTextSize(15);
						paint.setColor(Color.BLACK);
						try {
		        			FileInputStream fis = new FileInputStream(memoPath[position]);
		        	        InputStreamReader in = new InputStreamReader(fis, "UTF-8");	                    
		        	        
		        	        char[] charbuf = new char[fis.available()];
		        	            
		        	        in.read(charbuf);
		        	        
		        	        String string = new String(charbuf);
		        	        
		        	        in.close();
		        	        
		        	        fis.close();
		        	        
		        	        int max_width = bmp.getWidth();
							int max_height = bmp.getHeight();
		        	        
		        	        int start = 0, end = 0;
							int line = 0;
							int width = 0;
							boolean filled = false;
							float[] widths = new float[string.length()];
							paint.getTextWidths(string, widths);
						
							for(int i=0;i<string.length() && !filled;i++) {
								width += widths[i];
								end = i;
									
								if(width >= max_width - 3 || string.charAt(i) == '\n') {
									// The character at i is left out of the drawn line. On
									// overflow it starts the next line and its width seeds the new
									// count; a newline is skipped instead.
									canvas.drawText(string.substring(start, end), 3, (line*15)+20 + 1, paint);
									
									if(string.charAt(i) == '\n')											
										start = end + 1;
									else 
										start = end;
									width = (int)widths[i];
									line++;
										
									if(line*15+20 > max_height || line >= 6)
										filled = true;
								}
							}

							// Draws whatever text follows the last break if the six lines were not
							// filled.
							if(!filled && start < string.length()) canvas.drawText(string.substring(start, end + 1), 3, (line*15)+20 + 1, paint);

		        		} catch (IOException e) { } 
											
					}
					 
				} else {
					// Image memo: a locked memo shows the lock icon, otherwise the downsampled
					// file; either way it is scaled to 100x120 and the decoded original is
					// recycled.
					Bitmap originalbmp;
					if(locked) {
						originalbmp = BitmapFactory.decodeResource(getResources(), R.drawable.multimostit_icon_001);
					}					
					else {						
						originalbmp = BitmapFactory.decodeFile(memoPath[position], options);
					}
					bmp = Bitmap.createScaledBitmap(originalbmp, FRAME_WIDTH, FRAME_HEIGHT, false);
					originalbmp.recycle();
				}				
					
				imageView.setImageBitmap(bmp);										

				// Cached so later calls and scrolling reuse the thumbnail without decoding again.
				ImageViewArr[position] = imageView;
				BitmapArr[position] = bmp;				
			}
			else {
				// A recycled view that is not this position's cached view gets restyled and shows
				// the cached bitmap.
				if (convertView != null) {
					if(ImageViewArr[position] != (ImageView)convertView) {
						((ImageView) convertView).setLayoutParams(lp);
						((ImageView) convertView).setAdjustViewBounds(false);
						((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
						((ImageView) convertView).setPadding(4, 4, 4, 4);
						((ImageView) convertView).setImageBitmap(BitmapArr[position]);
						imageView = (ImageView) convertView;
					} else {
						imageView = (ImageView) convertView;
					}
				} else {
					imageView = ImageViewArr[position];
				}	
			}

			// Lock mode puts a checkbox at the top-right of every thumbnail, locked or not. It is
			// painted into the cached bitmap, over whatever mark an earlier call drew.
			if(mLockMode == 1) {
				Paint paint = new Paint();
				Bitmap bm = BitmapArr[position];
				Canvas canvas = new Canvas(bm);
				if(bDeleteChecked[position]) {
					canvas.drawBitmap(mDeleteChecked, canvas.getWidth() - mDeleteChecked.getWidth(), 0, paint);
				} else {
					canvas.drawBitmap(mDeleteUnchecked, canvas.getWidth() - mDeleteUnchecked.getWidth(), 0, paint);
				}
				imageView.setImageBitmap(bm);
				imageView.setBackgroundDrawable(null);
			} else {
				// Plain selection mode puts checkboxes only on unlocked memos.
				if(bDeleteSelected && !locked) {
					Paint paint = new Paint();
					Bitmap bm = BitmapArr[position];
					Canvas canvas = new Canvas(bm);
					if(bDeleteChecked[position]) {
						canvas.drawBitmap(mDeleteChecked, canvas.getWidth() - mDeleteChecked.getWidth(), 0, paint);
					} else {
						canvas.drawBitmap(mDeleteUnchecked, canvas.getWidth() - mDeleteUnchecked.getWidth(), 0, paint);
					}
					imageView.setImageBitmap(bm);
					imageView.setBackgroundDrawable(null);
				} else {
					// Outside both modes, a locked memo shows the lock icon in place of its
					// thumbnail.
					if(locked && mLockMode == 0)
						imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.multimostit_icon_001));
				}				
			}

			return imageView;
		}

		/**
		 * Releases every cached thumbnail; finish calls this before detaching the adapter.
		 */
		public void freeViews() {
			if (memoPath != null) {
				setClearImageView();
			}
		}
	}	

	/**
	 * Polls on the main thread every 300 ms. While the job runs, it retitles the dialog, for
	 * example deleting plus "(2/5)". When copyDone is set it dismisses the dialog, refreshes the
	 * view, restores the buttons, resets the counters and clears doCopyThreadProcess so a new job
	 * can start.
	 */
	class EventHandler extends Handler {
		public void handleMessage(Message msg) {				
			if(copyDone) {
				checkdialog.dismiss();
				bDeleteSelected = false;
				if(bMove) {
					// After a move, a fresh adapter clears every checkbox. The media rescan
					// targets the external storage root, where the copies were written.
					gridView.setAdapter(new ImageAdapter(MemoSelectActivity.this));
					MediaScannerConnection.scanFile(MemoSelectActivity.this, new String[] { Environment.getExternalStorageDirectory().getPath() }, null, null);
					if(bMoveFailed)
						Toast.makeText(MemoSelectActivity.this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
				}
				else {
					// After a delete, updateView rebuilds memoPath so the removed files disappear.
					updateView();
				}
				updateButtons();	            	
				total_delete_count = 0;
				current_delete_count = 0;
				// Clearing the runnable lets deletefile or movefile start their next job.
				doCopyThreadProcess = null;
			} else {
				// The title keeps its plain text until the worker has counted the checked items.
				if(total_delete_count > 0) {
					if(bMove)
						checkdialog.setTitle(getString(R.string.moving) + "(" + current_delete_count + "/" + total_delete_count + ")");
					else
						checkdialog.setTitle(getString(R.string.deleting) + "(" + current_delete_count + "/" + total_delete_count + ")");
				}

				sendMessageDelayed(obtainMessage(), 300);
			}
		}		
	}

	/**
	 * Text list rows showing the file name without extension, a type or lock icon, and a checkbox
	 * in selection mode. The row's selection flag comes from the shared bDeleteChecked.
	 */
	class ImgListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public int mSelectedPosition = -1;

		/**
		 * Replaces the shared bDeleteChecked with all-false flags, one per memo.
		 */
		public ImgListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

			if(memoPath != null) {
				bDeleteChecked = new boolean[memoPath.length];

				for(int i=0;i<memoPath.length;i++)					
					bDeleteChecked[i] = false;
			}
		}

		/**
		 * Recreates the flags when memoPath changed length, which also clears the selection.
		 */
		public int getCount() {    
			if(bDeleteChecked.length != memoPath.length) {
				bDeleteChecked = new boolean[memoPath.length];
				setDeleteCheckedArray(false);
			}
			return (memoPath != null)? memoPath.length : 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates a row once and keeps its child views in a ViewHolder tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_text, null);

				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.llv = (LinearLayout) convertView.findViewById(R.id.listview_back);         
				holder.mode_img = (ImageView) convertView.findViewById(R.id.memoMode_image);    
				holder.image = (ImageView)convertView.findViewById(R.id.image);

				if(!bDeleteSelected) {
					holder.image.setImageBitmap(null);
				}				

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			File img = new File(memoPath[position]);						
			String fileName = img.getName();			

			// Drops the extension, for example "note.txt" shows as "note".
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
			holder.text.setText(fileName);			

			boolean locked = ThumbnailActivity.DB.isLockMemo(memoPath[position].substring(memoPath[position].lastIndexOf("/")+1));			

			// Lock mode shows a checkbox on every row during selection; otherwise locked rows show
			// none.
			if(mLockMode == 1) {
				if(bDeleteSelected) {
					if(bDeleteChecked[position])
						holder.image.setImageBitmap(mDeleteChecked);
					else holder.image.setImageBitmap(mDeleteUnchecked);
				} else {
					holder.image.setImageBitmap(null);
				}
			} else {
				if(bDeleteSelected && !locked) {									

					if(bDeleteChecked[position])
						holder.image.setImageBitmap(mDeleteChecked);
					else holder.image.setImageBitmap(mDeleteUnchecked);
				} else {
					holder.image.setImageBitmap(null);				
				}
			}

			// Row icon: lock icon if locked, otherwise a text or image icon chosen by whether the
			// path contains ".txt".
			if(locked)	holder.mode_img.setBackgroundResource(R.drawable.multimostit_icon_002);
			else {
				if(memoPath[position].contains(".txt")) {
					holder.mode_img.setBackgroundResource(R.drawable.textmost_it_icon);
				} else {
					holder.mode_img.setBackgroundResource(R.drawable.multimost_it_icon);
				}
			}			

			return convertView;
		}	
		/**
		 * Cached child views of one list row.
		 */
		class ViewHolder {        	
			ImageView mode_img;
			LinearLayout llv;
			ImageView image;
			TextView text;
		}

	}

	@Override
	public void finish() {
		// A second call, e.g. from a second back press's timer, finds everything released.
		if (isFinishing()) return;
		// Releases the grid's cached thumbnails, the button backgrounds and the checkbox bitmaps,
		// then detaches both adapters before the activity finishes.
		ImageAdapter ia = (ImageAdapter) gridView.getAdapter();
		if (ia != null) ia.freeViews();

		mModeGrid.setBackgroundDrawable(null);
		mModeList.setBackgroundDrawable(null);
		mModeText.setBackgroundDrawable(null);
		mModeMMemo.setBackgroundDrawable(null);
		mModeDelete.setBackgroundDrawable(null);
		mSDMove.setBackgroundDrawable(null);
		mLock.setBackgroundDrawable(null);
		mTitle.setText(null);

		mDeleteChecked.recycle();
		mDeleteUnchecked.recycle();

		gridView.setAdapter(null);
		listView.setAdapter(null);

		mDeleteChecked = null;
		mDeleteUnchecked = null;

		System.gc();
		super.finish();
	}	
}
