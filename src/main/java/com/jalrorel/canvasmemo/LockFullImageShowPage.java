/*
 * Shows one memo at a time, full screen, from the path list and index handed over through
 * MemoSelectActivity's static fields. Text memos (.txt) are read as UTF-8 into a text view over a
 * pad background, and other files are drawn as the image view's background. The arrow buttons step
 * through the list with wraparound, and each step calls ShowMemo then timePath, so the content and
 * the category and date header both follow mImageIndex. The edit, delete, send and move buttons
 * act on the current path. Leaving starts MemoSelectActivity again and finishes after a short
 * timer.
 */
package com.jalrorel.canvasmemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorel.canvasmemo.util.ImageFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

public class LockFullImageShowPage extends Activity implements View.OnClickListener {
	
	/**
	 * Filled only during delete when the category is 4; its files are then turned into absolute
	 * paths in memoPath.
	 */
	private static ArrayList<File> fileList;
	
	/**
	 * Index into memoPath; ShowMemo, timePath and the button handlers all read
	 * memoPath[mImageIndex], so it must stay within 0..length-1.
	 */
	private int mImageIndex;
	
	/**
	 * Seeded from MemoSelectActivity.mcPath, then overwritten by timePath from the shown file's
	 * parent folder (0 to 3 for numbered folders, 4 for "memo"). It is sent as SC and NSCN when
	 * editing.
	 */
	public static int folder = 0;
	/**
	 * Static, so it is shared by every instance; it is replaced with a fresh listing after a
	 * delete.
	 */
	private static String[] memoPath;
	
	/**
	 * Drawn behind text memos, and decoded as the base bitmap when a text memo is rendered to JPEG
	 * for send or move.
	 */
	private static int selectedBackgroundResourceID;
	
	private final String BackgroundKey = "TM_Background"; 
	
	private TextView ShowTextView;
	private TextView ShowNameView;
	private TextView ShowDataNameView;
	
	private String fileName;
	
	/**
	 * Filled by timePath from the shown file's last-modified time.
	 */
	private int mYear, mMonth, mDay, mHour, mMinute;
	
	private String mMemoTitle; 
	
	private int width, height;
	
	/**
	 * Records whether the text views are showing, so ShowMemo changes visibility only when moving
	 * between a text memo and an image memo.
	 */
	private boolean m_bTextViewAdded = false;
	
