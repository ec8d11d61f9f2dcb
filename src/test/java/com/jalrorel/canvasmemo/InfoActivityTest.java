/*
 * Drives the app under Robolectric from the launcher to the information screen and back, twice:
 * once by its close button and once by a Back key press. Each round trip goes through the two
 * helpers, which read the intent each screen recorded, check its target class and build that
 * activity from it.
 */
package com.jalrorel.canvasmemo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The information screen opens from the launcher and closes back to it. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private static infoActivity open(ThumbnailActivity launcher) {
        launcher.findViewById(R.id.information).performClick();
        // Robolectric only records started intents and does not launch them, so the helper builds
        // the next activity itself from this intent.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(infoActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(infoActivity.class, next).setup().get();
    }

    /** The launcher that the closing screen starts, once that screen has finished. */
    private static ThumbnailActivity backToLauncher(infoActivity info) {
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(ThumbnailActivity.class.getName(), next.getComponent().getClassName());
        // Runs main-thread tasks posted within the next 700 ms before checking that the screen has
        // finished.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(info.isFinishing());
        return Robolectric.buildActivity(ThumbnailActivity.class, next).setup().get();
    }

    @Test
    public void informationClosesToTheLauncherByButtonAndBack() throws Exception {
        ThumbnailActivity launcher = AppTestSupport.startLauncher();
        infoActivity info = open(launcher);
        AppTestSupport.screenshot(info, "information");
        info.findViewById(R.id.close_btn).performClick();
        launcher = backToLauncher(info);

        // Reopens from the freshly built launcher returned by the first round trip.
        info = open(launcher);
        // Only the key-down event is sent here.
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        backToLauncher(info);
    }
}
