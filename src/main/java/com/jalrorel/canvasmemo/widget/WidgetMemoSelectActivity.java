/*
 * Lets the user pick which memo a newly placed widget shows. onCreate collects every memo file
 * whose name is not locked in DBHandler into the static memoPath array; the grid adapter renders
 * 90x110 thumbnails from it and the list adapter shows names with a type icon, both indexing
 * memoPath by position. A tap stores the widget id, the memo path and a bitmap in MostitWidgetDB,
 * refreshes the widget, and returns RESULT_OK with the id. Grid or list mode sits in static mMode,
 * so it survives reopening the screen. The shared DBHandler is closed before finish() on
 * selection, on a missing widget id and on BACK.
 */
package com.jalrorel.canvasmemo.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrorel.canvasmemo.GlobalStorage;
import com.jalrorel.canvasmemo.R;
import com.jalrorel.canvasmemo.db.DBHandler;
import com.jalrorel.canvasmemo.db.MostitWidgetDB;
import com.jalrorel.canvasmemo.util.ImageFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

public class WidgetMemoSelectActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private final String TAG = "MostItWidget";
    /**
     * Opened in onCreate and shared through this static; each finish() path in this class closes
     * it first.
     */
    public static DBHandler DB;
    public static String MOSTIT_WIDGET_ALERT = "WidgetNeedToAlert";
    public static String WIDGETS_ID = "id";
    public static String WIDGETS_PATH = "path";
    public static int mIndex;
    public static int moveCnt;
    public static String mTitleIndex;
    private static String[] mSubFolder = {
            "1", "2", "3", "4", ""
    };
    /**
     * Absolute paths of the non-locked memos, in the order ImageFileUtil sorts them; index i is
     * cell or row i in both adapters and in onItemClick. Null until onCreate fills it, which both
     * getCount methods treat as zero items.
     */
    public static String[] memoPath = null;

    public static int mcPath;
    public static int pos1 = -1;
    public static int pos2 = -1;
    public static int MODE = 1;

    /**
     * 0 shows the grid, 1 the list. Being static, the last choice is reused the next time the
     * screen is created in the same process.
     */
    private static int mMode = 0;
    private static GridView gridView;
    private static ListView listView;

    private static ArrayList<File> sortedImages;
    private GlobalStorage globalStorage;
    private Context context;
    /**
     * Stays INVALID_APPWIDGET_ID unless the launch extras carry an id; onCreate finishes the
     * screen in that case.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private Button mModeGrid, mModeList;
    private WebView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.widgetmemoselect);
        // get a display object to access its metrics
        Display display = getWindowManager().getDefaultDisplay();
        int dWidth = display.getWidth(); // deprecated
        int dHeight = display.getHeight(); // deprecated

        globalStorage = new GlobalStorage(
                this, dWidth, dHeight);
        context = getBaseContext();

        mModeGrid = (Button) this.findViewById(R.id.ModeGrid);
        mModeGrid.setOnClickListener(this);
        mModeList = (Button) this.findViewById(R.id.ModeList);
        mModeList.setOnClickListener(this);

        DB = DBHandler.open(this);
        sortedImages = ImageFileUtil.getAllSortedImage();
        int nonlockedmemo = 0;
        String temppath = "";
        // Two passes over the same files: this one only counts unlocked memos so memoPath can be
        // sized exactly, and the next fills it. Both must apply the same lock test or the fill
        // runs short or past the end; for example 5 files with 2 locked give an array of 3, filled
        // at indices 0 to 2 in sorted order.
        for (int i = 0; i < sortedImages.size(); i++) {
            temppath = sortedImages.get(i).getAbsolutePath();
            // The lock lookup takes only the file name, the text after the last '/'; a path with
            // no '/' is used whole, since lastIndexOf returns -1 and the substring starts at 0.
            temppath = temppath.substring(temppath.lastIndexOf("/") + 1);
            if (!DB.isLockMemo(temppath)) {
                nonlockedmemo++;
            }
        }
        WidgetMemoSelectActivity.memoPath = new String[nonlockedmemo];

        int memoIndex = 0;
        for (int i = 0; i < sortedImages.size(); i++) {
            temppath = sortedImages.get(i).getAbsolutePath();
            temppath = temppath.substring(temppath.lastIndexOf("/") + 1);
            if (!DB.isLockMemo(temppath)) {
                WidgetMemoSelectActivity.memoPath[memoIndex++] = sortedImages.get(i)
                        .getAbsolutePath();
            }
        }

        {
            // Both views get adapters up front; the mode check below only decides which one is
            // visible. The adapters must be created after memoPath is filled, because ImageAdapter
            // sizes its caches from it in its constructor.
            gridView = (GridView) findViewById(R.id.myGrid);
            gridView.setAdapter(new ImageAdapter(this));
            gridView.setOnItemClickListener(this);
            registerForContextMenu(gridView);
        }

        {
            listView = (ListView) findViewById(R.id.listview);
            listView.setAdapter(new ImgListAdapter(this));
            listView.setOnItemClickListener(this);
            registerForContextMenu(listView);
        }

        // The button for the mode already shown is hidden, so the visible button always switches
        // to the other mode.
        if (mMode == 0) {
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            mModeGrid.setVisibility(View.GONE);
            mModeList.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            mModeGrid.setVisibility(View.VISIBLE);
            mModeList.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // finish() only schedules closing; the rest of onCreate still runs before the screen goes
        // away.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            if (DB != null) {
                DB.close();
            }
            finish();
        }
        //AD
        mAdView = (WebView) findViewById(R.id.widget_adview);
        mAdView.getSettings().setJavaScriptEnabled(true);
        mAdView.loadUrl("");

        GlobalStorage.sizeCH();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // A null or empty path makes the tap do nothing, and the screen stays open.
        if (WidgetMemoSelectActivity.memoPath[position] != null
                && WidgetMemoSelectActivity.memoPath[position].length() > 0) {
            String textjpgpath = null;
            // Text memos are shown through a jpg of the same base name under
            // GlobalStorage.TEXT_JPG_PATH, so '/x/note1.txt' gives 'note1.jpg'. The test matches
            // '.txt' anywhere in the path, not only at its end.
            if (memoPath[position].contains(".txt")) {
                String temppath = memoPath[position].substring(memoPath[position].lastIndexOf("/") + 1, memoPath[position]
                        .lastIndexOf(".txt"));
                textjpgpath = temppath + ".jpg";
            }
            MostitWidgetDB db = new MostitWidgetDB(context);
            Intent it = getIntent();
            // Read again from the launch intent; it is the same extra onCreate stored in
            // mAppWidgetId, so the record and the refresh below use one id.
            int appwidgetid = it.getExtras().getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if ((memoPath[position].contains(".txt")) && (textjpgpath != null)) {
                db.createWidget(appwidgetid, memoPath[position], BitmapFactory.decodeFile(GlobalStorage.TEXT_JPG_PATH
                        + textjpgpath));

            } else {
                // Image memos are decoded at full size here, unlike the sampled grid thumbnails,
                // and that bitmap is what the widget record stores.
                db.createWidget(appwidgetid, memoPath[position], BitmapFactory
                        .decodeFile(memoPath[position]));
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every widget size is refreshed through the Medium provider's static method; all
            // three providers build the same layout the same way.
            MostItMediumWidgetProvider
                    .updateMostitWidget(context, appWidgetManager, mAppWidgetId);
            // A RESULT_OK result carrying the widget id is what tells the host to keep the newly
            // placed widget.
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            if (DB != null) {
                DB.close();
            }
            finish();

        }
    }

    @Override
    public void onClick(View v) {

        // Sets mMode together with the visibility swap, so a later onCreate opens in the mode
        // chosen here.
        int viewID = v.getId();
        if (viewID == R.id.ModeGrid) {
            mMode = 0;
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            mModeGrid.setVisibility(View.GONE);
            mModeList.setVisibility(View.VISIBLE);
        } else if (viewID == R.id.ModeList) {
            mMode = 1;
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            mModeGrid.setVisibility(View.VISIBLE);
            mModeList.setVisibility(View.GONE);
        }
    }

    /**
     * Holds one list row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {

        LinearLayout llv;

        TextView text;

        ImageView image;

        ImageView mode_img;
    }

    /**
     * List rows show the memo's file name without its extension and an icon for text or image
     * memos; no thumbnail is loaded.
     */
    class ImgListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public int mSelectedPosition = -1;

        public ImgListAdapter(Context context) {

            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {

            if (WidgetMemoSelectActivity.memoPath != null) {
                return WidgetMemoSelectActivity.memoPath.length;
            } else {
                return 0;
            }
        }

        /**
         * Item and id are just the position; callers look the path up in memoPath themselves.
         */
        public Object getItem(int position) {

            return position;
        }

        public long getItemId(int position) {

            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_text, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.llv = (LinearLayout) convertView.findViewById(R.id.listview_back);
                holder.mode_img = (ImageView) convertView.findViewById(R.id.memoMode_image);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            File img = new File(WidgetMemoSelectActivity.memoPath[position]);
            String fileName = img.getName();
            // Cuts at the last dot, so 'note1.txt' becomes 'note1'.
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
            holder.text.setText(fileName);
            // Cleared each time so a recycled row never keeps an image from the position it showed
            // before.
            holder.image.setImageBitmap(null);
            // Any path containing '.txt' counts as a text memo.
            if (WidgetMemoSelectActivity.memoPath[position].contains(".txt")) {
                holder.mode_img.setBackgroundResource(R.drawable.textmost_it_icon);
            } else {
                holder.mode_img.setBackgroundResource(R.drawable.multimost_it_icon);
            }

            return convertView;
        }
    }

    /**
     * Grid cells: each position's thumbnail is built once on first display and kept in BitmapArr,
     * with the view that first showed it in ImageViewArr, until freeViews recycles them.
     */
    public class ImageAdapter extends BaseAdapter {

        private final int FRAME_WIDTH = 90;

        private final int FRAME_HEIGHT = 110;

        /**
         * One shared size for every cell, matching the 90x110 thumbnails drawn below.
         */
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(FRAME_WIDTH,
                FRAME_HEIGHT);

        private Context mContext;

        public int mSelectedPosition = -1;

        ImageView ImageViewArr[];

        Bitmap BitmapArr[];

        /**
         * The caches are sized from memoPath as it is at construction; positions added to memoPath
         * later would fall outside them.
         */
        public ImageAdapter(Context c) {

            mContext = c;
            if (WidgetMemoSelectActivity.memoPath != null) {
                ImageViewArr = new ImageView[WidgetMemoSelectActivity.memoPath.length];
                BitmapArr = new Bitmap[WidgetMemoSelectActivity.memoPath.length];
                for (int i = 0; i < WidgetMemoSelectActivity.memoPath.length; i++) {
                    ImageViewArr[i] = null;
                }
            }
        }

        /**
         * Detaches and recycles every cached thumbnail. Afterwards each position is rebuilt from
         * its file on its next display, since its ImageViewArr slot is null again.
         */
        public void setClearImageView() {

            for (int i = 0; i < ImageViewArr.length; i++) {
                if (ImageViewArr[i] != null) {
                    ImageViewArr[i].setImageBitmap(null);
                    ImageViewArr[i] = null;
                }
                if (BitmapArr[i] != null) {
                    BitmapArr[i].recycle();
                    BitmapArr[i] = null;
                }
            }
        }

        public int getCount() {

            if (WidgetMemoSelectActivity.memoPath != null) {

                return WidgetMemoSelectActivity.memoPath.length;
            } else {
                return 0;
            }
        }

        public Object getItem(int position) {

            return position;

        }

        public long getItemId(int position) {

            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView imageView;
            Bitmap bmp = null;
            // The first request for a position builds the cell. Later requests put the cached
            // bitmap on the recycled convertView, or on a new view.
            if (ImageViewArr[position] == null) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(layoutParams);
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(4, 4, 4, 4);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a quarter of the width and height, one sixteenth of the pixels: a
                // 1200x1600 photo comes in as 300x400 before scaling to the frame.
                options.inSampleSize = 4; // 사이즈를 더 작게 해서 읽어들인다. (2^N 승)
                String fileName = null;

                String path = WidgetMemoSelectActivity.memoPath[position];
                int index = path.length() - 1;
                boolean findseperator = false;
                while (!findseperator) {
                    if (path.charAt(index) == '/') {
                        fileName = path
                                .substring(index + 1);
                        findseperator = true;
                    }
                    --index;
                }

                if (WidgetMemoSelectActivity.memoPath[position].contains(".txt")) {

                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(WidgetMemoSelectActivity.this.context);
                    // The chosen note-pad background comes from preferences; a stored id outside
                    // the numeric span from the first to the sixth pad id falls back to the first
                    // pad.
                    int bgid = sp.getInt("TM_Background", R.drawable.cm_memo_pad_001);

                    if ((bgid < R.drawable.cm_memo_pad_001) || (bgid > R.drawable.cm_memo_pad_006)) {
                        bgid = R.drawable.cm_memo_pad_001;
                    }

                    Bitmap original = BitmapFactory
                            .decodeStream(
                                    WidgetMemoSelectActivity.this.context.getResources()
                                            .openRawResource(bgid));
                    // The pad is scaled to the frame, so the text layout below works within a
                    // 90x110 area.
                    bmp = Bitmap.createScaledBitmap(original, FRAME_WIDTH, FRAME_HEIGHT, false);
                    Canvas canvas = new Canvas(bmp);
                    Paint paint = new Paint();
                    paint.setTextSize(15);
                    paint.setColor(Color.BLACK);

                    FileInputStream fis;
                    try {
                        // If reading fails, the IOException is swallowed and the cell shows the
                        // bare pad.
                        fis = new FileInputStream(
                                WidgetMemoSelectActivity.memoPath[position]);
                        Reader in = new InputStreamReader(fis, "UTF-8");
                        // The buffer holds one char per file byte, which is enough because UTF-8
                        // never decodes to more chars than bytes; a single read fills what it can.
                        char[] charbuf = new char[fis.available()];
                        in.read(charbuf);

                        String string = new String(charbuf);
                        in.close();
                        fis.close();

                        final int max_width = bmp.getWidth();
                        final int max_height = bmp.getHeight();
                        int start = 0;
                        int end = 0;
                        int line = 0;
                        int width = 0;
                        boolean filled = false;
                        final float[] widths = new float[string.length()];
                        paint.getTextWidths(string, widths);
                        // Wraps by glyph width, not at word boundaries: widths add up until they
                        // reach max_width - 3 or a newline, then start up to but excluding char i
                        // is drawn at baseline line * 15 + 21.
                        for (int i = 0; (i < string.length()) && !filled; i++) {
                            width += widths[i];
                            end = i;
                            if ((width >= max_width - 3) || (string.charAt(i) == '\n')) {
                                canvas.drawText(string.substring(start, end), 3, (line * 15) + 20
                                        + 1, paint);

                                // A newline is skipped; an overflowing char instead opens the next
                                // line, and its width seeds the new running width.
                                if (string.charAt(i) == '\n') {
                                    start = end + 1;
                                } else {
                                    start = end;
                                }

                                width = (int) widths[i];
                                ++line;
                                // After the sixth line the next baseline would be 6 * 15 + 20 =
                                // 110, which does not pass the 110 height, so the six-line cap is
                                // what ends the drawing.
                                if (((line * 15) + 20 > max_height) || (line >= 6)) {
                                    filled = true;
                                }
                            }
                        }
                        // Draws whatever remains after the last break, through the final char.
                        if (!filled && start < string.length()) {
                            canvas.drawText(string.substring(start, end + 1), 3, (line * 15) + 20
                                    + 1, paint);
                        }
                    } catch (IOException e) {
                    }

                } else {
                    Bitmap original = BitmapFactory
                            .decodeFile(WidgetMemoSelectActivity.memoPath[position], options);
                    bmp = Bitmap.createScaledBitmap(original, FRAME_WIDTH, FRAME_HEIGHT, false);
                    // Only the scaled copy is kept, so the sampled decode is released right away.
                    original.recycle();
                }
                imageView.setImageBitmap(bmp);
                // Cached so later requests for this position reuse the bitmap instead of decoding
                // the file again.
                ImageViewArr[position] = imageView;
                BitmapArr[position] = bmp;
                return imageView;
            } else {
                // The cached view may be in another cell by now, so a cell with no view to recycle
                // gets a new one; either way the view shows this position's bitmap.
                imageView = (convertView != null) ? (ImageView) convertView : new ImageView(mContext);
                imageView.setLayoutParams(layoutParams);
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(4, 4, 4, 4);
                imageView.setImageBitmap(BitmapArr[position]);
                // Only a freshly made view is recorded; a recycled convertView may already be
                // cached for another position.
                if (convertView == null)
                    ImageViewArr[position] = imageView;
                return imageView;
            }

        }


        /** 외부로 부터의 자원 해제 */
        public void freeViews() {

            // The caches exist only if memoPath was set when the adapter was built, so clearing is
            // skipped otherwise.
            if (WidgetMemoSelectActivity.memoPath != null) {
                setClearImageView();
            }
        }
    }

    /**
     * Closes the shared DB handle on BACK, which counts as handled. Other keys report what super
     * returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) { // BACK : 전단계로 돌아가기
            if (DB != null) {
                DB.close();
            }
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
