/*
 * Tests the handwriting drawer of MultiMemoActivity. It drags strokes on the writing panel,
 * presses the panel's buttons, and scans bitmaps of the page, the panel and saved JPGs for ink or
 * the cursor mark. find() is the common check: it returns the box around the dark pixels, or
 * around the red cursor pixels, so tests can assert which 50 px line a character landed on. The
 * static FingerTextView.m_FingerWritingPanel, Component.m_Image and Component.m_FingerText hold
 * the state shared by drawer and page. For that reason each reopening is checked for an empty
 * buffer.
 */
package com.jalrorel.canvasmemo.component;

import static com.jalrorel.canvasmemo.MultiMemoActivityTest.click;
import static com.jalrorel.canvasmemo.MultiMemoActivityTest.drag;
import static com.jalrorel.canvasmemo.AppTestSupport.idle;
import static com.jalrorel.canvasmemo.MultiMemoActivityTest.newMemo;
import static com.jalrorel.canvasmemo.MultiMemoActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SlidingDrawer;

import com.jalrorel.canvasmemo.AppTestSupport;
import com.jalrorel.canvasmemo.GlobalStorage;
import com.jalrorel.canvasmemo.MultiMemoActivity;
import com.jalrorel.canvasmemo.R;
import com.jalrorel.canvasmemo.dialog.FinishOfInputFileNameDialog;
import com.jalrorel.canvasmemo.menu.SettingStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Handwriting in the canvas editor; lines of 50 px start at y 70 (Paper). */
@RunWith(RobolectricTestRunner.class)
public class HandwritingTest {

    private static MultiMemoActivity openHandwriting() {
        // icon6 opens the handwriting drawer on a new memo from the launcher; a second click on it
        // closes the drawer.
        MultiMemoActivity a = newMemo(-1);
        click(a, R.id.icon6);
        return a;
    }

    /** A stroke on the writing panel, in the panel's coordinates (it is 320x156). */
    private static void write(MultiMemoActivity a, float x1, float y1, float x2, float y2) {
        int[] o = new int[2];
        // Panel points are shifted by the panel's window position, because drag() takes window
        // coordinates.
        FingerTextView.m_FingerWritingPanel.getLocationInWindow(o);
        drag(a, o[0] + x1, o[1] + y1, o[0] + x2, o[1] + y2);
    }

