/*
 * Tests the full-size memo viewer, opened from a category list. The memos are built with
 * MemoSelectActivityTest's drawn and text helpers, which set each file's time and its database row
 * to the same value, so the order and the date labels are known in advance. The tests cover
 * stepping with the arrows past locked memos, deleting the file, its preview and its row and then
 * moving on, sending a memo as an image, copying it to the card, and the toast shown when no card
 * is present.
 */
package com.jalrorel.canvasmemo;

import static com.jalrorel.canvasmemo.MemoSelectActivityTest.T;
import static com.jalrorel.canvasmemo.MemoSelectActivityTest.drawn;
import static com.jalrorel.canvasmemo.AppTestSupport.idle;
import static com.jalrorel.canvasmemo.MemoSelectActivityTest.pressDialog;
import static com.jalrorel.canvasmemo.AppTestSupport.follow;
import static com.jalrorel.canvasmemo.MemoSelectActivityTest.tap;
import static com.jalrorel.canvasmemo.MemoSelectActivityTest.tapItem;
import static com.jalrorel.canvasmemo.MemoSelectActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FullImageShowPageTest {

    /**
     * Text of the TextView with the given id, for comparing labels.
     */
    static String label(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds the viewer's date label in the default time zone: a leading space, then
     * year.month.day, where Calendar.MONTH is 0-based and so gets 1 added, then the hour and
     * minute padded to two digits. An hour of 9 and minute of 5 give "09:05".
     */
    static String date(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return String.format(" %d.%d.%d %02d:%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /** A storage card as the code counts one: more than two entries in its root. */
    static void insertCard() {
        // mkdir returns false without error when a folder exists, so tests can call this more than
        // once.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdir();
        new File(Environment.getExternalStorageDirectory(), "Music").mkdir();
    }

    /** Folder 2: d (newest, drawn), c (locked), b (text), a (drawn), opened at d. */
    static FullImageShowPage openIdeas() throws Exception {
        // launcher() also puts the list screen back in grid mode, so tapItem works on the grid.
        ThumbnailActivity home = MemoSelectActivityTest.launcher();
        drawn(2, "a", Color.RED, T, false);
        text(2, "b", "Plant the tulips by the café", T + 60_000, false);
        drawn(2, "c", Color.BLACK, T + 120_000, true);
        drawn(2, "d", Color.BLUE, T + 180_000, false);
        // The list is newest first, so item 0 is d.
        MemoSelectActivity list = tap(home, R.id.c2, MemoSelectActivity.class);
        tapItem(list, 0);
        return follow(list, FullImageShowPage.class);
    }

    @Test
    public void opensMemoWithCategoryAndDateStepsPastLockedAndGoesBack() throws Exception {
        FullImageShowPage v = openIdeas();
        // "Idea!" is the label for folder 2.
        assertEquals("Idea!", label(v, R.id.ShowNameView));
        assertEquals(date(T + 180_000), label(v, R.id.ShowDataNameView));
        // A drawn memo is shown as the view's background bitmap, not in the text area.
        assertTrue(v.findViewById(R.id.fullimage_view).getBackground() instanceof android.graphics.drawable.BitmapDrawable);

        v.findViewById(R.id.arrowRightButton).performClick(); // c is locked: b shows
        AppTestSupport.screenshot(v, "viewer_text");
        // A text memo shows its body in ShowTextView and makes the scroll area visible.
        assertEquals("Plant the tulips by the café", label(v, R.id.ShowTextView));
        assertEquals(View.VISIBLE, v.findViewById(R.id.scroll).getVisibility());
        assertEquals(date(T + 60_000), label(v, R.id.ShowDataNameView));
        v.findViewById(R.id.arrowLeftButton).performClick(); // back past c to d
        assertEquals(date(T + 180_000), label(v, R.id.ShowDataNameView));
        // Going back to a drawn memo hides the text area again.
        assertEquals(View.GONE, v.findViewById(R.id.scroll).getVisibility());

        v.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(v).getNextStartedActivity();
        assertEquals(MemoSelectActivity.class.getName(), back.getComponent().getClassName());
        // SC is one less than the category button: c2 gives 1 here, and c5 (All memos) gives 4
        // below.
        assertEquals(1, back.getIntExtra("SC", -1));
        // The viewer finishes after a delay, so 700 ms of looper time has to pass before
        // isFinishing turns true.
        idle(700);
        assertTrue(v.isFinishing());
    }

    @Test
    public void deleteShowsTheNextMemoThenReturnsToTheListWhenNoneIsLeft() throws Exception {
        FullImageShowPage v = openIdeas();
        v.findViewById(R.id.arrowRightButton).performClick(); // b
        v.findViewById(R.id.deleteButton).performClick();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(GlobalStorage.MEMO_PATH + "2/b.txt").exists());
        // Deleting a text memo also removes its preview jpg in TEXT_JPG_PATH.
        assertFalse(new File(GlobalStorage.TEXT_JPG_PATH + "b.jpg").exists());
        assertEquals(0, ThumbnailActivity.DB.select("b.txt").getCount());
        assertEquals(View.GONE, v.findViewById(R.id.scroll).getVisibility()); // a shows
        // After b goes, the next memo, a, shows; it is drawn, so the text area is hidden.
        assertEquals(date(T), label(v, R.id.ShowDataNameView));

        v.findViewById(R.id.deleteButton).performClick();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // a is the last memo, so the next one wraps round to d, skipping the locked c.
        assertEquals(date(T + 180_000), label(v, R.id.ShowDataNameView)); // wraps to d
        v.findViewById(R.id.deleteButton).performClick();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // With d gone only the locked c is left, which this viewer does not show, so it shows the
        // emptytext toast and starts the list again. c stays on disk.
        assertEquals(v.getString(R.string.emptytext), ShadowToast.getTextOfLatestToast());
        assertEquals(MemoSelectActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(GlobalStorage.MEMO_PATH + "2/c.jpg").exists());
    }

    @Test
    public void deleteOfAFoldersOnlyMemoInAllMemosGoesOnThroughTheOthers() throws Exception {
        // All memos across folders, newest first: lone (folder 1), q, p (both folder 4).
        ThumbnailActivity home = MemoSelectActivityTest.launcher();
        drawn(4, "p", Color.RED, T, false);
        text(4, "q", "Milk and eggs", T + 60_000, false);
        drawn(1, "lone", Color.BLUE, T + 120_000, false);
        MemoSelectActivity list = tap(home, R.id.c5, MemoSelectActivity.class);
        tapItem(list, 0);
        FullImageShowPage v = follow(list, FullImageShowPage.class);
        // The category label follows the folder of the memo shown, not the All memos list it was
        // opened from.
        assertEquals("ToDo List", label(v, R.id.ShowNameView));
        v.findViewById(R.id.deleteButton).performClick();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(GlobalStorage.MEMO_PATH + "1/lone.jpg").exists());
        AppTestSupport.screenshot(v, "viewer_after_delete_in_all");
        // Once the only memo in folder 1 is deleted, the viewer moves on to folder 4's newest
        // memo, q, labelled "Shopping".
        assertEquals("Shopping", label(v, R.id.ShowNameView));
        assertEquals("Milk and eggs", label(v, R.id.ShowTextView));
        v.findViewById(R.id.arrowRightButton).performClick();
        assertEquals(date(T), label(v, R.id.ShowDataNameView));
        v.findViewById(R.id.arrowRightButton).performClick();
        // From p, the oldest, the arrow wraps back to q.
        assertEquals(date(T + 60_000), label(v, R.id.ShowDataNameView));
        v.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back returns to All memos, not to the folder of the memo being shown.
        assertEquals(4, shadowOf(v).getNextStartedActivity().getIntExtra("SC", -1)); // back to All memos
    }

    @Test
    public void sendOffersTheMemoAsAnImageAndMoveCopiesIt() throws Exception {
        FullImageShowPage v = openIdeas();
        // The card is added after the viewer opens; the send and move buttons check for it when
        // they are pressed.
        insertCard();
        v.findViewById(R.id.sendButton).performClick();
        // Send starts a chooser for a result; the actual send intent is inside it under
        // EXTRA_INTENT.
        Intent send = shadowOf(v).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(GlobalStorage.SD_PATH + "/canvasmemo/tempmemo/d.jpg", stream.getPath());
        // A width of 320 matches the drawn bitmap, so the copy is not scaled.
        assertEquals(320, BitmapFactory.decodeFile(stream.getPath()).getWidth());
        // The media scanner is asked to scan the storage root.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(Environment.getExternalStorageDirectory().getPath()));

        v.findViewById(R.id.arrowRightButton).performClick();
        // b is a text memo. Moving it copies the .txt into Text/ and its preview jpg into
        // Text_CanvasMemo.
        v.findViewById(R.id.moveButton).performClick();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        String card = GlobalStorage.SD_PATH + "/canvasmemo/Text_CanvasMemo/";
        assertEquals("Plant the tulips by the café", new String(Files.readAllBytes(new File(card + "Text/b.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(320, BitmapFactory.decodeFile(card + "b.jpg").getWidth());
    }

    @Test
    public void withoutStorageCardSendAndMoveShowSdNone() throws Exception {
        FullImageShowPage v = openIdeas();
        // Without insertCard the storage root has at most two entries, which counts as no card.
        assertTrue(Environment.getExternalStorageDirectory().listFiles().length <= 2);
        // Clearing the queue makes sure the null check below covers only the send press.
        shadowOf(v).clearNextStartedActivities();
        v.findViewById(R.id.sendButton).performClick();
        assertEquals(v.getString(R.string.SD_None), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(v).getNextStartedActivityForResult());
        // The toast record is reset so the move button's toast is checked on its own.
        ShadowToast.reset();
        v.findViewById(R.id.moveButton).performClick();
        assertEquals(v.getString(R.string.SD_None), ShadowToast.getTextOfLatestToast());
    }
}
