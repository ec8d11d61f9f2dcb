/*
 * Tests the viewer for locked memos, reached from a list after the right password. It has the same
 * arrow, send, move and delete buttons as the plain viewer plus an edit button. The first test
 * checks each button on a text memo, and that the temporary file made for sending is gone after
 * back. The second shows deleting in All memos and moving on to other folders.
 */
package com.jalrorel.canvasmemo;

import static com.jalrorel.canvasmemo.FullImageShowPageTest.date;
import static com.jalrorel.canvasmemo.FullImageShowPageTest.label;
import static com.jalrorel.canvasmemo.MemoSelectActivityTest.T;
import static com.jalrorel.canvasmemo.MemoSelectActivityTest.pressDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LockFullImageShowPageTest {

    @Test
    public void lockedMemoOpensAfterPasswordAndItsButtonsWorkAsTheViewers() throws Exception {
        // launcherWithPassword stores the password "1234" before starting, so locked memos ask for
        // it.
        ThumbnailActivity home = MemoSelectActivityTest.launcherWithPassword();
        MemoSelectActivityTest.drawn(3, "q", Color.BLUE, T, false);
        // p is newer than q, so it is item 0, and because it is locked, tapping it brings up the
        // password dialog.
        MemoSelectActivityTest.text(3, "p", "Dentist 9:30 – Dr. Kim", T + 60_000, true);
        MemoSelectActivity list = MemoSelectActivityTest.tap(home, R.id.c3, MemoSelectActivity.class);
        MemoSelectActivityTest.tapItem(list, 0);
        MemoSelectActivityTest.enterPassword("1234");
        LockFullImageShowPage v = AppTestSupport.follow(list, LockFullImageShowPage.class);
        AppTestSupport.screenshot(v, "lockviewer_text");
        // "Schedule" is the label for folder 3.
        assertEquals("Schedule", label(v, R.id.ShowNameView));
        assertEquals("Dentist 9:30 – Dr. Kim", label(v, R.id.ShowTextView));
        assertEquals(date(T + 60_000), label(v, R.id.ShowDataNameView));

        v.findViewById(R.id.editButton).performClick();
        Intent edit = shadowOf(v).getNextStartedActivity();
        assertEquals(TextMemoActivity.class.getName(), edit.getComponent().getClassName());
        // Edit passes the full path of the .txt under "TextPath".
        assertEquals(GlobalStorage.MEMO_PATH + "3/p.txt", edit.getStringExtra("TextPath"));

        v.findViewById(R.id.arrowRightButton).performClick();
        assertEquals(date(T), label(v, R.id.ShowDataNameView));
        // This viewer also shows the unlocked q; it is drawn, so the text area is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.scroll).getVisibility());
        v.findViewById(R.id.arrowLeftButton).performClick();
        assertEquals("Dentist 9:30 – Dr. Kim", label(v, R.id.ShowTextView));

        FullImageShowPageTest.insertCard();
        v.findViewById(R.id.sendButton).performClick();
        // For a text memo, send offers an image copied to tempmemo as p.jpg; the asserts check
        // only that it is not empty.
        Intent send = shadowOf(v).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(GlobalStorage.SD_PATH + "/canvasmemo/tempmemo/p.jpg", stream.getPath());
        assertTrue(new File(stream.getPath()).length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(Environment.getExternalStorageDirectory().getPath()));
        v.findViewById(R.id.moveButton).performClick();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Dentist 9:30 – Dr. Kim", new String(Files.readAllBytes(
                new File(GlobalStorage.SD_PATH + "/canvasmemo/Text_CanvasMemo/Text/p.txt").toPath()), StandardCharsets.UTF_8));
        // The move puts the text memo's preview jpg beside the Text folder.
        assertTrue(new File(GlobalStorage.SD_PATH + "/canvasmemo/Text_CanvasMemo/p.jpg").length() > 0);

        v.findViewById(R.id.deleteButton).performClick();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(GlobalStorage.MEMO_PATH + "3/p.txt").exists());
        assertFalse(new File(GlobalStorage.TEXT_JPG_PATH + "p.jpg").exists());
        assertEquals(0, ThumbnailActivity.DB.select("p.txt").getCount());
        // After p is deleted, the viewer shows the remaining memo, q.
        assertEquals(date(T), label(v, R.id.ShowDataNameView)); // q shows

        v.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // SC 2 returns to folder 3's list.
        assertEquals(2, shadowOf(v).getNextStartedActivity().getIntExtra("SC", -1));
        // The temporary file made for sending is gone once back has been pressed.
        assertFalse(new File(stream.getPath()).exists());
    }

    @Test
    public void deleteInAllMemosGoesOnThroughEveryFolder() throws Exception {
        ThumbnailActivity home = MemoSelectActivityTest.launcherWithPassword();
        MemoSelectActivityTest.drawn(4, "x", Color.RED, T, false);
        MemoSelectActivityTest.drawn(1, "y", Color.GREEN, T + 60_000, false);
        MemoSelectActivityTest.drawn(1, "z", Color.BLUE, T + 120_000, true);
        MemoSelectActivity list = MemoSelectActivityTest.tap(home, R.id.c5, MemoSelectActivity.class);
        MemoSelectActivityTest.tapItem(list, 0);
        MemoSelectActivityTest.enterPassword("1234");
        LockFullImageShowPage v = AppTestSupport.follow(list, LockFullImageShowPage.class);
        v.findViewById(R.id.deleteButton).performClick();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(GlobalStorage.MEMO_PATH + "1/z.jpg").exists());
        // After the locked z is deleted, x shows, under folder 4's label.
        assertEquals("Shopping", label(v, R.id.ShowNameView)); // x
        v.findViewById(R.id.arrowRightButton).performClick();
        // One arrow press moves on to y, wrapping round.
        assertEquals(date(T + 60_000), label(v, R.id.ShowDataNameView)); // wraps to y
        v.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(4, shadowOf(v).getNextStartedActivity().getIntExtra("SC", -1)); // back to All memos
    }
}
