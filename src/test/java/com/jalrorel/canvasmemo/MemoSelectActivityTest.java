/*
 * Tests the memo list screen and holds the helpers the viewer tests import: memos built on disk
 * with matching database rows, taps that follow through to the next activity, dialog presses,
 * password entry and a wait for background work. Every test starts from launcher(), which resets
 * the statics and the static grid or list choice. The tests cover listing a category, switching
 * between grid and list, swiping between categories, deleting and moving checked memos, setting
 * locks and checking passwords.
 */
package com.jalrorel.canvasmemo;

import static com.jalrorel.canvasmemo.AppTestSupport.follow;
import static com.jalrorel.canvasmemo.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MemoSelectActivityTest {

    /**
     * A fixed base time in ms gives files and rows the same known times. Tests add 60_000 (one
     * minute) per memo, so the newest-first order and the date labels can be predicted.
     */
    static final long T = 1_700_000_000_000L;

    /** The launcher, with the list screen's static grid/list choice back at grid. */
    static ThumbnailActivity launcher() throws Exception {
        // mMode is private, so reflection is used; the null target works because the field is
        // static.
        java.lang.reflect.Field mode = MemoSelectActivity.class.getDeclaredField("mMode");
        mode.setAccessible(true);
        mode.setInt(null, 0);
        return AppTestSupport.startLauncher();
    }

    /** A drawn memo: a JPEG with one coloured stroke in folder 1-4, and its database row. */
    static File drawn(int folder, String name, int color, long time, boolean locked) throws IOException {
        // A 320x445 white bitmap with one thick line, so the decoded images are not blank; the
        // send and move tests check this width of 320.
        Bitmap b = Bitmap.createBitmap(320, 445, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(color);
        p.setStrokeWidth(40);
        new Canvas(b).drawLine(40, 60, 280, 400, p);
        return register(jpg(b, GlobalStorage.MEMO_PATH + folder + "/" + name + ".jpg"), folder, time, locked);
    }

    /** A text memo: its .txt, its preview jpg in TEXT_JPG_PATH, and its database row. */
    static File text(int folder, String name, String body, long time, boolean locked) throws IOException {
        File f = new File(GlobalStorage.MEMO_PATH + folder + "/" + name + ".txt");
        Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
        Bitmap b = Bitmap.createBitmap(320, 445, Bitmap.Config.ARGB_8888);
        // The preview is only a filled bitmap; the tests check that it exists and how wide it is.
        b.eraseColor(0xfffff8c4);
        jpg(b, GlobalStorage.TEXT_JPG_PATH + name + ".jpg");
        return register(f, folder, time, locked);
    }

    private static File jpg(Bitmap b, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new File(path);
    }

    private static File register(File f, int folder, long time, boolean locked) {
        // The file time matches the row's time, so ImageFileUtil's sort by lastModified and the
        // database list the memos in the same order.
        f.setLastModified(time);
        // The lock is stored as "t" or "f".
        ThumbnailActivity.DB.insert(f.getName(), locked ? "t" : "f", time, folder);
        return f;
    }

    /** Taps a launcher or list button and starts the activity it asked for. */
    static <T extends Activity> T tap(Activity from, int id, Class<T> next) {
        from.findViewById(id).performClick();
        return follow(from, next);
    }

    /** The grid or the list, whichever shows. */
    static AbsListView shown(Activity a) {
        View grid = a.findViewById(R.id.myGrid);
        // When the grid is hidden, the list is taken to be the one showing.
        return (AbsListView) (grid.getVisibility() == View.VISIBLE ? grid : a.findViewById(R.id.listview));
    }

    static void tapItem(Activity a, int position) {
        AbsListView v = shown(a);
        // getChildAt counts only the children on screen, so the position must be visible.
        v.performItemClick(v.getChildAt(position), position, position);
        // idle(0) runs what the click posted, such as opening a dialog or starting an activity.
        idle(0);
    }

    static AlertDialog pressDialog(int which) {
        // Throws if no alert dialog has been shown.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(which).performClick();
        idle(0);
        return d;
    }

    /** Idles while a delete or move runs on its thread, until its progress dialog closes. */
    static void waitForWork() throws InterruptedException {
        // Up to 200 rounds: a real 10 ms sleep gives the worker thread time to run, and 300 ms of
        // looper time delivers what it posts. The assert after the loop fails if the dialog is
        // still open.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            idle(300);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.categoryTitle)).getText().toString();
    }

    private static void swipe(Activity a, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        View v = shown(a);
        // A down and an up at y 150, 50 ms apart. Only the horizontal distance matters in the
        // tests: 150 px moves to another category, 90 px does not.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 150, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 150, 0));
        idle(0);
    }

    @Test
    public void categoryListsItsMemosNewestFirstAsGridOrListAndSwipesWrap() throws Exception {
        ThumbnailActivity home = launcher();
        drawn(1, "older", Color.RED, T, false);
        text(1, "newer", "Buy milk and eggs", T + 60_000, false);
        drawn(2, "idea", Color.BLUE, T + 120_000, false);

        // Folder 1 shows only its own two memos; folder 2's idea is left out.
        MemoSelectActivity a = tap(home, R.id.c1, MemoSelectActivity.class);
        AppTestSupport.screenshot(a, "memoselect_grid");
        assertEquals("ToDo List", title(a));
        assertEquals(2, shown(a).getCount());
        // memoPath is static and newest first, so the text memo added last comes first.
        assertTrue(MemoSelectActivity.memoPath[0].endsWith("/1/newer.txt"));

        // The grid or list choice is static, so list screens opened afterwards, such as b, start
        // as a list.
        a.findViewById(R.id.ModeList).performClick();
        AppTestSupport.screenshot(a, "memoselect_list");
        assertEquals("newer", ((TextView) shown(a).getChildAt(0).findViewById(R.id.text)).getText().toString());
        MemoSelectActivity b = tap(home, R.id.c5, MemoSelectActivity.class);
        assertEquals(R.id.listview, shown(b).getId());
        // c5 lists all three memos across folders.
        assertEquals(3, shown(b).getCount());

        swipe(b, 250, 100); // left: category 5 wraps to the first
        assertEquals("ToDo List", title(b));
        // A right swipe goes to the previous category, so from the first it wraps back to 5, and
        // from 5 it reaches 4 ("Shopping").
        swipe(b, 100, 250); // right: back to category 5
        assertEquals(b.getString(R.string.category5), title(b));
        swipe(b, 100, 190); // under 100 px: no move
        assertEquals(b.getString(R.string.category5), title(b));
        swipe(b, 100, 250);
        assertEquals("Shopping", title(b));
        b.findViewById(R.id.ModeGrid).performClick(); // back to the grid, for the next screens
        assertEquals(R.id.myGrid, shown(b).getId());
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // twice, quickly
        // The close is delayed, so 700 ms has to pass before isFinishing turns true.
        idle(700);
        assertTrue(b.isFinishing());
    }

    @Test
    public void deleteShowsChecksAsksAndRemovesCheckedMemosPreviewsAndRows() throws Exception {
        ThumbnailActivity home = launcher();
        drawn(1, "keep", Color.GREEN, T, false);
        drawn(1, "sketch", Color.RED, T + 60_000, false);
        text(1, "note", "Call Sam at noon", T + 120_000, false);
        MemoSelectActivity a = tap(home, R.id.c1, MemoSelectActivity.class);

        // nothing checked: the second press only leaves selection, re-enabling the other buttons
        a.findViewById(R.id.ModeDelete).performClick();
        // While in selection mode, the other buttons have no click listeners.
        assertFalse(a.findViewById(R.id.Lock).hasOnClickListeners());
        a.findViewById(R.id.ModeDelete).performClick();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(a.findViewById(R.id.Lock).hasOnClickListeners());

        a.findViewById(R.id.ModeDelete).performClick();
        // Items 0 and 1 are the newest: note and sketch.
        tapItem(a, 0);
        tapItem(a, 1);
        AppTestSupport.screenshot(a, "memoselect_delete_checked");
        a.findViewById(R.id.ModeDelete).performClick();
        assertEquals(a.getString(R.string.delete_confirm),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // The deletion runs on its own thread, so the test idles and then waits for the progress
        // dialog to close.
        idle(50);
        waitForWork();

        assertFalse(new File(GlobalStorage.MEMO_PATH + "1/note.txt").exists());
        assertFalse(new File(GlobalStorage.TEXT_JPG_PATH + "note.jpg").exists());
        assertFalse(new File(GlobalStorage.MEMO_PATH + "1/sketch.jpg").exists());
        assertEquals(1, ThumbnailActivity.DB.selectFolder(0).getCount()); // keep.jpg
        assertEquals(1, shown(a).getCount());
    }

    @Test
    public void moveCopiesCheckedMemosToTheStorageCard() throws Exception {
        ThumbnailActivity home = launcher();
        drawn(3, "map", Color.BLUE, T, false);
        text(3, "list", "Tea, crêpes", T + 60_000, false);
        MemoSelectActivity a = tap(home, R.id.c3, MemoSelectActivity.class);

        // SDMove works like delete: the first press starts selection, and the second, after
        // checking items, asks for confirmation.
        a.findViewById(R.id.SDMove).performClick();
        tapItem(a, 0);
        tapItem(a, 1);
        a.findViewById(R.id.SDMove).performClick();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        idle(50);
        waitForWork();

        String card = GlobalStorage.SD_PATH + "/canvasmemo/";
        // The .txt is copied byte for byte, so the accented UTF-8 text comes through.
        assertEquals("Tea, crêpes", new String(Files.readAllBytes(new File(card + "Text_CanvasMemo/Text/list.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(Environment.getExternalStorageDirectory().getPath()));
        assertEquals(320, BitmapFactory.decodeFile(card + "Text_CanvasMemo/list.jpg").getWidth());
        // Drawn memos go to Multi_CanvasMemo, while text previews go to Text_CanvasMemo.
        assertEquals(320, BitmapFactory.decodeFile(card + "Multi_CanvasMemo/map.jpg").getWidth());
        // The original stays in place, so the move is a copy.
        assertTrue(new File(GlobalStorage.MEMO_PATH + "3/map.jpg").exists());
    }

    static void enterPassword(String pw) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(pw);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
    }

    static ThumbnailActivity launcherWithPassword() throws Exception {
        // commit() writes at once, so the launcher started next reads the password.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("password", "1234").commit();
        return launcher();
    }

    @Test
    public void lockOffersSettingsWithoutPasswordElsePreloadsStoresAndOpensLockedMemo() throws Exception {
        ThumbnailActivity home = launcher();
        drawn(4, "y", Color.BLUE, T, false);
        drawn(4, "x", Color.RED, T + 60_000, true);
        MemoSelectActivity a = tap(home, R.id.c4, MemoSelectActivity.class);
        // With no password set, Lock offers the settings screen, and the positive button starts
        // setting_f_p.
        a.findViewById(R.id.Lock).performClick();
        assertEquals(a.getString(R.string.PW_Set_None),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(setting_f_p.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        idle(1000);

        // A new launcher with the password "1234" clears the statics again before the second half
        // of the test.
        a = tap(launcherWithPassword(), R.id.c4, MemoSelectActivity.class);
        AppTestSupport.screenshot(a, "memoselect_locked");

        a.findViewById(R.id.Lock).performClick();
        enterPassword("1234");
        // In lock mode the checks start from the stored locks: x (item 0, newer) is locked, y is
        // not.
        assertTrue(a.bDeleteChecked[0] && !a.bDeleteChecked[1]);
        tapItem(a, 0);
        // Each tap flips a check, so x becomes unlocked and y locked; the second Lock press saves
        // them.
        tapItem(a, 1);
        a.findViewById(R.id.Lock).performClick();
        assertFalse(ThumbnailActivity.DB.isLockMemo("x.jpg"));
        assertTrue(ThumbnailActivity.DB.isLockMemo("y.jpg"));

        // y is now locked, so tapping it asks for the password and opens the lock viewer.
        tapItem(a, 1);
        enterPassword("1234");
        follow(a, LockFullImageShowPage.class);
    }

    @Test
    public void wrongPasswordStartsNoLockModeAndOpensNothing() throws Exception {
        ThumbnailActivity home = launcherWithPassword();
        drawn(4, "x", Color.RED, T, true);
        drawn(4, "y", Color.BLUE, T + 60_000, false);
        MemoSelectActivity a = tap(home, R.id.c4, MemoSelectActivity.class);

        a.findViewById(R.id.Lock).performClick();
        // A wrong password shows PWC_Not_Done and lock mode is not entered.
        enterPassword("9999");
        assertEquals(a.getString(R.string.PWC_Not_Done), ShadowToast.getTextOfLatestToast());
        // Item 0 is the newer, unlocked y.
        tapItem(a, 0); // not lock mode: an unlocked memo opens
        follow(a, FullImageShowPage.class);

        a = tap(home, R.id.c4, MemoSelectActivity.class);
        // Item 1 is the locked x; a wrong password shows the toast and starts nothing.
        tapItem(a, 1);
        enterPassword("0000");
        assertEquals(a.getString(R.string.PWC_Not_Done), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
