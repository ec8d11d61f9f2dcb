/*
 * Drives the canvas memo editor through Robolectric the way a user would. The launcher or a folder
 * list opens it, taps on toolbar icons and drawer buttons pick tools, and finger drags sent to the
 * window's decor view draw strokes or move items. The static helpers each perform one step
 * (opening, clicking with an idle, dragging, photo picking, typing) and pass the started activity
 * to follow with the class expected next. Results are read back from shared static state:
 * Paper.m_Component rendered into a bitmap, Component's image and keyboard-text groups, the folder
 * rows in ThumbnailActivity.DB, and the JPEG files under GlobalStorage.MEMO_PATH.
 */
package com.jalrorel.canvasmemo;

import static com.jalrorel.canvasmemo.AppTestSupport.follow;
import static com.jalrorel.canvasmemo.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.jalrorel.canvasmemo.component.Component;
import com.jalrorel.canvasmemo.dialog.CheckDialog;
import com.jalrorel.canvasmemo.dialog.FinishOfInputFileNameDialog;
import com.jalrorel.canvasmemo.dialog.ImformationDialog;
import com.jalrorel.canvasmemo.dialog.InputFileNameDialog;
import com.jalrorel.canvasmemo.menu.SettingStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/** The canvas memo editor, run from the launcher and the memo lists as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MultiMemoActivityTest {
    /**
     * RED is compared exactly against strokes drawn after color_btn4, and BLUE against the picked
     * photo. PAD_SOME2 is the pad colour the second background button lays under the page.
     */
    static final int RED = 0xffe53935, BLUE = 0xff2196f3, PAD_SOME2 = 0xffeaf6ff;

    /** A new canvas memo: folder -1 from the launcher's button, else from that folder's list. */
    public static MultiMemoActivity newMemo(int folder) {
        ThumbnailActivity launcher = AppTestSupport.startLauncher();
        if (folder < 0) {
            launcher.findViewById(R.id.ModeMMemo).performClick();
            return follow(launcher, MultiMemoActivity.class);
        }
        // Folder indexes 0 to 3 map in order to c1 to c4, so an index above 3 throws
        // ArrayIndexOutOfBoundsException before anything is clicked.
        launcher.findViewById(new int[] {R.id.c1, R.id.c2, R.id.c3, R.id.c4}[folder]).performClick();
        MemoSelectActivity list = follow(launcher, MemoSelectActivity.class);
        list.findViewById(R.id.ModeMMemo).performClick();
        return follow(list, MultiMemoActivity.class);
    }

    /**
     * Ids are clicked in the order given, with idle(1000) after each one, so work posted by one
     * click can run before the next. For example, icon1 then color_btn4 opens the pen drawer
     * before choosing its colour.
     */
    public static void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
            idle(1000);
        }
    }

    /** A finger drag over the window, in ten moves. */
    public static void drag(Activity a, float x1, float y1, float x2, float y2) {
        View root = a.getWindow().getDecorView();
        // All events share downTime t, and each move is 10 ms and one tenth of the distance
        // further on. A drag from x 40 to 280 therefore steps 24 px at a time, and the up comes 20
        // ms after the last move, at the end point.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
        idle(100);
    }

    /** The page as the name dialogs render it. */
    public static Bitmap page() {
        // The bitmap has the display size and draws only Paper.m_Component, so its pixels show the
        // page alone, without the toolbars and drawers around it.
        Bitmap b = Bitmap.createBitmap(Paper.DISPLAY_WIDTH, Paper.DISPLAY_HEIGHT, Bitmap.Config.ARGB_8888);
        Paper.m_Component.draw(new Canvas(b));
        return b;
    }

    /**
     * Tolerance for lossy JPEG pixels: red, green and blue must each differ by less than 24, and
     * alpha is ignored. For example, 0xffe53935 against 0xffe0403a differs by 5, 7 and 3, so it
     * counts as near.
     */
    public static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    /** Picks a 400x300 blue picture through the photo icon. */
    public static void pickPhoto(MultiMemoActivity a) throws Exception {
        // icon8 must start a GET_CONTENT pick for images. The test then answers it with RESULT_OK
        // and the file Uri of a PNG it has just written, as a gallery app would.
        click(a, R.id.icon8);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File f = new File(a.getFilesDir(), "photo.png");
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(BLUE);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle(100);
    }

    /**
     * icon5 opens the keypad, the text is set directly in keypad_input, and keypad_ok places it on
     * the page.
     */
    public static void typeText(MultiMemoActivity a, String text) {
        click(a, R.id.icon5);
        ((EditText) a.findViewById(R.id.keypad_input)).setText(text);
        click(a, R.id.keypad_ok);
    }

    /**
     * The returned cursor is owned by the caller, which must close it.
     */
    public static Cursor rows(int folderIndex) {
        return ThumbnailActivity.DB.selectFolder(folderIndex);
    }

    /** Saves under NAME where the disk is full: the dialog says so, stays open and records nothing. */
    static void saveOnAFullDisk(Activity a, Dialog d, int folderIndex, String name) throws Exception {
        // Linking NAME.jpg to /dev/full makes the JPEG write fail for lack of space. Folder
        // directories are numbered from 1 while indexes start at 0, so index 1 writes under
        // MEMO_PATH + "2/".
        Files.createSymbolicLink(new File(GlobalStorage.MEMO_PATH + (folderIndex + 1) + "/" + name + ".jpg").toPath(), new File("/dev/full").toPath());
        ((EditText) d.findViewById(R.id.filename)).setText(name);
        d.findViewById(R.id.save).performClick();
        assertEquals(a.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        Cursor c = rows(folderIndex);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void opensFromLauncherAndFromAFolderList() throws Exception {
        // From the launcher the category reads category5, and the time reads as a four-digit year,
        // one- or two-digit month and day, and two-digit hour and minute. The tool drawer starts
        // open with the save icon icon13 showing.
        MultiMemoActivity a = newMemo(-1);
        AppTestSupport.screenshot(a, "multimemo_new");
        assertEquals(a.getString(R.string.category5), ((TextView) a.findViewById(R.id.multi_category_show_view)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.multi_time_show_view)).getText().toString()
                .matches("\\d{4}\\.\\d{1,2}\\.\\d{1,2} \\d\\d:\\d\\d"));
        assertTrue(((SlidingDrawer) a.findViewById(R.id.slidingdrawer)).isOpened());
        assertTrue(a.findViewById(R.id.icon13).isShown());

        MultiMemoActivity b = newMemo(1);
        assertEquals("Idea!", ((TextView) b.findViewById(R.id.multi_category_show_view)).getText().toString());
    }

    @Test
    public void penDrawsInItsColourWidthAndType() {
        MultiMemoActivity a = newMemo(-1);
        // The untouched page colour is sampled before drawing and used as the reference for pixels
        // no stroke reached.
        int bg = page().getPixel(5, 300);
        click(a, R.id.icon1);
        assertTrue(((SlidingDrawer) a.findViewById(R.id.sliding_handdrawing)).isOpened());
        click(a, R.id.color_btn4, R.id.pentype_ballpen_btn);
        ((ViewGroup) a.findViewById(R.id.penthickness_layout)).getChildAt(4).performClick();
        drag(a, 40, 60, 280, 60);
        click(a, R.id.pentype_pencil_btn);
        drag(a, 40, 110, 280, 110);
        click(a, R.id.pentype_highlighter_btn);
        drag(a, 40, 160, 280, 160);

        Bitmap p = page();
        // The ballpen stroke is RED at its centre and 5 px below it but not 10 px below, which
        // bounds the chosen width.
        assertEquals(RED, p.getPixel(160, 60));
        assertEquals(RED, p.getPixel(160, 65));
        assertEquals(bg, p.getPixel(160, 70));
        // The pencil blends RED with the page, and the highlighter gives a greener, different
        // colour.
        int pencil = p.getPixel(160, 110), highlighter = p.getPixel(160, 160);
        assertNotEquals(RED, pencil);
        assertNotEquals(bg, pencil);
        assertNotEquals(pencil, highlighter);
        assertTrue(Color.green(highlighter) > Color.green(pencil));
        // The highlighter still covers 12 px below its line, while the pencil leaves the page
        // colour 12 px below its own, so the highlighter draws wider.
        assertEquals(highlighter, p.getPixel(160, 172));
        assertEquals(bg, p.getPixel(160, 122));
        // Any stroke marks the page as changed, which is what makes back ask about saving.
        assertTrue(Component.getComponentChanged());
    }

    @Test
    public void backgroundsStampsAndPhoto() throws Exception {
        MultiMemoActivity a = newMemo(-1);
        // One expected pad colour per background button, in the same order, checked at (5, 300).
        int[] pads = {0xfffffde8, PAD_SOME2, 0xfff2ffe8, 0xfffff0f5, 0xfff4f0ff, 0xfffff4e0};
        int[] buttons = {R.id.background1_btn, R.id.background2_btn, R.id.background3_btn,
                R.id.background4_btn, R.id.background5_btn, R.id.background6_btn};
        for (int i = 0; i < 6; i++) {
            click(a, R.id.icon3, buttons[i]);
            assertEquals(pads[i], page().getPixel(5, 300));
        }

        // Stamps and photos become child views of Component.m_Image, in the order they are added.
        ViewGroup image = Component.m_Image;
        for (int i = 0; i < 14; i++) {
            click(a, R.id.icon4);
            // The fourteen stamp button ids are assumed to be consecutive from stamp1_btn.
            a.findViewById(R.id.stamp1_btn + i).performClick();
            idle(1000);
        }
        assertEquals(14, image.getChildCount());
        View last = image.getChildAt(13);
        // Each new stamp is centred horizontally at x 160.
        assertEquals(160, (last.getLeft() + last.getRight()) / 2);
        int top = last.getTop();
        // The drag starts 10 px inside the top stamp and moves up 100 px. Only the last-added
        // stamp moves, by exactly 100, and the first one stays at the shared starting top.
        drag(a, 160, top + 10, 160, top - 90);
        assertEquals(top - 100, last.getTop());
        assertEquals(image.getChildAt(0).getTop(), top);

        pickPhoto(a);
        // The photo is counted apart from the stamps and scaled from 400x300 to 320x240. It lands
        // at child 14 and covers the sampled pad pixel.
        assertEquals(1, Component.m_Image.m_nphotoCount);
        View photo = image.getChildAt(14);
        assertEquals(320, photo.getWidth());
        assertEquals(240, photo.getHeight());
        assertEquals(BLUE, page().getPixel(5, 300));
    }

    @Test
    public void keyboardTextInPenColourAndChosenSize() {
        MultiMemoActivity a = newMemo(-1);
        // One minus tap gives 24 and three plus taps give 27, so each button steps the size by 1.
        click(a, R.id.icon9, R.id.textsize_minus_button);
        assertEquals(24, SettingStorage.getTextSize());
        click(a, R.id.textsize_plus_button, R.id.textsize_plus_button, R.id.textsize_plus_button);
        assertEquals(27, SettingStorage.getTextSize());
        View mark = a.findViewById(R.id.textsize_mark_button);
        long t = SystemClock.uptimeMillis();
        // Dragging the mark 40 px to the right raises the size by 4, to 31.
        mark.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        mark.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 45, 5, 0));
        assertEquals(31, SettingStorage.getTextSize());
        click(a, R.id.icon1, R.id.color_btn4);

        click(a, R.id.icon5);
        assertEquals(View.VISIBLE, a.findViewById(R.id.keypad_layout).getVisibility());
        // Confirming an empty keypad shows ImformationDialog with request_input instead of placing
        // text.
        click(a, R.id.keypad_ok);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof ImformationDialog);
        assertEquals(a.getString(R.string.request_input), ((TextView) info.findViewById(R.id.message)).getText().toString());
        info.findViewById(R.id.okbtn).performClick();

        ((EditText) a.findViewById(R.id.keypad_input)).setText("Hello");
        click(a, R.id.keypad_ok);
        // Non-empty text closes the keypad. The text takes the pen colour and the size set above,
        // and starts at the top of the page just below the header.
        assertEquals(View.GONE, a.findViewById(R.id.keypad_layout).getVisibility());
        TextView text = (TextView) Component.m_KeyboardText.getChildAt(0);
        assertEquals("Hello", text.getText().toString());
        assertEquals(RED, text.getCurrentTextColor());
        assertEquals(31f, text.getTextSize(), 0.01f);
        assertEquals(Paper.PAPER_HEADER, text.getTop());
        // A drag of (100, 50) that begins on the text moves it down by 50.
        drag(a, text.getLeft() + 5, text.getTop() + 5, text.getLeft() + 105, text.getTop() + 55);
        assertEquals(Paper.PAPER_HEADER + 50, text.getTop());
    }

    @Test
    public void resetAsksAndClearsThePage() throws Exception {
        MultiMemoActivity a = newMemo(-1);
        int bg = page().getPixel(160, 60);
        click(a, R.id.icon1);
        drag(a, 40, 60, 280, 60);
        click(a, R.id.icon4, R.id.stamp3_btn);
        typeText(a, "Hi");
        pickPhoto(a);

        // icon10 asks first through CheckDialog, and answering no keeps both the stamp and the
        // photo as the two image children.
        click(a, R.id.icon10);
        Dialog check = ShadowDialog.getLatestDialog();
        assertTrue(check instanceof CheckDialog);
        check.findViewById(R.id.nobtn).performClick();
        assertEquals(2, Component.m_Image.getChildCount());

        click(a, R.id.icon10);
        // Answering yes empties the stamps, the photo count and the text, and restores the page
        // pixel under the old stroke.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbtn).performClick();
        assertEquals(0, Component.m_Image.getChildCount());
        assertEquals(0, Component.m_KeyboardText.getChildCount());
        assertEquals(0, Component.m_Image.m_nphotoCount);
        assertEquals(bg, page().getPixel(160, 60));
    }

    @Test
    public void saveWritesThePageIntoTheFolderWithItsRow() throws Exception {
        // Folder index 1, so the file goes under the directory "2/".
        MultiMemoActivity a = newMemo(1);
        click(a, R.id.icon3, R.id.background2_btn);
        pickPhoto(a);
        drag(a, 160, 300, 160, 360); // the photo moves down under the photo menu
        click(a, R.id.icon4, R.id.stamp1_btn);
        click(a, R.id.icon1, R.id.color_btn4);
        drag(a, 20, 150, 300, 150);
        typeText(a, "Memo");
        AppTestSupport.screenshot(a, "multimemo_page");

        // The name dialog offers a default hint of eight digits, an underscore and six digits.
        // That hint is reused as the real name after the failed save.
        click(a, R.id.icon13);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof InputFileNameDialog);
        String name = ((EditText) d.findViewById(R.id.filename)).getHint().toString();
        assertTrue(name.matches("\\d{8}_\\d{6}"));
        saveOnAFullDisk(a, d, 1, "full");
        ((EditText) d.findViewById(R.id.filename)).setText(name);
        d.findViewById(R.id.save).performClick();

        File jpg = new File(GlobalStorage.MEMO_PATH + "2/" + name + ".jpg");
        assertTrue(jpg.exists());
        Cursor c = rows(1);
        assertEquals(1, c.getCount());
        c.close();
        // A successful save clears the changed flag and opens the folder list with SC set to the
        // folder index.
        assertFalse(Component.getComponentChanged());
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(MemoSelectActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("SC", -1));

        Bitmap saved = BitmapFactory.decodeFile(jpg.getPath());
        assertEquals(Paper.DISPLAY_WIDTH, saved.getWidth());
        // Checked with near because JPEG is lossy: the pad colour at the top, the photo below
        // where it was dragged, the red stroke at y 150, and the fixed colour at (130, 205).
        assertTrue(near(PAD_SOME2, saved.getPixel(5, 60)));
        assertTrue(near(BLUE, saved.getPixel(5, 320)));
        assertTrue(near(RED, saved.getPixel(100, 150)));
        assertTrue(near(0xffe74c3c, saved.getPixel(130, 205)));
        // The typed "Memo" sits at the page top, so more than 30 dark pixels (green below 120)
        // must appear in the 70x30 box just under the header.
        int dark = 0;
        for (int x = 10; x < 80; x++) {
            for (int y = Paper.PAPER_HEADER; y < Paper.PAPER_HEADER + 30; y++) {
                if (Color.green(saved.getPixel(x, y)) < 120) dark++;
            }
        }
        assertTrue(dark > 30);
    }

    @Test
    public void backAsksToSaveOnlyAfterAChange() throws Exception {
        MultiMemoActivity a = newMemo(2);
        // With no change since opening, back goes straight to the folder list for index 2 without
        // asking.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(MemoSelectActivity.class.getName(), out.getComponent().getClassName());
        assertEquals(2, out.getIntExtra("SC", -1));

        a = newMemo(2);
        click(a, R.id.icon1);
        drag(a, 40, 60, 280, 60);
        // After a stroke, back asks save_finish_confirm and starts nothing until it is answered.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.save_finish_confirm), shadowOf(ask).getMessage().toString());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof FinishOfInputFileNameDialog);
        // FinishOfInputFileNameDialog handles a full disk the same way as the plain name dialog,
        // then saves "later" into directory 3 and returns to the list.
        saveOnAFullDisk(a, d, 2, "full");
        ((EditText) d.findViewById(R.id.filename)).setText("later");
        d.findViewById(R.id.save).performClick();
        assertTrue(new File(GlobalStorage.MEMO_PATH + "3/later.jpg").exists());
        Cursor c = rows(2);
        assertEquals(1, c.getCount());
        c.close();
        assertEquals(MemoSelectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a = newMemo(-1);
        click(a, R.id.icon4, R.id.stamp2_btn);
        // Answering no discards the memo, returns to the launcher and finishes. No JPEG is left
        // directly under MEMO_PATH, the level listFiles checks.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(1000);
        assertEquals(ThumbnailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(0, new File(GlobalStorage.MEMO_PATH).listFiles((dir, n) -> n.endsWith(".jpg")).length);
    }

    @Test
    public void editFromTheViewerAndChangeTheFolder() throws Exception {
        MultiMemoActivity a = newMemo(0);
        // Saves a folder 0 memo under its default name, then reopens it through the list's first
        // item, the viewer and its edit button.
        click(a, R.id.icon3, R.id.background2_btn, R.id.icon13);
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        MemoSelectActivity list = follow(a, MemoSelectActivity.class);
        android.widget.GridView grid = list.findViewById(R.id.myGrid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        FullImageShowPage viewer = follow(list, FullImageShowPage.class);
        click(viewer, R.id.editButton);
        MultiMemoActivity edit = follow(viewer, MultiMemoActivity.class);

        // The reopened page shows the saved pad and folder name, and counts as unchanged.
        assertTrue(near(PAD_SOME2, page().getPixel(5, 300)));
        assertEquals("ToDo List", MultiMemoActivity.m_CategoryTextView.getText().toString());
        assertFalse(Component.getComponentChanged());

        click(edit, R.id.multi_category_show_view);
        SelectFolderActivity folders = follow(edit, SelectFolderActivity.class);
        click(folders, R.id.ct3, R.id.save_ca);
        ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
        // The folder screen's result is handed back to the editor by hand, as the system would.
        // The new category also marks the page as changed.
        shadowOf(edit).receiveResult(asked.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
        assertEquals("Schedule", MultiMemoActivity.m_CategoryTextView.getText().toString());
        assertTrue(Component.getComponentChanged());

        click(edit, R.id.icon13);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.filename)).setText("edited");
        d.findViewById(R.id.save).performClick();
        // The edited memo is written to directory 3 and recorded as the only row of folder index
        // 2.
        assertTrue(near(PAD_SOME2, BitmapFactory.decodeFile(GlobalStorage.MEMO_PATH + "3/edited.jpg").getPixel(5, 300)));
        Cursor c = rows(2);
        assertEquals(1, c.getCount());
        c.close();
    }
}
