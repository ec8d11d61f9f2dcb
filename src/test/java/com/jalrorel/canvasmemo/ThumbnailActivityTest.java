/*
 * Starts the launcher and reads its folder button labels: the four defaults plus the category5
 * string. A folder name stored in the default shared preferences, keyed by the default name,
 * replaces both the label and the matching GlobalStorage.FOLDER_NAME entry.
 */
package com.jalrorel.canvasmemo;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailActivityTest {

    private static String label(ThumbnailActivity a, int id) {
        return ((Button) a.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherShowsTheFourFoldersAndAllMemos() throws Exception {
        ThumbnailActivity a = AppTestSupport.startLauncher();
        AppTestSupport.screenshot(a, "launcher");

        assertEquals("ToDo List", label(a, R.id.c1));
        assertEquals("Idea!", label(a, R.id.c2));
        assertEquals("Schedule", label(a, R.id.c3));
        assertEquals("Shopping", label(a, R.id.c4));
        assertEquals(a.getString(R.string.category5), label(a, R.id.c5));
    }

    @Test
    public void launcherShowsStoredFolderNames() {
        // Resets AppTestSupport's statics before the preference is written. commit() writes
        // synchronously, so the launcher started next sees "Books".
        AppTestSupport.resetStatics();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("Idea!", "Books").commit();
        ThumbnailActivity a = AppTestSupport.startLauncher();

        assertEquals("Books", label(a, R.id.c2));
        assertEquals("Books", GlobalStorage.FOLDER_NAME[1]);
    }
}
