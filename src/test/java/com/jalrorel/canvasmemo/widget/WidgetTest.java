/*
 * Tests the home-screen widgets end to end on Robolectric's shadow AppWidgetManager. A widget is
 * created, its memo is chosen in the configure activity, it is redrawn from its MostitWidgetDB row
 * by an update broadcast, it loses that row on a delete broadcast, and a tap opens the memo full
 * screen. The memos and widget rows use solid-colour bitmaps, so each widget's picture shows which
 * source it came from. assertColour allows for the small colour shifts that JPEG saving brings.
 */
package com.jalrorel.canvasmemo.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrorel.canvasmemo.AppTestSupport;
import com.jalrorel.canvasmemo.GlobalStorage;
import com.jalrorel.canvasmemo.R;
import com.jalrorel.canvasmemo.ThumbnailActivity;
import com.jalrorel.canvasmemo.db.MostitWidgetDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

/** The home screen (Robolectric's AppWidgetManager) adds, updates, taps and removes widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Opaque and far apart in every channel, so the 12-step tolerance in assertColour can never
     * mix them up.
     */
    private static final int BLUE = 0xff3366cc, GREEN = 0xff33aa55, RED = 0xffcc3333;
    /**
     * The android namespace, used to read attributes from the appwidget-provider XML.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    /**
     * The shadow creates widgets and returns the view inflated from each widget's latest
     * RemoteViews.
     */
    private final ShadowAppWidgetManager home = shadowOf(manager);

    private static Bitmap solid(int colour) {
        Bitmap b = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    /**
     * Saves a solid JPEG at quality 95 and sets its modified time. It returns the file so its name
     * can be recorded in the thumbnail database.
     */
    private static File jpg(String path, int colour, long date) throws Exception {
        File f = new File(path);
        try (FileOutputStream out = new FileOutputStream(f)) {
            solid(colour).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        f.setLastModified(date);
        return f;
    }

    /** A picture memo in folder 1, a text memo in folder 2 (with its preview) and a locked one in 3. */
    private static void saveMemos() throws Exception {
        AppTestSupport.startLauncher();
        String memo = GlobalStorage.MEMO_PATH;
        // Each row gives the file name, a lock flag, the time and the folder. The times order the
        // memos sky, then note, then diary, from newest to oldest.
        ThumbnailActivity.DB.insert(jpg(memo + "1/sky.jpg", BLUE, 1700000003000L).getName(), "f", 1700000003000L, 1);
        File note = new File(memo + "2/note.txt");
        try (FileWriter w = new FileWriter(note)) {
            w.write("Milk\nBread");
        }
        note.setLastModified(1700000002000L);
        // The text memo's preview is a separate JPEG under TEXT_JPG_PATH with the same base name
        // and time, while its database row names the .txt file.
        jpg(GlobalStorage.TEXT_JPG_PATH + "note.jpg", GREEN, 1700000002000L);
        ThumbnailActivity.DB.insert("note.txt", "f", 1700000002000L, 2);
        // Flagged "t", this memo is the locked one, which the picker must leave out.
        ThumbnailActivity.DB.insert(jpg(memo + "3/diary.jpg", RED, 1700000001000L).getName(), "t", 1700000001000L, 3);
    }

    private static void assertColour(int expected, Bitmap b) {
        // Only the centre pixel is checked. Shifts 0, 8 and 16 compare blue, green and red, and
        // alpha is ignored. For BLUE, a blue byte of 215 passes (204 + 11) but 216 fails. The
        // failure message shows the colour that was found.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(c), Math.abs((c >> shift & 255) - (expected >> shift & 255)) < 12);
        }
    }

    private Bitmap widgetPicture(int id) {
        ImageView image = home.getViewFor(id).findViewById(R.id.widget_image);
        // The cast holds only if the widget image was set from a bitmap.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The widget provider the manifest declares for that class, with its label and provider file. */
    private ActivityInfo receiver(Class<?> provider) {
        // Only receivers in this package that answer APPWIDGET_UPDATE are searched. Their
        // meta-data is needed by providerFile.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA)) {
            if (r.activityInfo.name.equals(provider.getName())) {
                return r.activityInfo;
            }
        }
        throw new AssertionError(provider + " is not a widget receiver");
    }

    /** The provider file's appwidget-provider element. */
    private XmlResourceParser providerFile(ActivityInfo receiver) throws Exception {
        // The provider meta-data holds the XML resource id. The loop skips to the first start tag,
        // so the parser sits on the root element, ready for attribute reads.
        XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        return xml;
    }

    @Test
    public void addingAWidgetPicksAnUnlockedMemoAndShowsIt() throws Exception {
        saveMemos();
        // Creating the widget only gives it an id. Nothing is drawn or stored until configuration
        // finishes.
        int id = home.createWidget(MostItMediumWidgetProvider.class, R.layout.widgetlayout);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, providerFile(receiver(MostItMediumWidgetProvider.class)).getAttributeValue(ANDROID, "configure"))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The configure class named in the provider file must resolve to exactly one declared
        // activity.
        assertEquals(1, app.getPackageManager().queryIntentActivities(configure, 0).size());

        WidgetMemoSelectActivity select = Robolectric.buildActivity(WidgetMemoSelectActivity.class, configure).setup().get();
        select.findViewById(R.id.ModeGrid).performClick();
        GridView grid = select.findViewById(R.id.myGrid);
        // The sky and the note only; the locked diary is left out.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(3, GlobalStorage.memonum); // the folders themselves are no memos
        // Checks view recycling. Position 0 (sky) is reused for position 1, then position 0 is
        // asked for again with nothing to recycle. It must come back as a new view that still
        // shows blue.
        View sky = grid.getAdapter().getView(0, null, grid);
        grid.getAdapter().getView(1, sky, grid); // scrolled: sky's cell now shows the note
        View skyAgain = grid.getAdapter().getView(0, null, grid);
        assertNotSame(sky, skyAgain);
        assertColour(BLUE, ((BitmapDrawable) ((ImageView) skyAgain).getDrawable()).getBitmap());
        AppTestSupport.screenshot(select, "widget_select_grid");
        select.findViewById(R.id.ModeList).performClick();
        ListView list = select.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        AppTestSupport.screenshot(select, "widget_select_list");
        View row = list.getChildAt(1);
        // The row label is the file name without its extension.
        assertEquals("note", ((TextView) row.findViewById(R.id.text)).getText().toString());
        list.performItemClick(row, 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(id, shadowOf(select).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(select.isFinishing());
        // The widget's row stores the .txt path, while the picture checked below comes from the
        // GREEN preview JPEG.
        assertEquals(GlobalStorage.MEMO_PATH + "2/note.txt", new MostitWidgetDB(app).getWidget(id).getString("path"));
        assertColour(GREEN, widgetPicture(id));

        // Without a widget id in its intent, the activity cancels and finishes on start.
        WidgetMemoSelectActivity noWidget = Robolectric.buildActivity(WidgetMemoSelectActivity.class).setup().get();
        assertTrue(noWidget.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noWidget).getResultCode());
    }

    @Test
    public void updateDrawsEachWidgetFromItsRowAndRemovalDropsTheRow() throws Exception {
        Class<?>[] providers = {MostItSmallWidgetProvider.class, MostItMediumWidgetProvider.class, MostItLargeWidgetProvider.class};
        int[] labels = {R.string.SmallWidget, R.string.MediumWidget, R.string.LargeWidget};
        int[] colours = {RED, GREEN, BLUE};
        int[] ids = new int[3];
        MostitWidgetDB db = new MostitWidgetDB(app);
        // Each size's manifest label and initialLayout are checked. Then a widget row is stored
        // before the update broadcast, since the update draws from that row.
        for (int i = 0; i < 3; i++) {
            ActivityInfo receiver = receiver(providers[i]);
            assertEquals(app.getString(labels[i]), receiver.loadLabel(app.getPackageManager()).toString());
            assertEquals(R.layout.widgetlayout, providerFile(receiver).getAttributeResourceValue(ANDROID, "initialLayout", 0));
            ids[i] = home.createWidget(providers[i].asSubclass(AppWidgetProvider.class), R.layout.widgetlayout);
            db.createWidget(ids[i], "memo" + i, solid(colours[i]));
            // Aimed at a single receiver with only its own id, so each provider draws just its
            // widget.
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setClassName(app, receiver.name)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {ids[i]}));
        }
        // Delivers the queued broadcasts. Without this, the widgets would not be drawn yet.
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            // Each widget shows its own colour, so rows were not read across ids.
            assertColour(colours[i], widgetPicture(ids[i]));
        }

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClassName(app, MostItSmallWidgetProvider.class.getName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        shadowOf(getMainLooper()).idle();
        // Only the deleted widget's row is gone; the medium widget's row is left in place.
        assertNull(db.getBinaryArray(ids[0]));
        assertNotNull(db.getBinaryArray(ids[1]));
    }

    @Test
    public void tappingTheWidgetShowsItsMemoFullScreen() throws Exception {
        int id = home.createWidget(MostItLargeWidgetProvider.class, R.layout.widgetlayout);
        new MostitWidgetDB(app).createWidget(id, "memo", solid(BLUE));
        // Called directly rather than by broadcast, so the RemoteViews are ready for the click.
        MostItLargeWidgetProvider.updateMostitWidget(app, manager, id);

        home.getViewFor(id).findViewById(R.id.widget_image).performClick();
        // The tap's intent is recorded instead of started, so the show activity is built from it
        // by hand.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetMemoShowActivity.class.getName(), open.getComponent().getClassName());
        WidgetMemoShowActivity show = Robolectric.buildActivity(WidgetMemoShowActivity.class, open).setup().get();
        ImageView full = show.findViewById(R.id.fullimage_view);
        assertColour(BLUE, ((BitmapDrawable) full.getDrawable()).getBitmap());
        AppTestSupport.screenshot(show, "widget_show");

        // Only the key-down event is sent, and that alone is enough to finish the activity.
        show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(show.isFinishing());
    }
}
