package com.minedor.reminderslite.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.LineWidgetFactory;

public class RemindersWidgetService extends RemoteViewsService
{

    private int appWidgetId;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        // With no id extra, the result is 0, which equals AppWidgetManager.INVALID_APPWIDGET_ID.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        return new LineWidgetFactory(appWidgetId);
    }

}
