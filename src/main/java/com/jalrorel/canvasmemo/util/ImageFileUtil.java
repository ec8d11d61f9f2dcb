/*
 * Gathers regular files whose names end in .jpg or .txt, in any letter case, through addMemoFiles,
 * then sorts them by File.lastModified. A folder that is missing or cannot be listed adds nothing,
 * so the result can be empty but is never null.
 */
package com.jalrorel.canvasmemo.util;

import com.jalrorel.canvasmemo.GlobalStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the memo files (.jpg drawn memos, .txt text memos), newest first by modification time,
 * the order in which the database lists them.
 */
public class ImageFileUtil
{
	/**
	 * Newest first. Collections.sort is stable, so files with equal times keep the order listFiles
	 * gave them.
	 */
	private static final Comparator<File> NEWEST_FIRST = new Comparator<File>() {
		@Override
		public int compare(File a, File b) {
			return Long.compare(b.lastModified(), a.lastModified());
		}
	};

	/**
	 * Every memo directly in MEMO_PATH and in its subfolders 1 to 4.
	 */
	public static ArrayList<File> getAllSortedImage()
	{
		ArrayList<File> files = new ArrayList<File>();
		addMemoFiles(files, new File(GlobalStorage.MEMO_PATH));
		// The number is appended straight to MEMO_PATH, so MEMO_PATH must end with a separator.
		// For example, ".../memo/" with i = 3 gives ".../memo/3/".
		for (int i = 1; i < 5; i++)
			addMemoFiles(files, new File(GlobalStorage.MEMO_PATH + i + "/"));
		Collections.sort(files, NEWEST_FIRST);
		return files;
	}

	/**
	 * The absolute paths of the memos in one folder; order 1 is newest first, any other oldest
	 * first.
	 */
	public static String[] getSortedPicturePathList(String folder, int order)
	{
		ArrayList<File> files = new ArrayList<File>();
		addMemoFiles(files, new File(folder));
		// The reverse of newest-first gives oldest-first for any order value other than 1.
		Collections.sort(files, order == 1 ? NEWEST_FIRST : Collections.reverseOrder(NEWEST_FIRST));
		String[] paths = new String[files.size()];
		for (int i = 0; i < paths.length; i++)
			paths[i] = files.get(i).getAbsolutePath();
		return paths;
	}

	private static void addMemoFiles(ArrayList<File> files, File dir)
	{
		File[] list = dir.listFiles();
		// listFiles returns null for a path that is missing or is not a directory.
		if (list == null)
			return;
		for (File f : list) {
			// Lower-casing first lets names such as "A.JPG" match.
			String name = f.getName().toLowerCase();
			if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".txt")))
				files.add(f);
		}
	}
}
