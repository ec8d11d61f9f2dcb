/*
 * Sets up app-wide state for the memo app: one constructor call records the display size, loads
 * the four folder titles from the default preferences, and creates the internal and
 * external-storage directories the app writes to. Results live in public static fields, so other
 * code reads them without holding the instance. sizeCH later totals memo count and size under
 * MEMO_PATH, so it should run after the constructor has set that path.
 */
package com.jalrorel.canvasmemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

public class GlobalStorage 
{

	public static int DISPLAY_WIDTH;
	public static int DISPLAY_HEIGHT;
	public static int DISPLAY_TITLE_HEIGHT = 25;
	public static String MEMO_PATH = "/data/data/com.jalrorel.canvasmemo/memo/";
	public static String TEXT_JPG_PATH = "/data/data/com.jalrorel.canvasmemo/textjpg/";
	public static String[] FOLDER_NAME;
	public static String SD_PATH;

	//	-- 메모 용량 체크용 -- //
	public static long totalsize = 0L;
	public static long checkSize = 0L;
	public static int memonum = 0;

	@SuppressWarnings("static-access")
	public GlobalStorage(Context context, int system_width, int system_height) 
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		this.FOLDER_NAME = new String[4];
		
		this.FOLDER_NAME[0] = sp.getString(TODOLIST, TODOLIST);
		this.FOLDER_NAME[1] = sp.getString(IDEA, IDEA);
		this.FOLDER_NAME[2] = sp.getString(SCHEDULE, SCHEDULE);
		this.FOLDER_NAME[3] = sp.getString(SHOPPING, SHOPPING);
		
		// The app's data folder, /data/data/com.jalrorel.canvasmemo/ on a device.
		String dataDir = context.getFilesDir().getParent();
		this.MEMO_PATH = dataDir + "/memo/";
		this.TEXT_JPG_PATH = dataDir + "/textjpg/";
		
		File memodir = new File(MEMO_PATH);
		if(!memodir.exists())
			memodir.mkdir();
		File textjpgdir = new File(TEXT_JPG_PATH);
		if(!textjpgdir.exists())
			textjpgdir.mkdir();

		SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		// mkdir creates only one level, so each parent is made before its child, such as
		// canvasmemo before tempmemo and Text_CanvasMemo before Text.
		File tempdir1 = new File(SD_PATH + "/canvasmemo/");
		if(!tempdir1.exists())
			tempdir1.mkdir();
		File tempdir2 = new File(SD_PATH + "/canvasmemo/tempmemo/");
		if(!tempdir2.exists())
			tempdir2.mkdir();
		File movedir1 = new File(SD_PATH + "/canvasmemo/Text_CanvasMemo/");
		if(!movedir1.exists())
			movedir1.mkdir();
		File movedir2 = new File(SD_PATH + "/canvasmemo/Text_CanvasMemo/Text");
		if(!movedir2.exists())
			movedir2.mkdir();

		File movedir3 = new File(SD_PATH + "/canvasmemo/Multi_CanvasMemo/");
		if(!movedir3.exists())
			movedir3.mkdir();
		File	widgetdir2 = new File(SD_PATH+"/canvasmemo/widgetmemo/");
		if(!widgetdir2.exists())
			widgetdir2.mkdir();
	
		DISPLAY_WIDTH = system_width;
		// For example, a 480 by 800 screen gives a width of 480 and a height of 775.
		DISPLAY_HEIGHT = system_height - DISPLAY_TITLE_HEIGHT;
	}

	private String TODOLIST = "ToDo List";
	private String IDEA = "Idea!";
	private String SCHEDULE = "Schedule";
	private String SHOPPING = "Shopping";

	public static void sizeCH() 
	{
		File dir = new File(MEMO_PATH);
		
		// Counters are reset so that repeated calls don't add to earlier totals.
		totalsize = 0L;
		checkSize = 0L;
		memonum = 0;

		if(dir.exists() && dir.isDirectory())
		{
			File[] fileList = dir.listFiles();
			long fileSize=0;
			for(int i=0; i<fileList.length;i++)
			{
				// The subdirectories "1" to "4" are counted below, by their files.
				if(fileList[i].isDirectory())
					continue;
				fileSize = fileList[i].length();
				totalsize = totalsize + fileSize;
				memonum++;
			}
			for(int i=1;i<5;i++)
			{
				File dir1 = new File(MEMO_PATH + i +"/");
				File[] fileList1 = dir1.listFiles();
				// a folder subdirectory may not exist yet
				if(fileList1 == null)
					continue;
				for(int j=0; j<fileList1.length;j++)
				{
					fileSize = fileList1[j].length();
					totalsize = totalsize + fileSize;
					memonum++;
				}
				
			}
		}

		// Integer division truncates to whole megabytes, so 3,000,000 bytes gives 2929, then 2.
		checkSize = (totalsize / 1024)/1024;
	}
}
