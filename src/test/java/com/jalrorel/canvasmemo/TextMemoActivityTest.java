/*
 * Drives the text memo editor end to end under Robolectric. Helpers open a new memo from the
 * launcher or from a folder's list, type through the input connection, save through the naming
 * dialog, and read back files and database rows; each step follows the started activity with
 * AppTestSupport.follow. The tests cover the header's folder and time, the pad and text size,
 * folder picking through SelectFolderActivity results, and saving to a per-folder text file plus a
 * JPG and a row. They also cover the fifteen-line limit and what Back does to new and to opened
 * memos. State is shared through the static ThumbnailActivity.DB and MemoSelectActivity.memoPath,
 * and the chosen pad carries over from one memo to the next.
 */
package com.jalrorel.canvasmemo;

import static com.jalrorel.canvasmemo.AppTestSupport.follow;
import static com.jalrorel.canvasmemo.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrorel.canvasmemo.util.ImageFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

/** The text memo, run from the launcher and the memo lists as a user would. */
@RunWith(RobolectricTestRunner.class)
public class TextMemoActivityTest {
    /**
     * These are the exact ARGB values expected at page point (200, 300). PAD1 is the value for a
     * new memo; PAD3 is the value after the third pad button. Screenshots compare them whole,
     * while the saved JPG compares only the low byte within 8.
     */
    private static final int PAD1 = 0xfffff6b0, PAD3 = 0xffd8ecff;
    /**
     * Index 0..3 selects launcher buttons c1..c4. The tests pair these with stored folder numbers
     * 1..4 (folder + 1) in paths and rows.
     */
    private static final int[] FOLDER_BUTTONS = {R.id.c1, R.id.c2, R.id.c3, R.id.c4};

    /** A new memo: folder -1 from the launcher's button, else from that folder's memo list. */
    private static TextMemoActivity newMemo(int folder) {
        ThumbnailActivity launcher = AppTestSupport.startLauncher();
        // A negative folder uses the launcher's own text button. That memo belongs to no folder
        // and later saves at the memo root with folder 0.
        if (folder < 0) {
            launcher.findViewById(R.id.ModeText).performClick();
            return follow(launcher, TextMemoActivity.class);
        }
        launcher.findViewById(FOLDER_BUTTONS[folder]).performClick();
        MemoSelectActivity list = follow(launcher, MemoSelectActivity.class);
        list.findViewById(R.id.ModeText).performClick();
        return follow(list, TextMemoActivity.class);
    }

