/*
 * Supplies the floating image that DragSortListView shows while a row is dragged.
 * onCreateFloatView snapshots the visible row into a bitmap and shows it in a reused ImageView
 * with a coloured 1px border. destroyFloatView clears the image and recycles that bitmap. The
 * single field holds only the latest snapshot, so create and destroy are paired.
 */
package com.minedor.reminderslite.views.dragsort;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

public abstract class BitmapFloatViewManager implements DragSortListView.FloatViewManager {

    private final ListView listView;

    private ImageView floatView;
    private Bitmap floatBitmap;

    /**
     * An opaque ARGB colour that shows through the 1px padding around the snapshot.
     */
    private int backgroundColor = 0xff2196f3;

    public BitmapFloatViewManager(ListView listView) {
        this.listView = listView;
    }

    @Override
    public void destroyFloatView(View floatView){
        ((ImageView) floatView).setImageDrawable(null);

        floatBitmap.recycle();
        floatBitmap = null;

    }

    @Override
    public View onCreateFloatView(int position){
        // Maps an adapter position to a child index by adding the header count and subtracting the
        // first visible position. For example, position 5 with 1 header and first visible 4 gives
        // child 2. A row that is off screen gives null.
        View v = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());

        if (v == null) {
            return null;
        }

        v.setPressed(false);

        // Copy the drawing cache into a standalone bitmap
        final boolean drawingCacheEnabled = v.isDrawingCacheEnabled();
        v.setDrawingCacheEnabled(true);
        floatBitmap = Bitmap.createBitmap(v.getDrawingCache());
        // Puts back the row's own caching setting, which the copied bitmap does not depend on.
        v.setDrawingCacheEnabled(drawingCacheEnabled);

        if (floatView == null) {
            floatView = new ImageView(listView.getContext());
        }

        floatView.setBackground(new ColorDrawable(backgroundColor));
        // The 1px padding leaves the background colour visible as a border.
        floatView.setPadding(1, 1, 1, 1);
        floatView.setScaleType(ImageView.ScaleType.FIT_XY);
        floatView.setImageBitmap(floatBitmap);
        floatView.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));

        return floatView;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

}
