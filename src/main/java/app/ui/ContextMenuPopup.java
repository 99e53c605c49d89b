/*
 * Shows a modal drop-down menu built from a list of MenuItem entries. The inner adapter reads the
 * outer items, context and listener fields to build one row per entry. Clicking a row passes that
 * entry to the listener and then closes the popup. Every element of the list must be a MenuItem,
 * because the adapter casts each one when it binds a row.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.ListPopupWindow;

import com.minedor.reminderslite.utils.Colors;
import com.minedor.reminderslite.utils.Utils;
import com.minedor.reminderslite.views.TextViewFont;

import java.util.List;

public class ContextMenuPopup extends ListPopupWindow {

    public static class MenuItem{
        public MenuItem(){}
        public MenuItem(String key, String title, boolean checked){
            this.key = key;
            this.title = title;
            this.checked = checked;
        }
        public String key;
        public String title;
        /**
         * Defaults to true; when false, the check mark stays hidden even if checked is set.
         */
        public boolean visible = true;
        public boolean checked;
        public int iconResId;
        public int actionType;
    }

    private final int popupWidth;
    private List items;
    private Context context;
    private ContextMenuPopup.MenuAdapter adapter;
    private ContextMenuPopup.OnItemClickListener listener;

    public ContextMenuPopup(Context context, List items , ContextMenuPopup.OnItemClickListener listener) {
        super(context);
        this.items = items;
        this.context = context;

        adapter = new ContextMenuPopup.MenuAdapter();
        setAdapter(adapter);
        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Integer halves and quarters give three quarters of the screen width: 1080 px gives 540 +
        // 270 = 810, and 1081 px also gives 810.
        this.popupWidth = (displayWidth / 2) + (displayWidth / 4);
        setContentWidth(this.popupWidth);

        setBackgroundDrawable(context.getResources().getDrawable(com.minedor.reminderslite.R.drawable.shape_rounded_shadow, context.getTheme()));

        this.listener = listener;
        // A modal popup takes focus and input while it is open.
        setModal(true);

    }

    @Override
    public void show() {
        // The list view is only created during show, so styling has to come after super.show(),
        // and getListView() is checked for null.
        super.show();
        ListView lv = getListView();
        if (lv != null) {
            // The transparent selector leaves press feedback to the ripple background that each
            // row sets in getView.
            lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            lv.setDivider(new ColorDrawable(Colors.colorOnContainer));
            lv.setDividerHeight(Utils.dpToPx(1.0F));
            lv.setVerticalScrollBarEnabled(false);
        }
    }

    public interface OnItemClickListener{
        void onItemSelected(ContextMenuPopup.MenuItem item);
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            // The list is untyped, so a non-MenuItem element fails here with a ClassCastException.
            ContextMenuPopup.MenuItem item = (ContextMenuPopup.MenuItem) items.get(i);
            ContextMenuPopup.MenuAdapter.ViewHolder holder;
            // A recycled row already carries a ViewHolder in its tag, so the view lookups run only
            // when a row is first inflated.
            if (v == null) {
                v = View.inflate(context, com.minedor.reminderslite.R.layout.layout_context_view, null);
                holder = new ContextMenuPopup.MenuAdapter.ViewHolder();
                holder .iconView = v.findViewById(com.minedor.reminderslite.R.id.context_icon_view);
                holder .titleView = v.findViewById(com.minedor.reminderslite.R.id.title_view);
                holder .checkView = v.findViewById(com.minedor.reminderslite.R.id.context_check_view);
                v.setTag(holder );
            } else
                holder  = (ContextMenuPopup.MenuAdapter.ViewHolder) v.getTag();

            holder .titleView.setText(item.title);
            // INVISIBLE rather than GONE keeps the check mark's space, so the titles stay aligned
            // across rows.
            if(item.visible)
                holder .checkView.setVisibility(item.checked ? View.VISIBLE : View.INVISIBLE);
            else
                holder .checkView.setVisibility(View.INVISIBLE);

            // An iconResId of 0 means the item has no icon, and GONE collapses that space.
            if(item.iconResId != 0){
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(item.iconResId);
            } else
                holder.iconView.setVisibility(View.GONE);

            // The background is reset on every bind because a recycled view may have sat at
            // another position. With three items: row 0 gets rounded top, row 1 the plain
            // rectangle, and row 2 rounded bottom. A single item gets fully rounded corners.
            if(i == 0){
                if(items.size() == 1)
                    v.setBackgroundResource(com.minedor.reminderslite.R.drawable.ripple_rounded);
                else
                    v.setBackgroundResource(com.minedor.reminderslite.R.drawable.ripple_rounded_top);
            } else if(i == items.size() - 1){
                v.setBackgroundResource(com.minedor.reminderslite.R.drawable.ripple_rounded_bottom);
            } else {
                v.setBackgroundResource(com.minedor.reminderslite.R.drawable.ripple_rectangle);
            }

            // The click handler is replaced on each bind so a recycled view captures the current
            // item. The popup closes even when no listener is set.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }
                    dismiss();
                }
            });
            return v;
        }

        private class ViewHolder {
            public TextViewFont titleView;
            public ImageView iconView;
            public ImageView checkView;
        }
    }
}
