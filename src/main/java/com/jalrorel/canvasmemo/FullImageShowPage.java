/*
 * Shows one memo at a time from the shared path list `MemoSelectActivity.memoPath`. An image memo
 * becomes the background of the image view; a text file is read into a text view over a memo pad
 * picture chosen in preferences. The arrows step through the list and wrap at both ends, and any
 * memo the database marks as locked is skipped. The header shows a title taken from the file's
 * parent folder and the file's modification time. Edit opens an editor and delete removes the file
 * and its database row; send and move write JPEG (and text) copies to other folders, and every way
 * out ends in the overridden `finish()`, which releases views.
 */
package com.jalrorel.canvasmemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources.NotFoundException;
import android.database.Cursor;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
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

public class FullImageShowPage extends Activity implements OnClickListener {

	private ImageView fullimage_view;
	private TextView ShowTextView;
	private TextView ShowNameView;
	private TextView ShowDataNameView;
	private ScrollView mTextScroll;
	private ImageButton mEditButton;
	private ImageButton mDeleteButton;
	private ImageButton mArrowLeft;
	private ImageButton mArrowRight;

	private ImageButton mSendButton;
	private ImageButton mMoveButton;

	private String fileName;
	private int mImageIndex; // 이미지의 인덱스값

	private int mYear, mMonth, mDay, mHour, mMinute;

	/**
	 * Indexes 0 to 3 give the numbered subfolders under `MEMO_PATH`. Index 4 gives the empty
	 * string, so the path is `MEMO_PATH` itself; the delete code only uses this table when
	 * `mcPath` is not 4.
	 */
	private static String[] mSubFolder = { "1", "2", "3", "4", "" };
	/**
	 * Pad drawable used in two places: as the background behind a text memo, and as the base
	 * bitmap when a text memo is rendered to JPEG for send or move.
	 */
	private static int selectedBackgroundResourceID;
	private static ArrayList<File> allImageFiles;
	
	/**
	 * Row positions in the folder's database cursor whose third column is "f", filled by
	 * `lockupdate()`. Only its size is read, as the count of memos that can be shown.
	 */
	private ArrayList<Integer> mNoLockMemo;

	/**
	 * Copied from `mcPath` in `onCreate` so that `lockupdate()` queries the right folder.
	 * `timePath()` then overwrites it with 0 to 3, or 4, taken from the shown file's parent
	 * directory.
	 */
	public static int folder;

	private String mMemoTitle;
	/**
	 * Shared with `MemoSelectActivity`, and replaced by a freshly listed array after each delete.
	 */
	private static String[] memoPath;

	/**
	 * Number of unlocked memos; it is decremented on delete. A value of 1 or less hides both
	 * arrows, and 0 after a delete sends the user back to the list.
	 */
	private int mmListNum;

	private RelativeLayout mylayout;

	/**
	 * Tracks whether the text views are currently shown, so their visibility is only changed when
	 * the memo kind switches between text and image.
	 */
	private boolean m_bTextViewAdded = false;
	private final String BackgroundKey = "TM_Background";

