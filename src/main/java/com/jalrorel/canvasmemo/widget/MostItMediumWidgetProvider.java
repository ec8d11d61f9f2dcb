/*
 * Refreshes medium memo widgets from MostitWidgetDB: each id the system passes gets its stored
 * bitmap on the widget image and a tap action that opens WidgetMemoShowActivity with the stored
 * bytes. Removed widgets have their records deleted. WidgetMemoSelectActivity calls this class's
 * static updateMostitWidget right after saving a selection, whatever the size of the widget being
 * configured.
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

public class MostItMediumWidgetProvider extends AppWidgetProvider {

    private final String TAG = "MostItMediumWidget";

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
            int widgetId = appWidgetIds[i];
            // Each id is refreshed separately; an empty id array changes nothing.
            updateMostitWidget(context, appWidgetManager, widgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        final int cnt = appWidgetIds.length;
        for (int i = 0; i < cnt; i++) {
            int appWidgetId = appWidgetIds[i];
            MostitWidgetDB db = new MostitWidgetDB(context);
            db.getWidget(appWidgetId);
            // Removes the stored record so no memo stays kept for a deleted widget.
            db.deleteWidget(appWidgetId);
        }
    }

    public static void updateMostitWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);
        MostitWidgetDB db = new MostitWidgetDB(context);
        Bitmap savedbitmap = db.getBitmap(appWidgetId);
        if (savedbitmap != null) {
            views.setImageViewBitmap(R.id.widget_image, savedbitmap);
        }

        Intent setting_intent = new Intent(context, WidgetMemoShowActivity.class);
        // The stored image travels whole as a byte array extra and is decoded by the activity it
        // opens.
        setting_intent.putExtra("WidgetBitmap", db.getBinaryArray(appWidgetId));
        // A request code equal to the widget id keeps widgets from sharing one PendingIntent, and
        // so from sharing one image.
        PendingIntent actionPendingIntent_Setting = PendingIntent.getActivity(context,
                appWidgetId,
                setting_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_image, actionPendingIntent_Setting);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