	private RelativeLayout mylayout = null;
	private ImageView fullimage_view = null;
	private ScrollView mTextScroll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lockslideshow);
		
		// Set before initView, which also expects MemoSelectActivity.memoPath and mIndex to be
		// filled already.
		folder = MemoSelectActivity.mcPath;
		
		initView();
	}

	private void initView(){

		mylayout = (RelativeLayout)findViewById(R.id.fullimage_layout);
		
		ShowNameView = (TextView)findViewById(R.id.ShowNameView);

		fullimage_view = (ImageView)findViewById( R.id.fullimage_view );
		ShowTextView = (TextView)findViewById(R.id.ShowTextView);
		ShowDataNameView = (TextView)findViewById(R.id.ShowDataNameView);
		
		mTextScroll = (ScrollView)findViewById(R.id.scroll);
		// The text views start hidden with the flag false, so the first text memo shown by
		// ShowMemo makes them visible.
		mTextScroll.setVisibility(View.GONE);
		m_bTextViewAdded = false;
		mylayout.removeViewInLayout(ShowTextView);
		
		memoPath = MemoSelectActivity.memoPath;
		
		mImageIndex = MemoSelectActivity.mIndex;
		
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		
		// Read from the default shared preferences under TM_Background, falling back to the first
		// pad.
		selectedBackgroundResourceID = PreferenceManager.getDefaultSharedPreferences(this).getInt(BackgroundKey, R.drawable.cm_memo_pad_001);
		if(memoPath[mImageIndex].contains(".txt")) {
			// text memos only accept a background from the text memo pad resource range
			if(selectedBackgroundResourceID < R.drawable.cm_memo_pad_001 || selectedBackgroundResourceID > R.drawable.cm_memo_pad_006) {
				selectedBackgroundResourceID =  R.drawable.cm_memo_pad_001;
			}
			ShowTextView.setTextColor(Color.BLACK);
		}
		// ShowMemo must run before timePath, because both read memoPath[mImageIndex].
		ShowMemo();
		timePath();
	}
	
	/**
	 * Indexed by MemoSelectActivity.mcPath to build the folder that is listed again after a
	 * delete; mcPath 4 takes the all-images branch instead.
	 */
	private static String mSubFolder[] = {"1", "2", "3", "4", "" };
	
	@Override
	public void onClick(View v) {

		final int id = v.getId();
		switch(id) {

		// Opens TextMemoActivity for a text memo or MultiMemoActivity for an image, then finishes
		// after a 600 ms timer once the editor has been started.
		case R.id.editButton:
			if(memoPath[mImageIndex].contains(".txt")) {
				Intent i = new Intent(this, TextMemoActivity.class);
				i.putExtra("Readonly", false);
				i.putExtra("TextPath", memoPath[mImageIndex]);
				i.putExtra("SC", folder);
				i.putExtra("NSCN", folder);
				i.putExtra("CSM", 1);
				startActivity(i);
				CountDownTimer cdt = new CountDownTimer(600, 200) {
		            @Override
		            public void onTick(long millisUntilFinished) { }

		            @Override
		            public void onFinish() { finish(); }
		        };
		        cdt.start();
			} else {
				Intent i = new Intent(this, MultiMemoActivity.class);
				i.putExtra("BG", memoPath[mImageIndex]);
				i.putExtra("SC", folder);
				i.putExtra("NSCN", folder);
				i.putExtra("CSM", 1);
				startActivity(i);
				CountDownTimer cdt = new CountDownTimer(600, 200) {
		            @Override
		            public void onTick(long millisUntilFinished) { }

		            @Override
		            public void onFinish() { finish(); }
		        };
		        cdt.start();
			}
			break;

		case R.id.deleteButton:
			if(memoPath != null && memoPath.length > 0) {
				fileName = new File(memoPath[mImageIndex]).getName();
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.setMessage(fileName + "\n" + getString(R.string.delete_confirm));
				dlg.setButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						String path = memoPath[mImageIndex];
						File outFile = new File(path);
						if(outFile.exists()) {
							if(memoPath[mImageIndex].contains(".txt")) {
								// Takes the name between the last '/' and ".txt", so
								// "/a/1/abc.txt" gives "abc", and the rendered "abc.jpg" under
								// TEXT_JPG_PATH is removed with it.
								String stem = memoPath[mImageIndex].substring(memoPath[mImageIndex].lastIndexOf("/") + 1, memoPath[mImageIndex].lastIndexOf(".txt"));
								String textjpgpath = stem + ".jpg";
								File jpgFile = new File(GlobalStorage.TEXT_JPG_PATH + textjpgpath);
								if(jpgFile.exists()) jpgFile.delete();
							}
							outFile.delete();
							// The database entry is keyed by the bare file name.
							ThumbnailActivity.DB.delete(outFile.getName());
							// The index moves past the deleted entry before the list is reloaded.
							// getP then clamps it: deleting index 4 of 5 gives 5, the new list has
							// 4 entries, and the result is 3.
							mImageIndex = mImageIndex + 1;
							ThumbnailActivity.mmNum = ThumbnailActivity.mmNum - 1;

							if(MemoSelectActivity.mcPath == 4) {
								fileList  = ImageFileUtil.getAllSortedImage();
								memoPath = new String[fileList.size()];
								for (int i=0; i<fileList.size(); i++) {
									memoPath[i] = fileList.get(i).getAbsolutePath();
								}
							} else {
								memoPath = ImageFileUtil.getSortedPicturePathList(GlobalStorage.MEMO_PATH + mSubFolder[MemoSelectActivity.mcPath], 1); 
							}

							// getP returns -1 for an empty list, so the result is used only in the
							// non-empty branch below.
							mImageIndex = getP(mImageIndex);
		
							if(memoPath != null && memoPath.length > 0) {
								mImageIndex = getP(mImageIndex);
								ShowMemo();
								timePath();
							} else {
								
								mylayout.setBackgroundDrawable(null);
								ShowNameView.setText(null);
								ShowDataNameView.setText(null);
								fullimage_view.setBackgroundDrawable(null);
								ShowTextView.setBackgroundDrawable(null);
								mMemoTitle = null;
								ShowTextView.setText(null);
								
								Toast.makeText(LockFullImageShowPage.this, getString(R.string.emptytext), Toast.LENGTH_SHORT).show();
								Intent i = new Intent( LockFullImageShowPage.this, MemoSelectActivity.class );// 새롭게 전환 하겠다는 뜻.
								i.putExtra("SC", MemoSelectActivity.mcPath);
					        	startActivity(i);
								CountDownTimer cdt = new CountDownTimer(600, 200) {
						            @Override
						            public void onTick(long millisUntilFinished) { }

						            @Override
						            public void onFinish() { finish(); }
						        };
						        cdt.start();
							}
						}
					}
				});
				dlg.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){}
				});
				dlg.show();
			}
			break;

		case R.id.arrowLeftButton:
			// Wraps from the first memo to the last.
			if(mImageIndex == 0)
				mImageIndex = memoPath.length - 1;
			else
				mImageIndex--;

			ShowMemo();
			timePath();
			
			// Puts text memos back to black text.
			checkImage();
			
			break;

		case R.id.arrowRightButton:
			// Wraps from the last memo to the first.
			if(mImageIndex == memoPath.length - 1) 
				mImageIndex = 0;
			else
				mImageIndex++;

			ShowMemo();
			timePath();

			checkImage();
			
			break;

		case R.id.sendButton:
			Toast.makeText(this, getString(R.string.send_warning), Toast.LENGTH_LONG).show();
			File[] lists = Environment.getExternalStorageDirectory().listFiles();
			// Goes ahead only when the external storage root lists more than two entries;
			// otherwise the SD_None toast is shown.
			if(lists != null && lists.length > 2) {
				String mMailFilename = memoPath[mImageIndex].substring(memoPath[mImageIndex].lastIndexOf("/") + 1);
				if(mMailFilename.contains(".txt")) {
					// A text memo is sent as a picture: the name is changed to .jpg, the pad
					// background is scaled to the display size, and the text view is drawn onto
					// it.
					mMailFilename = mMailFilename.substring(0, mMailFilename.lastIndexOf(".")) + ".jpg";
					final Bitmap bm_tmp = BitmapFactory.decodeStream(getResources().openRawResource(selectedBackgroundResourceID));
					final Bitmap bm = Bitmap.createScaledBitmap(bm_tmp, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), false);
					final Canvas saveBitmapCanvas = new Canvas(bm);
					ShowTextView.draw(saveBitmapCanvas);
					try {
						// Written to the tempmemo folder, which clearTemp empties when the Back
						// key is pressed.
						FileOutputStream imageOut = new FileOutputStream(new File(GlobalStorage.SD_PATH + "/canvasmemo/tempmemo/" + mMailFilename));
						bm.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
						imageOut.close();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
						return;
					}
					bm_tmp.recycle();
					bm.recycle();
				} else {
					try {
						// An image memo is decoded and re-encoded as JPEG at quality 100 under the
						// same name in tempmemo.
						final Bitmap b1 = BitmapFactory.decodeFile(memoPath[mImageIndex]);
						FileOutputStream imageOut = new FileOutputStream(new File(GlobalStorage.SD_PATH + "/canvasmemo/tempmemo/" + mMailFilename));
						b1.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
						imageOut.close();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				MediaScannerConnection.scanFile(this, new String[] { Environment.getExternalStorageDirectory().getPath() }, null, null);
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("image/*");
				i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + GlobalStorage.SD_PATH + "/canvasmemo/tempmemo/" + mMailFilename));
				try {
					startActivityForResult(Intent.createChooser(i, "Send mail..."), 5);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			} else
				Toast.makeText(this, R.string.SD_None, 100).show();
			break;

		// Copies the memo without deleting it. Text goes to Text_CanvasMemo/Text/ with its
		// rendered JPEG in Text_CanvasMemo/, and images are re-encoded into Multi_CanvasMemo/.
		case R.id.moveButton:
			if(memoPath != null && memoPath.length > 0) {
				File[] lists_m = Environment.getExternalStorageDirectory().listFiles();
				if(lists_m != null && lists_m.length > 2) {
					fileName = new File(memoPath[mImageIndex]).getName();
					AlertDialog dlg = new AlertDialog.Builder(this).create();
					dlg.setMessage(fileName + "\n" + getString(R.string.move_confirm));
					dlg.setButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							String mMoveFilename = memoPath[mImageIndex].substring(memoPath[mImageIndex].lastIndexOf("/") + 1);
							if(mMoveFilename.contains(".txt")) {
								try {
									
									FileInputStream fis = new FileInputStream(memoPath[mImageIndex]);
									Reader in = new InputStreamReader(fis, "UTF-8");
									// The buffer is sized by the bytes available. UTF-8 never
									// yields more chars than bytes, so one read takes the whole
									// text, and only the chars read are written.
									char[] charbuf = new char[fis.available()];
									int stringlen = in.read(charbuf);
									in.close();
									fis.close();
									FileOutputStream textOut = new FileOutputStream(new File(GlobalStorage.SD_PATH + "/canvasmemo/Text_CanvasMemo/Text/" + mMoveFilename));
									Writer out = new OutputStreamWriter(textOut, "UTF-8");
									out.write(charbuf, 0, stringlen);
									out.close();
									textOut.close();

									// Turns "abc.txt" into "abc.jpg" for the rendered picture.
									mMoveFilename = mMoveFilename.substring(0, mMoveFilename.lastIndexOf(".")) + ".jpg";
									final Bitmap bm_tmp = BitmapFactory.decodeStream(getResources().openRawResource(selectedBackgroundResourceID));
									final Bitmap bm = Bitmap.createScaledBitmap(bm_tmp, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), false);
									final Canvas saveBitmapCanvas = new Canvas(bm);
									ShowTextView.draw(saveBitmapCanvas);
									FileOutputStream imageOut = new FileOutputStream(new File(GlobalStorage.SD_PATH + "/canvasmemo/Text_CanvasMemo/" + mMoveFilename));
									bm.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
									imageOut.close();
									bm_tmp.recycle();
									bm.recycle();
								} catch (IOException e) {
									Toast.makeText(LockFullImageShowPage.this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
								}
							} else {
								try {
									final Bitmap b1 = BitmapFactory.decodeFile(memoPath[mImageIndex]);
									FileOutputStream imageOut = new FileOutputStream(new File(GlobalStorage.SD_PATH + "/canvasmemo/Multi_CanvasMemo/" + mMoveFilename));
									b1.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
									imageOut.close();
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					});
					dlg.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){}
					});
					dlg.show();
				} else
					Toast.makeText(this, R.string.SD_None, 100).show();
			}
			break;

		}
	}

	private void checkImage() {
		if(memoPath[mImageIndex].contains(".txt")) {
			ShowTextView.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * Returns n, clamped to the last index, when that path exists; otherwise it searches lower
	 * indices by recursion. It returns -1 when memoPath is null or empty.
	 */
	private int getP(int n) {
		int i = -1;
		if(memoPath != null && memoPath.length > 0) {
			if(n >= memoPath.length) {
				n = memoPath.length - 1;
			}
	
			File f = new File(memoPath[n]);
			if(f.exists()) {
				i = n;
			} else {
				i = getP(n-1);
			}
		}
		return i;
	}
	
	private void timePath() {
		File img = new File(memoPath[mImageIndex]);
		Time time = new Time();
		time.set(img.lastModified());
		mYear = time.year;
		// Time.month counts from 0, so 1 is added for display.
		mMonth = time.month + 1;
		mDay = time.monthDay;
		mHour = time.hour;
		mMinute = time.minute;
		folder = 4;
		// The folder "memo" maps to category5 and folder 4. A numeric folder name minus one
		// indexes FOLDER_NAME, so folder "2" gives index 1.
		if(!img.getParentFile().getName().equals("memo")) {
			folder = Integer.parseInt(img.getParentFile().getName()) - 1;
			mMemoTitle = GlobalStorage.FOLDER_NAME[folder];
		} else {
			mMemoTitle = getString(R.string.category5);
		}
		ShowNameView.setText(mMemoTitle);
		ShowNameView.setSelected(true);
		// Only the hour and minute are padded, so hour 9 and minute 5 show as "09:05".
		ShowDataNameView.setText(" " + mYear + "." + mMonth + "." + mDay + " " + addZero(mHour) + ":" + addZero(mMinute));
	}
	
	/**
	 * Pads values below 10 with one leading zero: 7 gives "07", while 12 stays "12".
	 */
	private String addZero(int i) {
		String number;
		
		if (i >= 10)
			number = String.valueOf(i);
		else
			number = "0" + i;
		
		return number;
	}
	
	/**
	 * Text memos get the pad background and their UTF-8 text, and a read error leaves the text
	 * empty. Other files become the image view's background through Drawable.createFromPath.
	 */
	private void ShowMemo() {
		
		if(memoPath[mImageIndex].contains(".txt")) {
			if(!m_bTextViewAdded) {
	    		m_bTextViewAdded = true;
				ShowTextView.setVisibility(View.VISIBLE);
				mTextScroll.setVisibility(View.VISIBLE);
			}
			fullimage_view.setBackgroundResource(selectedBackgroundResourceID);
            try {
                FileInputStream fis = new FileInputStream(memoPath[mImageIndex]);
                Reader in = new InputStreamReader(fis, "UTF-8");
                // Reads the whole file in one call, the same way the move step does.
                char[] charbuf = new char[fis.available()];
                int stringlen = in.read(charbuf);
                ShowTextView.setText(charbuf, 0, stringlen);
                in.close();
                fis.close();
            } catch (IOException e) {
                ShowTextView.setText("");
            }
		} else {
			if(m_bTextViewAdded) {
	    		m_bTextViewAdded = false;
				ShowTextView.setVisibility(View.INVISIBLE);
				mTextScroll.setVisibility(View.GONE);
			}
			fullimage_view.setBackgroundDrawable(Drawable.createFromPath(memoPath[mImageIndex]));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the temp files, reopens the selection screen for the same category and
		// finishes after 600 ms. Menu opens the options menu, and every key returns true.
		super.onKeyDown(keyCode, event);

		if(keyCode == KeyEvent.KEYCODE_BACK) {
			clearTemp();
			Intent i = new Intent(LockFullImageShowPage.this, MemoSelectActivity.class);
			i.putExtra("SC", MemoSelectActivity.mcPath);
			startActivity(i);
			
			CountDownTimer cdt = new CountDownTimer(600, 200) {
	            @Override
	            public void onTick(long millisUntilFinished) { }

	            @Override
	            public void onFinish() { finish(); }
	        };
	        cdt.start();
		}

		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}

		return true;
	}
	
	/**
	 * Deletes each file in tempmemo. listFiles gives null when the folder is missing, and that
	 * case returns early.
	 */
	public static void clearTemp() {
		File temp_dir = new File(GlobalStorage.SD_PATH + "/canvasmemo/tempmemo/");
		File[] imgList = temp_dir.listFiles();
		if(imgList == null || imgList.length == 0) return;
		for (int i=0; i<imgList.length; i++) {
			imgList[i].delete();
		}
	}
	
	@Override
	public void finish() {
		findViewById(R.id.Name).setBackgroundDrawable(null);
		mylayout.setBackgroundDrawable(null);
		ShowNameView.setText(null);
		ShowDataNameView.setText(null);
		fullimage_view.setBackgroundDrawable(null);
		
		ShowTextView.setBackgroundDrawable(null);
		mMemoTitle = null;
		ShowTextView.setText(null);
		
		mTextScroll.setBackgroundDrawable(null);
		mTextScroll.setVisibility(View.GONE);
		
		System.gc();
		
		super.finish();
	}
}