    /** Text as the soft keyboard commits it. */
    private static void type(TextMemoActivity a, String text) {
        EditText e = a.findViewById(R.id.text_page_edit);
        // Moves the caret to the end so that committed text is appended after the existing text. A
        // newCursorPosition of 1 leaves the cursor after the new text.
        e.setSelection(e.length());
        e.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
        // Runs the main looper for 100 ms so the editor's reactions to the change, such as
        // trimming and toasts, happen before the caller asserts.
        idle(100);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.category_show_view)).getText().toString();
    }

    /**
     * Decodes as UTF-8 so that the non-ASCII memo text compares exactly with what was typed.
     */
    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Save from the menu, naming the memo in the dialog; returns the dialog's hint. */
    private static String saveAs(TextMemoActivity a, String name) {
        a.findViewById(R.id.icon3_text).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        EditText field = d.findViewById(R.id.filename);
        // An empty name leaves the field blank. The save then falls back to the hint, which the
        // caller uses as the file name.
        field.setText(name);
        d.findViewById(R.id.save).performClick();
        // Gives the save and the activity it starts time to run before the hint is read.
        idle(700);
        return field.getHint().toString();
    }

    private static int folderOfRow(String name) {
        // Looks up the row by file name in the shared ThumbnailActivity.DB and requires exactly
        // one, so a save that added a second row fails here. try-with-resources closes the cursor.
        try (Cursor c = ThumbnailActivity.DB.select(name)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getInt(c.getColumnIndexOrThrow("folder"));
        }
    }

    private static void back(Activity a) {
        // Sends only the ACTION_DOWN of Back through dispatchKeyEvent. It then idles so that the
        // save-or-leave handling and any started activity settle.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(700);
    }

    @Test
    public void newMemoShowsCategoryTimeAndBlackTextOnThePad() throws Exception {
        // The clock is read to the minute before and after opening, so the shown time matches one
        // of the two even when a minute boundary falls in between.
        SimpleDateFormat clock = new SimpleDateFormat("yyyy.M.d HH:mm");
        String before = clock.format(new Date());
        TextMemoActivity a = newMemo(-1);
        String after = clock.format(new Date());
        type(a, "Milk\nBread");
        Bitmap screen = AppTestSupport.screenshot(a, "textmemo_new");

        // Opened from the launcher button, the header shows the category5 string instead of a
        // folder name.
        assertEquals(a.getString(R.string.category5), title(a));
        String time = ((TextView) a.findViewById(R.id.time_show_view)).getText().toString();
        assertTrue(time, time.equals(before) || time.equals(after));
        EditText e = a.findViewById(R.id.text_page_edit);
        // 0xff000000 is opaque black in ARGB.
        assertEquals(0xff000000, e.getCurrentTextColor());
        assertEquals(PAD1, screen.getPixel(200, 300));
        // A memo opened from the second folder button shows that folder's default name.
        assertEquals("Idea!", title(newMemo(1)));
    }

    @Test
    public void padsChangeThePageAndAreKeptAndTheSizeMovesWithinBounds() throws Exception {
        TextMemoActivity a = newMemo(-1);
        // icon2_text opens the pad choices. Each idle(1000) lets the panel and the page change
        // settle before the next step.
        a.findViewById(R.id.icon2_text).performClick();
        idle(1000);
        a.findViewById(R.id.background3_btn).performClick();
        idle(1000);
        assertEquals(PAD3, AppTestSupport.screenshot(a, "textmemo_pad3").getPixel(200, 300));
        // The chosen pad also applies to the next new memo, even one opened from another folder.
        assertEquals(PAD3, AppTestSupport.screenshot(newMemo(2), "textmemo_pad3_next").getPixel(200, 300));

        EditText e = a.findViewById(R.id.text_page_edit);
        View minus = a.findViewById(R.id.textsize_minus_button);
        View plus = a.findViewById(R.id.textsize_plus_button);
        // The size starts at 25 and moves one per click, held within 17..35. For example, thirty
        // plus clicks from 24 stop at 35, and thirty minus clicks stop at 17.
        assertEquals(25f, e.getTextSize(), 0.01);
        minus.performClick();
        assertEquals(24f, e.getTextSize(), 0.01);
        for (int i = 0; i < 30; i++) plus.performClick();
        assertEquals(35f, e.getTextSize(), 0.01);
        for (int i = 0; i < 30; i++) minus.performClick();
        assertEquals(17f, e.getTextSize(), 0.01);
        View mark = a.findViewById(R.id.textsize_mark_button);
        long t = SystemClock.uptimeMillis();
        // Dragging the size mark 30 px right raises 17 to 20. The later jump to x 200 leaves the
        // size at 20.
        mark.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 10, 0));
        mark.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 35, 10, 0));
        assertEquals(20f, e.getTextSize(), 0.01);
        mark.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 10, 0));
        assertEquals(20f, e.getTextSize(), 0.01);
    }

    @Test
    public void tappingTheCategoryPicksAnotherFolderOrLeavesItOnBack() throws Exception {
        TextMemoActivity a = newMemo(0);
        a.findViewById(R.id.category_show_view).performClick();
        // The category tap starts SelectFolderActivity for a result. The test builds that activity
        // from the same intent and passes its result back by hand with receiveResult.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        SelectFolderActivity s = Robolectric.buildActivity(SelectFolderActivity.class, pick).setup().get();
        Bitmap screen = AppTestSupport.screenshot(s, "selectfolder");
        int[] where = new int[2];
        s.findViewById(R.id.ch1).getLocationInWindow(where);
        // The first check box, for the memo's current folder (the first folder button), shows a
        // different pixel value from the unchecked second box.
        assertEquals(0xff2e9e44, screen.getPixel(where[0] + 3, where[1] + 3));
        s.findViewById(R.id.ch2).getLocationInWindow(where);
        assertEquals(0xffd0d0d0, screen.getPixel(where[0] + 3, where[1] + 3));

        s.findViewById(R.id.ct3).performClick();
        s.findViewById(R.id.save_ca).performClick();
        // Choosing ct3 and saving finishes the picker with a result that renames the header to
        // Schedule.
        assertTrue(s.isFinishing());
        shadowOf(a).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("Schedule", title(a));

        a.findViewById(R.id.category_show_view).performClick();
        pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The next pick intent carries the current folder as SC = 2, the zero-based index of
        // Schedule.
        assertEquals(2, pick.getIntExtra("SC", -1));
        s = Robolectric.buildActivity(SelectFolderActivity.class, pick).setup().get();
        s.findViewById(R.id.ct1).performClick();
        // Back after changing the choice gives RESULT_CANCELED, so the header keeps Schedule.
        back(s);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
        shadowOf(a).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("Schedule", title(a));
    }

    @Test
    public void saveNamesTheMemoWritesItsFilesAndRowAndShowsTheList() throws Exception {
        TextMemoActivity a = newMemo(3);
        type(a, "Café ☕ 日本");
        saveAs(a, "groceries");

        // Folder index 3 writes to subfolder 4 of MEMO_PATH, and the file holds the text as UTF-8.
        File txt = new File(GlobalStorage.MEMO_PATH + "4/groceries.txt");
        assertEquals("Café ☕ 日本", read(txt));
        Bitmap jpg;
        try (FileInputStream in = new FileInputStream(GlobalStorage.TEXT_JPG_PATH + "groceries.jpg")) {
            jpg = BitmapFactory.decodeStream(in);
        }
        assertEquals(GlobalStorage.DISPLAY_WIDTH, jpg.getWidth());
        assertEquals(GlobalStorage.DISPLAY_HEIGHT, jpg.getHeight());
        // The JPG is lossy, so the pad value is checked on the low byte only, with a tolerance of
        // 8.
        assertTrue(Math.abs((jpg.getPixel(200, 300) & 0xff) - (PAD1 & 0xff)) < 8);
        int dark = 0;
        // Counts dark pixels along row 25 in the first 200 columns to show that the typed text was
        // drawn into the JPG. More than 5 is enough.
        for (int x = 0; x < 200; x++) if ((jpg.getPixel(x, 25) & 0xff) < 80) dark++;
        assertTrue(dark > 5);
        assertEquals(4, folderOfRow("groceries.txt"));
        // Saving finishes the editor and opens the folder's list, whose memoPath then holds only
        // the new file.
        assertTrue(a.isFinishing());
        MemoSelectActivity list = follow(a, MemoSelectActivity.class);
        AppTestSupport.screenshot(list, "textmemo_saved_list");
        assertEquals("Shopping", ((TextView) list.findViewById(R.id.categoryTitle)).getText().toString());
        assertEquals(Arrays.asList(txt.getAbsolutePath()), Arrays.asList(MemoSelectActivity.memoPath));

        // Opened again from the list, it saves in place without a name dialog.
        ((android.widget.AdapterView<?>) list.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
        FullImageShowPage page = follow(list, FullImageShowPage.class);
        page.findViewById(R.id.editButton).performClick();
        TextMemoActivity edit = follow(page, TextMemoActivity.class);
        assertEquals("Shopping", title(edit));
        type(edit, " + eggs");
        Dialog before = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.icon3_text).performClick();
        idle(700);
        // The latest dialog is unchanged, which shows that no name dialog opened for this save.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("Café ☕ 日本 + eggs", read(txt));
        // There is still one row in folder 4, so saving in place rewrote the file without adding a
        // row.
        assertEquals(4, folderOfRow("groceries.txt"));
        assertEquals(MemoSelectActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachCategorySavesInItsFolderAndAnEmptyNameTakesTheDateTime() throws Exception {
        // Each folder button 0..3 saves into subfolder folder + 1 and records folder + 1 in the
        // row.
        for (int folder = 0; folder < 4; folder++) {
            TextMemoActivity a = newMemo(folder);
            type(a, "memo " + folder);
            saveAs(a, "m" + folder);
            assertEquals("memo " + folder, read(new File(GlobalStorage.MEMO_PATH + (folder + 1) + "/m" + folder + ".txt")));
            assertEquals(folder + 1, folderOfRow("m" + folder + ".txt"));
        }
        TextMemoActivity a = newMemo(-1);
        type(a, "no name");
        // Timestamps to the second are taken on both sides of the save, so the hint matches one of
        // them even across a second boundary.
        String before = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String hint = saveAs(a, "");
        String after = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        assertTrue(hint, hint.equals(before) || hint.equals(after));
        assertEquals("no name", read(new File(GlobalStorage.MEMO_PATH + hint + ".txt")));
        // The root memo file is named after the hint, and its row has folder 0.
        assertEquals(0, folderOfRow(hint + ".txt"));
    }

    @Test
    public void moreThanFifteenLinesAreCutBack() {
        TextMemoActivity a = newMemo(-1);
        StringBuilder lines = new StringBuilder("line 1");
        for (int i = 2; i <= 20; i++) lines.append("\nline ").append(i);
        // Twenty lines committed at once are cut back to the first fifteen, and a
        // textmostit_max_line toast appears.
        type(a, lines.toString());
        EditText e = a.findViewById(R.id.text_page_edit);
        assertEquals(15, e.getLineCount());
        assertTrue(e.getText().toString().endsWith("\nline 15"));
        assertEquals(a.getString(R.string.textmostit_max_line), ShadowToast.getTextOfLatestToast());

        // Wrapped lines count too.
        e.setText("");
        // Thirteen short lines are followed by 40 repeats of a phrase that wraps. The editor trims
        // the text to 15 display lines and keeps the thirteen lines unchanged.
        type(a, lines.substring(0, lines.indexOf("line 14")) + "long words ".repeat(40));
        assertEquals(15, e.getLineCount());
        assertTrue(e.getText().toString().startsWith(lines.substring(0, lines.indexOf("line 14"))));
    }

    @Test
    public void backSavesAnOpenedMemoAndLeavesANewOneUnsaved() throws Exception {
        TextMemoActivity a = newMemo(-1);
        type(a, "draft");
        // Back on a new memo from the launcher saves nothing and returns to the launcher, which
        // lists no images.
        back(a);
        assertTrue(a.isFinishing());
        follow(a, ThumbnailActivity.class);
        assertTrue(ImageFileUtil.getAllSortedImage().isEmpty());

        a = newMemo(1);
        type(a, "draft");
        // From a folder, Back returns to that folder's list (SC = 1), which is still empty.
        back(a);
        assertEquals(1, follow(a, MemoSelectActivity.class).getIntent().getIntExtra("SC", -1));
        assertEquals(0, MemoSelectActivity.memoPath.length);

        a = newMemo(1);
        type(a, "kept");
        saveAs(a, "idea");
        MemoSelectActivity list = follow(a, MemoSelectActivity.class);
        ((android.widget.AdapterView<?>) list.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
        FullImageShowPage page = follow(list, FullImageShowPage.class);
        page.findViewById(R.id.editButton).performClick();
        a = follow(page, TextMemoActivity.class);
        type(a, " and changed");
        // Back on an opened memo saves the change in place and returns to the list of its folder.
        back(a);
        assertEquals("kept and changed", read(new File(GlobalStorage.MEMO_PATH + "2/idea.txt")));
        list = follow(a, MemoSelectActivity.class);
        assertEquals(1, list.getIntent().getIntExtra("SC", -1));

        // Moved to Schedule on a full disk, it stays in Idea! and the save says it failed.
        Files.createSymbolicLink(new File(GlobalStorage.MEMO_PATH + "3/idea.txt").toPath(), new File("/dev/full").toPath());
        ((android.widget.AdapterView<?>) list.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
        page = follow(list, FullImageShowPage.class);
        page.findViewById(R.id.editButton).performClick();
        a = follow(page, TextMemoActivity.class);
        a.findViewById(R.id.category_show_view).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        SelectFolderActivity s = Robolectric.buildActivity(SelectFolderActivity.class, pick).setup().get();
        s.findViewById(R.id.ct3).performClick();
        s.findViewById(R.id.save_ca).performClick();
        shadowOf(a).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        // When that write fails, Back shows save_fail. The file and its row stay in folder 2, and
        // the editor stays open.
        back(a);
        assertEquals(a.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("kept and changed", read(new File(GlobalStorage.MEMO_PATH + "2/idea.txt")));
        assertEquals(2, folderOfRow("idea.txt"));
        assertFalse(a.isFinishing());
    }
}
