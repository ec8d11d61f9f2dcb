/*
 * Refreshes small memo widgets from MostitWidgetDB: for each widget id, the stored bitmap, if any,
 * is put on the widget image, and tapping it opens WidgetMemoShowActivity with the stored bytes.
 * When widgets are deleted, their stored records are deleted too. The static update routine needs
 * only a context, a manager and an id, so it can also be called after a record is saved.
 */
package com.jalrorel.canvasmemo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.jalrorel.canvasmemo.R;
import com.jalrorel.canvasmemo.db.MostitWidgetDB;

public class MostItSmallWidgetProvider extends AppWidgetProvider {

    private final String TAG = "MostItSmallWidgetProvider";

    public static final String WIDGETS_PATH = "path";

    public static final String WIDGETS_ID = "id";

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        final int cnt = appWidgetIds.length;

        for (int i = 0; i < cnt; i++) {

            int nAppWidgetId = appWidgetIds[i];
            // Refreshes one widget per id; the system may pass several at once.
            updateMostitWidget(context, appWidgetManager, nAppWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        final int cnt = appWidgetIds.length;
        for (int i = 0; i < cnt; i++) {
            int appWidgetId = appWidgetIds[i];
            MostitWidgetDB db = new MostitWidgetDB(context);
            db.getWidget(appWidgetId);
            // Deletes the record kept for this widget id.
            db.deleteWidget(appWidgetId);
        }
    }

    public static void updateMostitWidget(Context context, AppWidgetManager appWidgetManager,
            int nAppWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);
        MostitWidgetDB db = new MostitWidgetDB(context);
        Bitmap savedbitmap = db.getBitmap(nAppWidgetId);
        // A missing bitmap leaves the layout's default image in place.
        if (savedbitmap != null) {
            views.setImageViewBitmap(R.id.widget_image, savedbitmap);
        }

        Intent setting_intent = new Intent(context, WidgetMemoShowActivity.class);
        setting_intent.putExtra("WidgetBitmap", db.getBinaryArray(nAppWidgetId));
        PendingIntent actionPendingIntent_Setting = PendingIntent.getActivity(context,
                nAppWidgetId,
                setting_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_image, actionPendingIntent_Setting);
        // The built views reach the home screen only through this call.
        appWidgetManager.updateAppWidget(nAppWidgetId, views);
    }

}
