/*
 * Seeds text memos on disk before the launcher first starts. It checks that startup registers them
 * in ThumbnailActivity.DB with type, modification time and folder, and that folder lists show
 * them. Once the memos reach 30 MB, the launcher refuses new memos with a toast. The helpers
 * launcher(), tap(), shown(), pressDialog() and the time base T come from MemoSelectActivityTest.
 */
package com.jalrorel.canvasmemo;

import static com.jalrorel.canvasmemo.MemoSelectActivityTest.T;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailActivityFirstRunTest {

    /**
     * Writes line `times` times in UTF-8 after creating the parent folder. It then sets the
     * modification time, which the registered row later reports.
     */
    private static File textMemo(String path, String line, int times, long time) throws IOException {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
            for (int i = 0; i < times; i++) w.write(line);
        }
        f.setLastModified(time);
        return f;
    }

    @Test
    public void firstRunRegistersMemosOnDiskAndThirtyMegabytesBlockNewMemos() throws Exception {
        // The memo root sits beside the app's files directory. Subfolder 2 is the Idea! folder,
        // and a file placed directly in the root has no folder.
        String memo = RuntimeEnvironment.getApplication().getFilesDir().getParent() + "/memo/";
        textMemo(memo + "2/idea.txt", "Paint the fence\n", 1, T);
        textMemo(memo + "root.txt", "Loose note\n", 1, T + 60_000);
        ThumbnailActivity home = MemoSelectActivityTest.launcher();

        Cursor c = ThumbnailActivity.DB.selectAll();
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // Rows come back newest first: root.txt at T + 60 s with folder 0, then idea.txt at T with
        // folder 2. Both have f in column 2.
        assertEquals(Arrays.asList("root.txt", "f", T + 60_000, 0), Arrays.asList(c.getString(1), c.getString(2), c.getLong(3), c.getInt(4)));
        c.moveToNext();
        assertEquals(Arrays.asList("idea.txt", "f", T, 2), Arrays.asList(c.getString(1), c.getString(2), c.getLong(3), c.getInt(4)));
        MemoSelectActivity idea = MemoSelectActivityTest.tap(home, R.id.c2, MemoSelectActivity.class);
        assertEquals(1, MemoSelectActivityTest.shown(idea).getCount());

        home.findViewById(R.id.ModeText).performClick(); // under 30 MB a new memo opens
        assertEquals(TextMemoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // 30 * 1024 * 1024 / 16 writes of the 16-byte line make exactly 30 MB. A freshly started
        // launcher then blocks both the text button and the ModeMMemo button.
        textMemo(memo + "4/big.txt", "0123456789abcdef", 30 * 1024 * 1024 / 16, T + 120_000);
        home = AppTestSupport.startLauncher();
        home.findViewById(R.id.ModeText).performClick();
        assertEquals(home.getString(R.string.memory_limitation), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        home.findViewById(R.id.ModeMMemo).performClick();
        assertEquals(home.getString(R.string.memory_limitation), ShadowToast.getTextOfLatestToast());
        // Neither blocked button started an activity.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Back on the launcher asks for confirmation, and the negative button leaves the launcher
        // open.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.finish_confirm), shadowOf(quit).getTitle().toString());
        MemoSelectActivityTest.pressDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(false, home.isFinishing());
    }
}
