/*
 * Opens the launcher through AppTestSupport and saves its screenshot under the name "start". It
 * then walks the decor view tree depth-first and prints every visible, non-empty text in layout
 * order.
 */
package com.jalrorel.canvasmemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here, Robolectric: opens the launcher as the system does, prints the
 * texts on its screen and writes target/screens/start.png. Not a test; run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ThumbnailActivity launcher = AppTestSupport.startLauncher();
        AppTestSupport.screenshot(launcher, "start");
        System.out.println("CanvasMemo launcher shows:");
        print(launcher.getWindow().getDecorView());
        System.out.println("Picture: target/screens/start.png");
    }

    /**
     * Stops at any view that is not VISIBLE, so the children of a hidden group are skipped even
     * when they are visible themselves. A TextView with empty text prints nothing. A group's own
     * text is checked before its children are visited.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
