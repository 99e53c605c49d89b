/*
 * Drives a RecyclerView that shows one card's reminders mixed with String group headers. allItems
 * holds everything loaded for the card, and visibleItems holds what is shown: a full copy or a
 * filtered subset. applyFilter rebuilds visibleItems and the sort methods reorder it in place.
 * Strings use view type 1 with a header holder and reminders use type 2 with a ReminderViewHolder;
 * item ids come from hashCode. Sorting computes the target order with Utils.sortCollection, then
 * swaps visibleItems toward it before a single notifyDataSetChanged.
 */
package ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.minedor.reminderslite.R;
import com.minedor.reminderslite.database.Tables;
import com.minedor.reminderslite.reminders.ReminderViewHolder;
import com.minedor.reminderslite.utils.Utils;
import com.minedor.reminderslite.views.TextViewFont;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class ReminderListAdapter extends RecyclerView.Adapter {

    /**
     * Everything fillCardArray loaded for the card, in load order; applyFilter reads it and the
     * add, remove and replace methods change it, but sorting never touches it.
     */
    private final ArrayList allItems;
    /**
     * The shown list that positions and ids refer to; getVisibleItems hands out this same
     * instance.
     */
    private final ArrayList visibleItems;

    private final Tables.T_CARD cardType;
    /**
     * Stored lower-cased by applyFilter, and null until applyFilter is first called.
     */
    private String filterText;

    private boolean manualOrder;

    /**
     * True for 50 ms after setManualOrder triggers a full rebind; the reset is posted on the main
     * looper.
     */
    private boolean animating;

    private RecyclerView recyclerView;

    public ReminderListAdapter(RecyclerView recyclerView, Tables.T_CARD cardType){
        super();
        // Stable ids come from getItemId, which uses each item's hashCode, so equal items share an
        // id.
        setHasStableIds(true);
        this.cardType = cardType;
        this.allItems = new ArrayList();
        this.visibleItems = new ArrayList();

        this.recyclerView = recyclerView;

        loadCards();
    }

    public void addReminder(Tables.T_REMINDER reminder) {
        // Added to allItems too, so a later applyFilter keeps this reminder.
        this.allItems.add(reminder);
        this.visibleItems.add(reminder);
        sortItemsBy(cardType.N_SORT_TYPE);
    }

    /**
     * No notify call is made here; the caller has to tell the RecyclerView about the removal.
     */
    public void removeReminder(Tables.T_REMINDER reminder) {
        this.allItems.remove(reminder);
        this.visibleItems.remove(reminder);
    }

    public Object getItem(int index){
        return visibleItems.get(index);
    }

    public Tables.T_CARD getCard() {
        return cardType;
    }

    public ArrayList getVisibleItems() {
        return visibleItems;
    }

    /**
     * Looks only at visibleItems, so done reminders hidden by a filter are left out.
     */
    public ArrayList getDoneReminders() {
        ArrayList res = new ArrayList();
        for (Object item : visibleItems) {
            if(item instanceof Tables.T_REMINDER) {
                Tables.T_REMINDER r = (Tables.T_REMINDER) item;
                if(r.N_DONE) {
                    res.add(r);
                }
            }
        }
        return res;
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public long getItemId(int index) {
        return visibleItems.get(index).hashCode();
    }

    public int getItemViewType(int index) {
        Object content = visibleItems.get(index);
        if(content instanceof Tables.T_REMINDER) {
            return 2;
        }
        return 1;
    }

    public String getFilterText() {
        return filterText;
    }

    /**
     * Tries an equality lookup first; if that fails, it searches for a reminder with the same
     * N_ID, such as a reloaded instance. Returns -1 when neither search finds one.
     */
    public int indexOfReminder(Tables.T_REMINDER reminder) {
        int i = visibleItems.indexOf(reminder);
        if(i==-1) {
            for (Object item : visibleItems) {
                if(item instanceof Tables.T_REMINDER) {
                    Tables.T_REMINDER r = (Tables.T_REMINDER) item;
                    if(TextUtils.equals(r.N_ID,reminder.N_ID)) {
                        return visibleItems.indexOf(r);
                    }
                }
            }
        }
        return i;
    }

    public boolean hasFilter() {
        return !TextUtils.isEmpty(filterText);
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isManualOrder() {
        return manualOrder;
    }

    public void scrollToReminder(final Tables.T_REMINDER reminder) {
        // Posted so the index is looked up after work already queued on the view. About 300 ms
        // after the smooth scroll starts, the holder at that position, if it is laid out by then,
        // is shown pressed for 250 ms as a highlight.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                final int position = indexOfReminder(reminder);
                if(position!=-1) {
                    recyclerView.smoothScrollToPosition(position);
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
                            if(holder instanceof ReminderViewHolder) {
                                ReminderViewHolder reminderHolder = (ReminderViewHolder) holder;
                                reminderHolder.swipeHolder.setPressed(true);
                                reminderHolder.swipeHolder.postOnAnimationDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        reminderHolder.swipeHolder.setPressed(false);
                                    }
                                },250);
                            }
                        }
                    },300);
                }
            }
        });
    }

    public void applyFilter(String text) {
        // Both sides are lower-cased, so "MILK" matches the title "Buy milk". A header appears
        // only when its own text matches, so matching reminders can show without their header.
        filterText = text.toLowerCase();
        visibleItems.clear();
        if(TextUtils.isEmpty(filterText)) {
            visibleItems.addAll(allItems);
        }else{
            for (Object item : allItems) {
                if(item instanceof String) {
                    String header = (String) item;
                    if(header.toLowerCase().contains(filterText)) {
                        visibleItems.add(header);
                    }
                }else
                if(item instanceof Tables.T_REMINDER) {
                    Tables.T_REMINDER reminder = (Tables.T_REMINDER) item;
                    if(reminder.N_TITLE.toLowerCase().contains(filterText)) {
                        visibleItems.add(reminder);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setManualOrder(boolean value) {
        // Runs while manual order is still on, before the new value is stored. Visible reminders
        // are numbered from 1 in their current order and each one is saved, e.g. [header, r1, r2]
        // gives r1 order 1 and r2 order 2; headers get no number.
        if(manualOrder){
            int o = 1;
            for (Object item : visibleItems) {
                if(item instanceof Tables.T_REMINDER) {
                    Tables.T_REMINDER r = (Tables.T_REMINDER) item;
                    r.N_ORDER = o++;
                    r.insert();
                }
            }
        }
        manualOrder = value;
        animating = true;
        notifyDataSetChanged();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                animating = false;
            }
        },50);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ReminderViewHolder) {
            Tables.T_REMINDER reminder = (Tables.T_REMINDER) visibleItems.get(position);
            ReminderViewHolder viewHolder = (ReminderViewHolder) holder;
            viewHolder.bind(this,reminder);
        }else{
            String group = (String) visibleItems.get(position);
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            viewHolder.titleView.setText(group);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 from getItemViewType means a String header; any other type gets the swipeable
        // reminder layout.
        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.layout_group_view, parent, false);
            return new GroupViewHolder(v);
        }else{
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.layout_swipe_view, parent, false);
            return new ReminderViewHolder(v);
        }
    }

    public void resortItems() {
        ArrayList newList = new ArrayList(visibleItems);
        Utils.sortCollection(newList,cardType.N_SORT_TYPE);
        HashSet updatedList = new HashSet();
        // Each pass collects the items whose index differs from their target and swaps each one
        // into place, repeating until a pass finds none. For example, moving [A,B,C] toward
        // [C,A,B]: placing A gives [B,A,C], placing B gives [C,A,B], and C is then already in
        // place.
        do {
            updatedList.clear();

            for (Object item : newList) {
                if(newList.indexOf(item)!=visibleItems.indexOf(item)) {
                    updatedList.add(item);
                }
            }

            for (Object item : updatedList) {
                int from = visibleItems.indexOf(item);
                int to = newList.indexOf(item);
                if(from != to) {
                    Collections.swap(visibleItems,from,to);
                }
            }
        }while (updatedList.size()>0);
        notifyDataSetChanged();
    }

    /**
     * Works like resortItems but uses the given sort type, which is not stored on the card.
     */
    public void sortItemsBy(int sortType) {
        ArrayList newList = new ArrayList(visibleItems);
        Utils.sortCollection(newList,sortType);
        HashSet updatedList = new HashSet();
        do {
            updatedList.clear();

            for (Object item : newList) {
                if(newList.indexOf(item)!=visibleItems.indexOf(item)) {
                    updatedList.add(item);
                }
            }

            for (Object item : updatedList) {
                int from = visibleItems.indexOf(item);
                int to = newList.indexOf(item);
                if(from != to) {
                    Collections.swap(visibleItems,from,to);
                }
            }
        }while (updatedList.size()>0);
        notifyDataSetChanged();
    }

    public void swapItems(int from, int to) {
        // Swaps only visibleItems and sends no notification; allItems keeps its order.
        Collections.swap(visibleItems,from,to);
    }

    public void reloadCards() {
        // Refills allItems, which applyFilter uses, and shows all of it.
        visibleItems.clear();
        loadCards();
    }

    public void loadCards() {
        // Called from the constructor after cardType is set, since both the fill and the sort read
        // it.
        Tables.T_REMINDER.fillCardArray(allItems,cardType);
        visibleItems.addAll(allItems);
        sortItemsBy(cardType.N_SORT_TYPE);
    }

    /**
     * Matched by N_ID. The new instance takes the old index, in allItems too, then the list is
     * resorted because its fields may sort differently. With no match nothing changes.
     */
    public void replaceReminder(Tables.T_REMINDER reminder){
        Tables.T_REMINDER ex = null;
        for (Object i : visibleItems) {
            if(i instanceof Tables.T_REMINDER) {
                Tables.T_REMINDER remind = (Tables.T_REMINDER) i;
                if(TextUtils.equals(remind.N_ID,reminder.N_ID)) {
                    ex = remind;
                    break;
                }
            }
        }
        if(ex!=null) {
            int indexOf = visibleItems.indexOf(ex);
            visibleItems.remove(ex);
            visibleItems.add(indexOf,reminder);
            // replaceAll compares by equals, so every allItems entry equal to the old instance is
            // replaced.
            Collections.replaceAll(allItems,ex,reminder);
            resortItems();
        }
    }

    private static class GroupViewHolder extends RecyclerView.ViewHolder {

        public TextViewFont titleView;
        public GroupViewHolder(View v) {
            super(v);
            // The title view is found once per holder and reused by onBindViewHolder.
            titleView = ((ViewGroup)v).findViewById(R.id.title_view);
        }
    }
}
