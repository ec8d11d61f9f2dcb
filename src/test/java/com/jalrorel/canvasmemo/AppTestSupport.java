/*
 * Helpers that the tests chain together. startLauncher clears the statics left by the previous
 * test, then builds ThumbnailActivity through its full start-up. follow takes the intent an
 * activity started last and builds that activity. idle advances the paused main looper so that
 * posted and delayed work runs. screenshot runs pending posts, then draws the decor view to a PNG
 * file.
 */
package com.jalrorel.canvasmemo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalrorel.canvasmemo.component.Component;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Shared by the tests: starts the launcher as the system does, after resetting the statics that
 * outlive one test in a Robolectric sandbox, and saves pictures of screens. Drawing gives real
 * pixels: robolectric.properties sets graphicsMode=NATIVE.
 */
public final class AppTestSupport {

    /**
     * Not instantiable: every member is static.
     */
    private AppTestSupport() {
    }

    /** Each test has a new database and files folder: drops what the last test left in statics. */
    public static void resetStatics() {
        // The old handle is closed before the reference is dropped, so the previous test's
        // database is not left open when the new one is created.
        if (ThumbnailActivity.DB != null) {
            ThumbnailActivity.DB.close();
        }
        ThumbnailActivity.DB = null;
        ThumbnailActivity.mmNum = 0;
        MemoSelectActivity.memoPath = null;
        Component.SetComponentChanged(false);
    }

    /** The launcher, created, started and resumed: GlobalStorage's paths and the database are set. */
    public static ThumbnailActivity startLauncher() {
        resetStatics();
        // setup() takes the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(ThumbnailActivity.class).setup().get();
    }

    /** Lets the main looper run for MS milliseconds: posts, timers and delayed finishes. */
    public static void idle(long ms) {
        // idleFor moves the looper's clock forward and runs every task that falls due within that
        // span, in time order.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The activity that FROM started last, checked to be a TYPE, created, shown and settled. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity can be followed only once. If nothing was started, next is null and the next
        // line throws.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        // One second of looper time lets the new screen's delayed posts settle before the test
        // reads it.
        idle(1000);
        return activity;
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the bitmap. */
    public static Bitmap screenshot(Activity activity, String name) throws IOException {
        // Running the pending posts first makes sure layout has happened, so the decor view's size
        // is not 0; a zero size would make createBitmap throw.
        idle(0);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs does nothing when the folder already exists, so repeated screenshots write into
        // the same place.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }
}