    private static Bitmap draw(View v) {
        // Renders a view at its current size into a new ARGB bitmap, so the panel or a layer can
        // be scanned on its own.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** The box around the ink (dark) or, with red, the cursor mark's pixels in a part of b. */
    private static Rect find(Bitmap b, int x0, int y0, int x1, int y1, boolean red) {
        // Ink and cursor pixels both need alpha over 128 and green under 90. Red over 150 selects
        // the cursor; anything else counts as ink. The scan covers [x0, x1) by [y0, y1) and
        // returns null when no pixel matches.
        Rect r = null;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int c = b.getPixel(x, y);
                if (Color.alpha(c) > 128 && Color.green(c) < 90 && (Color.red(c) > 150) == red) {
                    if (r == null) r = new Rect(x, y, x + 1, y + 1);
                    else r.union(new Rect(x, y, x + 1, y + 1));
                }
            }
        }
        return r;
    }

    @Test
    public void iconOpensTheDrawerWithTheCursorAndThePageTakesNoStroke() throws Exception {
        MultiMemoActivity a = newMemo(-1);
        // After icon1 and then icon6, the drawer is open and the selected menu ID is 6.
        click(a, R.id.icon1, R.id.icon6);
        assertTrue(((SlidingDrawer) a.findViewById(R.id.sliding_handwriting)).isOpened());
        assertEquals(6, SettingStorage.getSelectedMenuID());
        AppTestSupport.screenshot(a, "handwriting_open");

        // The cursor starts at the left edge of the first line, between y 70 and 120.
        Rect cursor = find(page(), 0, 0, 320, 240, true);
        assertTrue(cursor.left <= 3 && cursor.top >= 70 && cursor.bottom <= 120);
        Bitmap before = page();
        // A drag on the page while the drawer is open leaves the page bitmap unchanged.
        drag(a, 40, 150, 280, 150);
        assertTrue(before.sameAs(page()));
    }

    @Test
    public void charactersGoToTheCursorWithSpaceNewLineAndClear() throws Exception {
        MultiMemoActivity a = openHandwriting();
        // A stroke over most of the panel, put in with input_btn, becomes a character at least 40
        // px high on the first line. The cursor then moves past it, and the panel is wiped.
        write(a, 100, 5, 160, 150);
        click(a, R.id.input_btn);
        Rect c1 = find(page(), 0, 60, 320, 240, false);
        assertTrue(c1.left <= 3 && c1.top >= 70 && c1.bottom <= 120 && c1.height() >= 40);
        assertTrue(find(page(), 0, 0, 320, 240, true).left >= c1.right);
        assertNull(find(draw(FingerTextView.m_FingerWritingPanel), 0, 0, 320, 156, false));

        // After mode_btn, the next character starts at least 25 px past the first, leaving a
        // space.
        click(a, R.id.mode_btn);
        write(a, 100, 5, 160, 150);
        click(a, R.id.input_btn);
        assertTrue(find(page(), c1.right + 1, 70, 320, 120, false).left >= c1.right + 25);

        // enter_btn moves the cursor to the left of the second line, between y 120 and 170.
        click(a, R.id.enter_btn);
        write(a, 100, 5, 160, 150);
        click(a, R.id.input_btn);
        assertTrue(find(page(), 0, 120, 320, 170, false).left <= 3);

        write(a, 100, 5, 160, 150);
        // clear_btn wipes the stroke, so input_btn adds no ink. The cursor stays on the second
        // line after its one character.
        click(a, R.id.clear_btn);
        assertNull(find(draw(FingerTextView.m_FingerWritingPanel), 0, 0, 320, 156, false));
        click(a, R.id.input_btn);
        AppTestSupport.screenshot(a, "handwriting_written");
        assertNull(find(page(), 40, 120, 320, 240, false));
        assertTrue(find(page(), 0, 0, 320, 240, true).top >= 120);
    }

    @Test
    public void closingPutsTheWritingOnThePageAndTheSavedMemoHoldsIt() throws Exception {
        MultiMemoActivity a = openHandwriting();
        write(a, 100, 5, 160, 150);
        // Closing the drawer puts the writing on the page as one child of Component.m_Image and
        // marks the component changed. The cursor mark is no longer drawn.
        click(a, R.id.input_btn, R.id.icon6);
        assertFalse(((SlidingDrawer) a.findViewById(R.id.sliding_handwriting)).isOpened());
        assertEquals(1, Component.m_Image.getChildCount());
        assertTrue(Component.getComponentChanged());
        AppTestSupport.screenshot(a, "handwriting_closed");
        assertNotNull(find(page(), 0, 70, 320, 120, false));
        assertNull(find(page(), 0, 0, 320, 240, true));

        click(a, R.id.icon6); // the next opening: an empty buffer, the cursor back at the start
        Bitmap layer = draw(Component.m_FingerText.onCreateView(a));
        assertNull(find(layer, 0, 0, 318, 240, false));
        assertTrue(find(layer, 0, 0, 318, 240, true).left <= 1);

        // icon13 asks for a name, and the JPG saved at the memo root holds the ink on the first
        // line.
        click(a, R.id.icon13);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.filename)).setText("hw");
        d.findViewById(R.id.save).performClick();
        Bitmap saved = BitmapFactory.decodeFile(GlobalStorage.MEMO_PATH + "hw.jpg");
        assertNotNull(find(saved, 0, 70, 320, 120, false));
    }

    @Test
    public void aFullLineContinuesOnTheNext() {
        MultiMemoActivity a = openHandwriting();
        // The fourth character does not fit at the end of line one, where x 313 and beyond stays
        // blank. It starts line two at the left margin instead.
        for (int i = 0; i < 4; i++) { // each about 100 px wide: three fit a line
            write(a, 10, 75, 310, 80);
            click(a, R.id.input_btn);
        }
        assertNull(find(page(), 313, 70, 320, 120, false));
        assertTrue(find(page(), 0, 120, 320, 170, false).left <= 3);
    }

    @Test
    public void closingWithNothingPutInAddsNothingAndTheNextPanelIsEmpty() {
        MultiMemoActivity a = openHandwriting();
        write(a, 100, 5, 160, 150); // on the panel, never put in
        click(a, R.id.icon6);
        // Closing without input adds no child, and the next opening shows a panel with the stroke
        // gone.
        assertEquals(0, Component.m_Image.getChildCount());
        click(a, R.id.icon6);
        assertNull(find(draw(FingerTextView.m_FingerWritingPanel), 0, 0, 320, 156, false));
    }

    @Test
    public void savingWhileTheDrawerIsOpenLeavesTheCursorOut() {
        MultiMemoActivity a = openHandwriting();
        write(a, 100, 5, 160, 150);
        // This step puts in, closes, reopens and presses enter. The first character is now on the
        // page and the cursor is on line two, where a second character goes in while the drawer
        // stays open.
        click(a, R.id.input_btn, R.id.icon6, R.id.icon6, R.id.enter_btn); // put on the page: changed
        write(a, 100, 5, 160, 150);
        click(a, R.id.input_btn);
        assertNotNull(find(page(), 0, 120, 320, 170, true));

        // Back asks whether to save, and its positive button opens the
        // FinishOfInputFileNameDialog. The saved JPG has ink on both lines but no cursor pixels.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof FinishOfInputFileNameDialog);
        ((EditText) d.findViewById(R.id.filename)).setText("open");
        d.findViewById(R.id.save).performClick();
        Bitmap saved = BitmapFactory.decodeFile(GlobalStorage.MEMO_PATH + "open.jpg");
        assertNull(find(saved, 0, 0, 320, 240, true));
        assertNotNull(find(saved, 0, 70, 320, 120, false));
        assertNotNull(find(saved, 0, 120, 320, 170, false));
    }
}
