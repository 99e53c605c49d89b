/*
 * Supplies the rows of a list widget, one per card from Tables.T_CARD.getCards(), each drawn as a
 * RemoteViews with a rendered icon, the card title and its reminder count. onCreate loads the card
 * list and onDataSetChanged reloads it, and getCount and getViewAt read it. Each row carries a
 * fill-in intent with its card id for the widget's click template.
 */
package app.widget;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.R;
import com.minedor.reminderslite.database.ElementArray;
import com.minedor.reminderslite.database.Tables;
import com.minedor.reminderslite.utils.ImageUtils;
import com.minedor.reminderslite.utils.Utils;

public class LineWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Null until onCreate runs, so getCount and getViewAt depend on onCreate being called first.
     */
    private ElementArray cards;
    private final int widgetId;

    public LineWidgetFactory(int widgetId) {
        this.widgetId = widgetId;
    }

    @Override public int getCount() {
        return cards.size();
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public RemoteViews getLoadingView() {
        // Stores the live theme in the dark_theme preference when they differ, then redraws
        // the widget on the main thread 500 ms later.
        if(MainApplication.isDarkTheme() != MainApplication.getPreferences().getBoolean("dark_theme", false)) {
            MainApplication.getPreferences().edit().putBoolean("dark_theme", MainApplication.isDarkTheme()).apply();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    MainApplication.updateWidget();
                }
            }, 500);
        }
        // The loading placeholder always uses the dark layout, whatever the current theme.
        return new RemoteViews(MainApplication.getAppId(), R.layout.widget_line_dark);
    }

    @Override public RemoteViews getViewAt(int position) {
        RemoteViews widgetRemote = new RemoteViews(MainApplication.getAppId(), MainApplication.isDarkTheme() ? R.layout.widget_line_dark : R.layout.widget_line_light);
        // A position past the end of the list returns the bare layout with no card data.
        if(position >= cards.size()) { return widgetRemote; }
        Tables.T_CARD card = (Tables.T_CARD) cards.get(position);

        // The icon is built as an offscreen ImageView: a 35 dp circle with 8 dp padding, tinted
        // with the card color. It is then turned into a bitmap, because RemoteViews takes the
        // image as a bitmap, not as a view.
        ImageView imageView = new ImageView(MainApplication.getContext());
        int iconSize = Utils.dpToPx(35f);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
        imageView.setBackgroundResource(R.drawable.shape_circle);
        imageView.setImageResource(ImageUtils.getImageForId(card.N_IMAGE_ID));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int iconPadding = Utils.dpToPx(8f);
        imageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        ImageUtils.setViewColor(imageView, card.N_COLOR);

        widgetRemote.setImageViewBitmap(R.id.card_icon, Utils.createBitmapForView(imageView));
        widgetRemote.setViewVisibility(R.id.card_icon, View.VISIBLE);
        widgetRemote.setTextViewText(R.id.title_view, card.N_TITLE);
        // Adding the count to an empty string turns it into text.
        widgetRemote.setTextViewText(R.id.count_view, "" + card.O_REMINDER_COUNT);

        Intent remoteIntent = new Intent();
        // This is merged into the widget's click template when the row is tapped, so the
        // show_card_id extra carries the tapped card's id.
        remoteIntent.putExtra("show_card_id", card.N_ID);
        widgetRemote.setOnClickFillInIntent(R.id.line_holder, remoteIntent);
        return widgetRemote;
    }

    @Override public int getViewTypeCount() {
        // There are two row layouts, dark and light, and getViewAt picks one for each row by the
        // live theme.
        return 2;
    }

    @Override public boolean hasStableIds() {
        return false;
    }

    @Override public void onCreate() {
        cards = Tables.T_CARD.getCards();
    }

    @Override public void onDataSetChanged() {
        cards = Tables.T_CARD.getCards();
    }

    @Override public void onDestroy() { }
}