	private int mmdelcnt = 0;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.slideshow);

		// This must be set before `initView()`, because `lockupdate()` inside it reads `folder`.
		folder = MemoSelectActivity.mcPath;
		
		// The list must exist before `initView()` calls `lockupdate()`, which appends to it.
		mNoLockMemo = new ArrayList<Integer>();
		initView();

	}

	// 화면 구성
	private void initView() {
		mylayout = (RelativeLayout) findViewById(R.id.fullimage_layout);
		ShowNameView = (TextView) findViewById(R.id.ShowNameView);
		fullimage_view = (ImageView) findViewById(R.id.fullimage_view);
		ShowTextView = (TextView) findViewById(R.id.ShowTextView);
		ShowDataNameView = (TextView) findViewById(R.id.ShowDataNameView);
		mEditButton = (ImageButton) findViewById(R.id.editButton);
		mEditButton.setOnClickListener(this);
		mDeleteButton = (ImageButton) findViewById(R.id.deleteButton);
		mDeleteButton.setOnClickListener(this);
		mArrowLeft = (ImageButton) findViewById(R.id.arrowLeftButton);
		mArrowLeft.setOnClickListener(this);
		mArrowRight = (ImageButton) findViewById(R.id.arrowRightButton);
		mArrowRight.setOnClickListener(this);
		mTextScroll = (ScrollView) findViewById(R.id.scroll);
		mTextScroll.setVisibility(View.GONE);
		m_bTextViewAdded = false;
		mylayout.removeViewInLayout(ShowTextView);
		memoPath = MemoSelectActivity.memoPath;
		// Fills `mNoLockMemo` before its size is read into `mmListNum` below.
		lockupdate();
		mImageIndex = MemoSelectActivity.mIndex;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// With no saved choice, the first memo pad is used.
		selectedBackgroundResourceID = preferences.getInt(BackgroundKey,
				R.drawable.cm_memo_pad_001);

		if (memoPath[mImageIndex].contains(".txt")) {
			// text memos only accept the memo pad backgrounds
			if (!((selectedBackgroundResourceID >= R.drawable.cm_memo_pad_001) && (selectedBackgroundResourceID <= R.drawable.cm_memo_pad_006))) {
				selectedBackgroundResourceID = R.drawable.cm_memo_pad_001;
			}
			ShowTextView.setTextColor(Color.BLACK);
		}

		mSendButton = (ImageButton) findViewById(R.id.sendButton);
		mSendButton.setOnClickListener(this);
		mMoveButton = (ImageButton) findViewById(R.id.moveButton);
		mMoveButton.setOnClickListener(this);

		mmListNum = mNoLockMemo.size();
		Log.d("!#!@#@!#@!#@#!@#!@#!@#!@", "@#$#@%$@%#$%$#%#$%" + mmListNum);

		// With one unlocked memo or none, there is nothing to step to, so the arrows are hidden
		// and lose their listeners.
		if (mmListNum <= 1) {
			mArrowLeft.setOnClickListener(null);
			mArrowLeft.setVisibility(View.GONE);
			mArrowRight.setOnClickListener(null);
			mArrowRight.setVisibility(View.GONE);
		}
		// Direction 0 means that if the starting memo is locked, the search for a showable memo
		// goes backwards.
		ShowMemo(0);
		timePath(); // 날짜 출력
	}
	
	/**
	 * Walks every row of the folder cursor and records the position of each row whose column 2 is
	 * "f". Calling `equals` on the literal also handles a null column. Positions are appended to
	 * whatever the list already holds.
	 */
	private void lockupdate() {
		Cursor c = ThumbnailActivity.DB.selectFolder(folder);
		c.moveToFirst();
		for (int i=0; i<c.getCount(); i++) {
			if (("f").equals(c.getString(2))) {
				mNoLockMemo.add(i);
			}
			c.moveToNext();
		}
		c.close();
		
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.editButton: // 수정버튼 클릭
			// Text memos open `TextMemoActivity` with the path as "TextPath"; image memos open
			// `MultiMemoActivity` with the path as "BG". Both get the current folder as "SC" and
			// "NSCN".
			if (memoPath[mImageIndex].contains(".txt")) {
				Intent i = new Intent(FullImageShowPage.this,
						TextMemoActivity.class);
				i.putExtra("Readonly", false);
				i.putExtra("TextPath", memoPath[mImageIndex]);
				i.putExtra("SC", folder);
				i.putExtra("NSCN", folder);
				i.putExtra("CSM", 1);
				startActivity(i);

				// This activity finishes 600 ms after the editor is started; the ticks do nothing.
				// `finish()` is overridden to release drawables first.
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
				Intent i = new Intent(FullImageShowPage.this,
						MultiMemoActivity.class);
				i.putExtra("BG", memoPath[mImageIndex]);
				i.putExtra("SC", folder);
				i.putExtra("NSCN", folder);
				i.putExtra("CSM", 1);
				startActivity(i);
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
			break;
		case R.id.deleteButton: // 삭제버튼 클릭
			// With no paths there is nothing to name in the dialog or delete.
			if (memoPath == null || memoPath.length <= 0) {
				return;
			}
			Log.d("~~~~~~~~~~~~~~~~~~~~~~~",
					"23$@#$#@$#@$#@$#@$" + mmListNum);
			File imageFile = new File(memoPath[mImageIndex]);
			fileName = imageFile.getName();
			AlertDialog safe = new AlertDialog.Builder(this).create();
			safe.setMessage(fileName + "\n"
					+ getString(R.string.delete_confirm));
			safe.setButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							File outFile = new File(memoPath[mImageIndex]);
							// The bare file name after the last slash is the key for the database
							// row.
							String delDB = memoPath[mImageIndex]
									.substring(memoPath[mImageIndex]
											.lastIndexOf("/") + 1);

							if (outFile.exists()) {
								if (memoPath[mImageIndex].contains(".txt")) {
									// The stem lies between the last slash and ".txt", so
									// ".../note.txt" gives "note". Its rendered picture is
									// "note.jpg" under `TEXT_JPG_PATH`, and it is removed together
									// with the text file.
									String stem = memoPath[mImageIndex]
											.substring(
													memoPath[mImageIndex]
															.lastIndexOf("/") + 1,
													memoPath[mImageIndex]
															.lastIndexOf(".txt"));

									String textjpgpath = stem + ".jpg";
									File jpgFile = new File(GlobalStorage.TEXT_JPG_PATH + textjpgpath);

									if (jpgFile.exists()) {
										jpgFile.delete();
									}
								}

								outFile.delete();
								if (delDB != null) {
									ThumbnailActivity.DB.delete(delDB);
								}
								// Both the local count and the thumbnail screen's count drop by
								// one for the removed memo.
								mmListNum--;
								ThumbnailActivity.mmNum--;

								// `mcPath` 4 lists every memo image from all folders. Any other
								// value relists only that numbered subfolder.
								if (MemoSelectActivity.mcPath == 4) {
									allImageFiles = ImageFileUtil
											.getAllSortedImage();
									memoPath = new String[allImageFiles.size()];
									for (int i = 0; i < allImageFiles.size(); ++i) {
										memoPath[i] = allImageFiles.get(i)
												.getAbsolutePath();
									}
								} else {
									memoPath = ImageFileUtil
											.getSortedPicturePathList(
													GlobalStorage.MEMO_PATH + mSubFolder[MemoSelectActivity.mcPath], 1);
								}
								
								lockupdate();

								// With nothing left to show, drawables and text are released, and
								// the user returns to the memo list the viewer was opened from.
								if (mmListNum == 0) {

									findViewById(R.id.Name).setBackgroundDrawable(
											null);
									mylayout.setBackgroundDrawable(null);
									ShowNameView.setText(null);
									ShowDataNameView.setText(null);
									fullimage_view.setBackgroundDrawable(null);
									ShowTextView.setBackgroundDrawable(null);
									mEditButton.setBackgroundDrawable(null);
									mDeleteButton.setBackgroundDrawable(null);
									mSendButton.setBackgroundDrawable(null);
									mMoveButton.setBackgroundDrawable(null);

									findViewById(R.id.preview_menu)
											.setBackgroundDrawable(null);

									mMemoTitle = null;

									ShowTextView.setText(null);
									mTextScroll.setBackgroundDrawable(null);
									mTextScroll.setVisibility(View.GONE);

									mArrowRight.setBackgroundDrawable(null);
									mArrowLeft.setBackgroundDrawable(null);

									Toast.makeText(FullImageShowPage.this,
											getString(R.string.emptytext), Toast.LENGTH_SHORT)
											.show();

									Intent i = new Intent(
											FullImageShowPage.this,
											MemoSelectActivity.class);
									i.putExtra("SC", MemoSelectActivity.mcPath);
									startActivity(i);

									CountDownTimer cdt = new CountDownTimer(
											600, 200) {
										@Override
										public void onTick(
												long millisUntilFinished) {
										}

										@Override
										public void onFinish() {
											finish();
										}

									};
									cdt.start();
									return;
								}

								else {
									lockupdate();
									// If the deleted memo was last, the index falls back to 0. For
									// example, deleting index 2 of 3 leaves 2 paths, so the index
									// becomes 0.
									if (mImageIndex >= memoPath.length) {
										mImageIndex = 0;
									}
									// Direction 1 means a locked memo at the new index is skipped
									// forwards.
									ShowMemo(1);
									timePath();
								}
							}
						}
					});
			safe.setButton2(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 아무작업안함
						}
					});
			safe.show();
			break;

		case R.id.arrowLeftButton:
			jumpMemo(0);
			break;

		case R.id.arrowRightButton:
			jumpMemo(1);
			break;

		case R.id.sendButton:
			// The warning appears whether or not the export below succeeds.
			Toast.makeText(this, getString(R.string.send_warning), Toast.LENGTH_LONG).show();
			File[] lists = Environment.getExternalStorageDirectory()
					.listFiles();

			// Storage counts as available only when the external storage root lists more than two
			// entries; otherwise the `SD_None` message is shown.
			if (lists != null && lists.length > 2) {
				String mMailFilename = memoPath[mImageIndex]
						.substring(memoPath[mImageIndex].lastIndexOf("/") + 1);

				// An image memo is decoded and written again as quality-100 JPEG under the same
				// name in tempmemo, which `clearTemp()` empties on Back.
				if (!(mMailFilename.contains(".txt"))) {
					try {
						Bitmap b1 = BitmapFactory
								.decodeFile(memoPath[mImageIndex]);
						FileOutputStream fos1 = new FileOutputStream(new File(
								GlobalStorage.SD_PATH
										+ "/canvasmemo/tempmemo/"
										+ mMailFilename));
						b1.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
						fos1.close();

					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
						return;
					}

				} else {
					// A text memo is exported as a picture, so "note.txt" becomes "note.jpg".
					mMailFilename = mMailFilename.substring(0,
							mMailFilename.lastIndexOf("."))
							+ ".jpg";

					// The pad is scaled to `GlobalStorage`'s display size, and the text view draws
					// itself onto it. The picture therefore shows the text as laid out on screen.
					Bitmap bm_tmp = BitmapFactory.decodeStream(getResources()
							.openRawResource(selectedBackgroundResourceID));
					Bitmap bm = Bitmap.createScaledBitmap(bm_tmp,
							GlobalStorage.DISPLAY_WIDTH,
							GlobalStorage.DISPLAY_HEIGHT, false);
					Canvas saveBitmapCanvas = new Canvas(bm);

					ShowTextView.draw(saveBitmapCanvas);

					try {
						FileOutputStream fos1 = new FileOutputStream(new File(
								GlobalStorage.SD_PATH
										+ "/canvasmemo/tempmemo/"
										+ mMailFilename));
						bm.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
						fos1.close();

					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
						return;
					}
					bm_tmp.recycle();
					bm.recycle();
				}

				// This asks for a media rescan of external storage so the new file can be found.
				MediaScannerConnection.scanFile(this, new String[] { Environment
						.getExternalStorageDirectory().getPath() }, null, null);

				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("image/*");
				i.putExtra(
						Intent.EXTRA_STREAM,
						Uri.parse("file://" + GlobalStorage.SD_PATH
								+ "/canvasmemo/tempmemo/" + mMailFilename));
				try {
					startActivityForResult(Intent.createChooser(i,
							"Send mail..."), 5);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(FullImageShowPage.this,
							"There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.SD_None, 100).show();
			}
			break;

		case R.id.moveButton:
			// Nothing happens when there are no paths. The storage check below is the same one the
			// send button uses.
			if (memoPath != null && memoPath.length > 0) {
				File[] files = Environment.getExternalStorageDirectory()
						.listFiles();
				if (files != null && files.length > 2) {
					File imageFile3 = new File(memoPath[mImageIndex]);
					fileName = imageFile3.getName();
					AlertDialog safe3 = new AlertDialog.Builder(this)
							.create();
					safe3.setMessage(fileName + "\n"
							+ getString(R.string.move_confirm));
					safe3.setButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The move writes copies into the export folders. Nothing in
									// this handler deletes the source file or its database row.
									String mMoveFilename = memoPath[mImageIndex]
											.substring(memoPath[mImageIndex]
													.lastIndexOf("/") + 1);

									// For text, the characters are first copied as UTF-8 into
									// `Text_CanvasMemo/Text/`. Then the pad, scaled to the
									// window's display size, gets the text view drawn on it and is
									// saved as the ".jpg" name in `Text_CanvasMemo/`.
									if (mMoveFilename.contains(".txt")) {
										try {
											FileInputStream fis = new FileInputStream(
													memoPath[mImageIndex]);
											Reader in = new InputStreamReader(
													fis, "UTF-8");
											// The buffer is sized from the bytes `available()`
											// reports, and a single read fills it. Only the
											// `stringlen` characters actually read are written
											// out.
											char[] charbuf = new char[fis
													.available()];
											int stringlen = in.read(charbuf);
											in.close();
											fis.close();

											FileOutputStream fos = new FileOutputStream(
													new File(
															GlobalStorage.SD_PATH
																	+ "/canvasmemo/Text_CanvasMemo/Text/"
																	+ mMoveFilename));
											Writer out = new OutputStreamWriter(
													fos, "UTF-8");
											out.write(charbuf, 0, stringlen);
											out.close();
											fos.close();

											mMoveFilename = mMoveFilename
													.substring(
															0,
															mMoveFilename
																	.lastIndexOf("."))
													+ ".jpg";

											Bitmap bm_tmp = BitmapFactory
													.decodeStream(getResources()
															.openRawResource(
																	selectedBackgroundResourceID));
											Bitmap bm = Bitmap
													.createScaledBitmap(
															bm_tmp,
															getWindowManager()
																	.getDefaultDisplay()
																	.getWidth(),
															getWindowManager()
																	.getDefaultDisplay()
																	.getHeight(),
															false);
											Canvas saveBitmapCanvas = new Canvas(
													bm);

											ShowTextView
													.draw(saveBitmapCanvas);

											FileOutputStream fos1 = new FileOutputStream(
													new File(
															GlobalStorage.SD_PATH
																	+ "/canvasmemo/Text_CanvasMemo/"
																	+ mMoveFilename));
											bm.compress(
													Bitmap.CompressFormat.JPEG,
													100, fos1);
											fos1.close();
											bm_tmp.recycle();
											bm.recycle();

										} catch (IOException e) {
											// Any IO failure in the copy or render shows
											// `save_fail`; no media scan follows on this branch.
											Toast.makeText(FullImageShowPage.this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
										}

									} else {
										try {
											// For images, the memo is re-encoded as quality-100
											// JPEG under the same name in `Multi_CanvasMemo/`.
											Bitmap b1 = BitmapFactory
													.decodeFile(memoPath[mImageIndex]);

											FileOutputStream fos1 = new FileOutputStream(
													new File(
															GlobalStorage.SD_PATH
																	+ "/canvasmemo/Multi_CanvasMemo/"
																	+ mMoveFilename));
											b1.compress(
													Bitmap.CompressFormat.JPEG,
													100, fos1);
											fos1.close();

										} catch (NotFoundException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}

										MediaScannerConnection.scanFile(
												FullImageShowPage.this,
												new String[] { Environment
														.getExternalStorageDirectory()
														.getPath() }, null, null);
									}
								}
							});
					safe3.setButton2(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 아무작업안함
								}
							});
					safe3.show();
				} else {
					Toast.makeText(this, R.string.SD_None, 100).show();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Text memos are drawn in black; this is repeated after each arrow step.
	 */
	private void checkImage() {
		if (memoPath[mImageIndex].contains(".txt")) {
			ShowTextView.setTextColor(Color.BLACK);
		}
	}

	// 날짜정보를 메모 이미지로 부터 추출
	private void timePath() {
		// The header date comes from the file's last-modified time. `Time.month` starts at 0,
		// hence the +1.
		File img = new File(memoPath[mImageIndex]);
		Time time = new Time();
		time.set(img.lastModified());

		mYear = time.year;
		mMonth = time.month + 1;
		mDay = time.monthDay;
		mHour = time.hour;
		mMinute = time.minute;
		// 4 stands for files directly in the "memo" directory, which get the `category5` title.
		folder = 4;

		if (!img.getParentFile().getName().equals("memo")) {
			// Other parent folders must have numeric names, or `parseInt` throws. A file in
			// ".../2/" gives `folder` 1 and the title `FOLDER_NAME[1]`.
			folder = Integer.parseInt(img.getParentFile().getName()) - 1;
			mMemoTitle = GlobalStorage.FOLDER_NAME[folder];
		} else {
			mMemoTitle = getString(R.string.category5);
		}

		ShowNameView.setText(mMemoTitle);
		ShowNameView.setSelected(true);
		// Hour and minute are padded, so 9 and 5 show as "09:05". Year, month and day are not
		// padded.
		ShowDataNameView.setText(" " + mYear + "." + mMonth + "." + mDay + " "
				+ addZero(mHour) + ":" + addZero(mMinute) + "");
	}

	private String addZero(int i) {
		// Values under 10 get a leading zero, so 7 gives "07" and 12 gives "12".
		return (i >= 10) ? String.valueOf(i) : "0" + String.valueOf(i);
	}

	/**
	 * direction 0 steps back and any other value steps forward, wrapping at both ends. With 5 memos,
	 * going back from 0 gives 4 and going forward from 4 gives 0.
	 */
	private void jumpMemo(int direction) {
		if (direction == 0) {
			if (mImageIndex == 0) {
				mImageIndex = memoPath.length - 1;
			} else {
				mImageIndex--;
			}
			// `ShowMemo` gets the same direction, so if the new memo is locked it keeps stepping
			// the same way.
			ShowMemo(0);
			timePath();
			checkImage();
		} else {
			if (mImageIndex == memoPath.length - 1) {
				mImageIndex = 0;
			} else {
				mImageIndex++;
			}
			ShowMemo(1);
			timePath();
			checkImage();
		}
	}

	private void ShowMemo(int direction) {
		// The lock check uses the bare file name as its database key. For a locked memo,
		// `jumpMemo` and `ShowMemo` call each other, advancing one index per round until an
		// unlocked memo is reached.
		if (ThumbnailActivity.DB.isLockMemo(memoPath[mImageIndex].substring(memoPath[mImageIndex].lastIndexOf("/") + 1))) {
			jumpMemo(direction);
		} else {
			if (memoPath[mImageIndex].contains(".txt")) {
				// The text views are made visible only when switching from an image memo.
				if (m_bTextViewAdded == false) {
					m_bTextViewAdded = true;
					ShowTextView.setVisibility(View.VISIBLE);
					mTextScroll.setVisibility(View.VISIBLE);
				}
				// The pad is set as the image view's background, and the scrolling text sits over
				// it.
				fullimage_view.setBackgroundResource(selectedBackgroundResourceID);

				try {
					FileInputStream fis = new FileInputStream(
							memoPath[mImageIndex]);
					Reader in = new InputStreamReader(fis, "UTF-8");
					char[] charbuf = new char[fis.available()];
					int stringlen = in.read(charbuf);
					// Only the characters actually decoded are shown, so a shorter read does not
					// show trailing empty slots.
					ShowTextView.setText(charbuf, 0, stringlen);
					in.close();
					fis.close();

				} catch (IOException e) {
					// A failed read leaves an empty text view rather than the previous memo's
					// text.
					ShowTextView.setText("");
				}

			} else {
				// When coming from a text memo, the text is hidden and its scroll view removed
				// from layout before the image is drawn.
				if (m_bTextViewAdded == true) {
					m_bTextViewAdded = false;
					ShowTextView.setVisibility(View.INVISIBLE);
					mTextScroll.setVisibility(View.GONE);
				}
				fullimage_view.setBackgroundDrawable(Drawable
						.createFromPath(memoPath[mImageIndex]));
			}
		}

		// Checked again on every display, because a delete can lower `mmListNum` while the viewer
		// is open.
		if (mmListNum <= 1) {
			mArrowLeft.setOnClickListener(null);
			mArrowLeft.setVisibility(View.GONE);
			mArrowRight.setOnClickListener(null);
			mArrowRight.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The superclass still sees the key, but returning true marks every key as handled here.
		super.onKeyDown(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Export copies in tempmemo are kept until the user leaves with Back.
			clearTemp();
			Intent i = new Intent(FullImageShowPage.this,
					MemoSelectActivity.class);
			// The list screen reopens on the folder it was showing, then this activity finishes
			// after 600 ms.
			i.putExtra("SC", MemoSelectActivity.mcPath);
			startActivity(i);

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
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		return true;
	}

	/**
	 * Deletes each entry directly inside tempmemo. A missing or empty directory returns at once.
	 */
	public static void clearTemp() {
		File temp_dir = new File(GlobalStorage.SD_PATH + "/canvasmemo/tempmemo/");
		File[] imgList = temp_dir.listFiles();
		if (imgList == null || imgList.length == 0) {
			return;
		} else {
			for (int i = 0; i < imgList.length; i++)
				imgList[i].delete();
		}
	}

	/**
	 * Every exit passes through here, including the delayed timers. It drops all backgrounds,
	 * texts and the title, and asks for garbage collection before the real finish.
	 */
	public void finish() {

		findViewById(R.id.Name).setBackgroundDrawable(
				null);
		mylayout.setBackgroundDrawable(null);
		ShowNameView.setText(null);
		ShowDataNameView.setText(null);
		fullimage_view.setBackgroundDrawable(null);
		ShowTextView.setBackgroundDrawable(null);
		mEditButton.setBackgroundDrawable(null);
		mDeleteButton.setBackgroundDrawable(null);
		mSendButton.setBackgroundDrawable(null);
		mMoveButton.setBackgroundDrawable(null);

		findViewById(R.id.preview_menu)
				.setBackgroundDrawable(null);

		mMemoTitle = null;

		ShowTextView.setText(null);
		mTextScroll.setBackgroundDrawable(null);
		mTextScroll.setVisibility(View.GONE);

		mArrowRight.setBackgroundDrawable(null);
		mArrowLeft.setBackgroundDrawable(null);

		System.gc();

		super.finish();
	}

}
