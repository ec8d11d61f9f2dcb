/*
 * Checks that each menu sends a drag to the right layer: the hand-drawn strokes, the stamp
 * pictures or the typed text. It also checks that the eraser clears only strokes. Both tests drive
 * one new memo through the shared click, drag and typeText helpers. inked() measures ink on the
 * hand-drawing layer alone, so a stroke can be told apart from a moved stamp or text, which are
 * judged by their views' left edges.
 */
package com.jalrorel.canvasmemo.component;

import static com.jalrorel.canvasmemo.MultiMemoActivityTest.click;
import static com.jalrorel.canvasmemo.MultiMemoActivityTest.drag;
import static com.jalrorel.canvasmemo.MultiMemoActivityTest.newMemo;
import static com.jalrorel.canvasmemo.MultiMemoActivityTest.page;
import static com.jalrorel.canvasmemo.MultiMemoActivityTest.typeText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalrorel.canvasmemo.MultiMemoActivity;
import com.jalrorel.canvasmemo.R;
import com.jalrorel.canvasmemo.menu.SettingStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The layers' rules: which one takes a touch under each menu, and what the eraser leaves. */
@RunWith(RobolectricTestRunner.class)
public class LayersTest {

    /**
     * Renders only Component.m_HandDrawingView and counts non-transparent samples at every second
     * pixel both ways: 160 columns by 223 rows, or 35,680 samples. A drawn stroke raises the
     * count, and an all-clear layer gives 0.
     */
    private static int inked() {
        Bitmap b = Bitmap.createBitmap(320, 445, Bitmap.Config.ARGB_8888);
        Component.m_HandDrawingView.draw(new Canvas(b));
        int n = 0;
        for (int x = 0; x < b.getWidth(); x += 2) {
            for (int y = 0; y < b.getHeight(); y += 2) {
                if (b.getPixel(x, y) != 0) n++;
            }
        }
        return n;
    }

    @Test
    public void eachMenuGivesTheTouchToItsLayer() {
        // -1 is passed straight to newMemo as this test's starting memo.
        MultiMemoActivity a = newMemo(-1);
        click(a, R.id.icon4, R.id.stamp1_btn);
        View stamp = Component.m_Image.getChildAt(0);
        drag(a, 130, 210, 200, 80); // the stamp, up out of the panels' way
        typeText(a, "Hi");
        View text = Component.m_KeyboardText.getChildAt(0);

        // icon, menu id, then whether a drag draws, moves the stamp, moves the text
        Object[][] rules = {
                {R.id.icon1, 0, true, false, false},
                {R.id.icon2, 4, false, false, false},
                {R.id.icon3, 1, false, false, false},
                {R.id.icon4, 2, false, true, true},
                {R.id.icon5, 3, false, true, true},
                {R.id.icon8, 5, false, true, true},
                {R.id.icon6, 6, false, false, false},
                {R.id.icon9, 7, false, true, false},
        };
        // Each row runs on the same stamp and text views, so a move in one row shifts the start
        // points for the next.
        for (Object[] r : rules) {
            click(a, (Integer) r[0]);
            if (r[0].equals(R.id.icon5)) {
                click(a, R.id.keypad_cancel); // the typing panel covers the page's top
            }
            assertEquals(r[1], SettingStorage.getSelectedMenuID());
            // Taken before the drags, so each assertion compares against this menu's own starting
            // state.
            int ink = inked(), stampX = stamp.getLeft(), textX = text.getLeft();
            // Starts 20 px right and 10 px down from the stamp's corner, inside it, and moves 10
            // px sideways, so a move changes getLeft.
            drag(a, stamp.getLeft() + 20, stamp.getTop() + 10, stamp.getLeft() + 30, stamp.getTop() + 10);
            // The text is grabbed only 3 px from its left edge, so a short word like "Hi" is still
            // hit.
            drag(a, text.getLeft() + 3, text.getTop() + 10, text.getLeft() + 13, text.getTop() + 10);
            // Names the failing menu id in each assertion message.
            String menu = "menu " + r[1];
            assertEquals(menu, r[2], inked() > ink);
            assertEquals(menu, r[3], stamp.getLeft() != stampX);
            assertEquals(menu, r[4], text.getLeft() != textX);
        }
    }

    @Test
    public void eraserRemovesStrokesOnlyNotBackgroundOrPictures() {
        MultiMemoActivity a = newMemo(-1);
        // Sampled before anything is drawn, as the colour the eraser must leave behind.
        int bg = page().getPixel(40, 222);
        click(a, R.id.icon4, R.id.stamp2_btn);
        int stamp = page().getPixel(130, 222);
        click(a, R.id.icon1, R.id.color_btn1);
        // One stroke across y = 222 covers both sampled points, at x = 40 and x = 130.
        drag(a, 20, 222, 300, 222);
        assertNotEquals(bg, page().getPixel(40, 222));
        assertNotEquals(stamp, page().getPixel(130, 222));

        click(a, R.id.icon2, R.id.thickness9_btn);
        // thickness9_btn is expected to set an eraser width of 45.
        assertEquals(45, SettingStorage.getEraserWidth());
        click(a, R.id.icon2); // the panel closes, out of the stroke's way
        // Runs 10 px past the ink stroke at each end, so the whole stroke falls under the eraser.
        drag(a, 10, 222, 310, 222);
        // Exact equality: the background and stamp must come back unchanged, which holds only if
        // the strokes sit on their own layer above them.
        assertEquals(bg, page().getPixel(40, 222));
        assertEquals(stamp, page().getPixel(130, 222));
        assertEquals(0, inked());
    }
}
