/*
 * Home screen that lists the reminder lists ("cards") stored in the database in a drag-sortable
 * list. Four counter buttons open filtered reminder views, a search box swaps in a filtered
 * reminder list, and two buttons add a reminder or a list. The `cards` array is shared by the
 * adapter, the drop handler and the add and delete handlers. reloadCards refills it and the
 * counters; it runs on create, after another activity finishes, after a reschedule and when the
 * search text empties. Launch intents can open a reminder's dialog or jump to a filtered view, and
 * onStart asks once for notification and exact-alarm access on Android 13 and later.
 */
package com.minedor.reminderslite;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Slide;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AppOpenAdManager;

import androidx.core.splashscreen.SplashScreen;
import androidx.core.splashscreen.SplashScreenViewProvider;

import listeners.EditTextTouchListener;

import permission.PermissionFragment;

import ui.ReminderListAdapter;

import com.minedor.reminderslite.database.DatabaseHelper;
import com.minedor.reminderslite.database.ElementArray;
import com.minedor.reminderslite.database.Tables;
import com.minedor.reminderslite.interceptors.ActivityInterceptor;
import com.minedor.reminderslite.reminders.ListSettingsDialog;
import com.minedor.reminderslite.reminders.ReminderActivity;
import com.minedor.reminderslite.reminders.ReminderDialog;
import com.minedor.reminderslite.utils.Colors;
import com.minedor.reminderslite.utils.ImageUtils;
import com.minedor.reminderslite.utils.Utils;
import com.minedor.reminderslite.views.EditTextBackEvent;
import com.minedor.reminderslite.views.TextViewFont;
import com.minedor.reminderslite.views.ToolBarButton;
import com.minedor.reminderslite.views.dragsort.DragSortListView;

import java.util.UUID;

public class MainActivity extends ActivityInterceptor {

    /**
     * Each counter button both shows a count set by updateCounts and is matched by identity in
     * CardNavigationListener to choose the view it opens.
     */
    private ToolBarButton scheduledButton;
    private ToolBarButton allButton;
    private ToolBarButton overdueButton;
    private ToolBarButton todayButton;

    private DragSortListView listView;
    /**
     * Backing list of CardListAdapter: its positions are the row positions and, after a drop, the
     * N_ORDER values written to the database. It is cleared and refilled in place, never replaced.
     */
    private ElementArray<Tables.T_CARD> cards;
    private CardListAdapter cardAdapter;
    private TextView editModeButton;

    /**
     * At most one reminder dialog is kept: showReminderDialog and AddReminderClickListener dismiss
     * a showing one before assigning a new one.
     */
    private ReminderDialog reminderDialog;
    private ListSettingsDialog cardDialog;

    private EditTextBackEvent searchView;

    private LinearLayout searchHolder;
    private RecyclerView searchListView;
    /**
     * Built lazily on the first non-empty search; searchListView is reset to null when the text
     * empties, so the next search builds a new adapter.
     */
    private ReminderListAdapter searchAdapter;
    private AppOpenAdManager appOpenAdManager;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {

        // requestFeature must run before setContentView, or Android throws; the feature enables
        // the exit transition set below.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        SplashScreen.installSplashScreen(this).setOnExitAnimationListener(
            new SplashScreen.OnExitAnimationListener() {
                @Override
                public void onSplashScreenExit(final SplashScreenViewProvider splash) {
                    try {
                        // Shrinks the splash icon to 5% over 200 ms and only then removes the
                        // splash view.
                        splash.getIconView().animate().scaleX(0.05f).scaleY(0.05f).setDuration(200).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                splash.remove();
                            }
                        });
                    } catch (Exception ex) {
                        // If the shrink animation cannot be started, remove() is still called, so it
                        // runs on both paths.
                        splash.remove();
                    }
                }
            }
        );


        Colors.init(this);

        getWindow().setExitTransition(new Slide(Gravity.START));
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        // ADJUST_NOTHING keeps the layout from resizing when the keyboard opens for the search
        // box; STATE_HIDDEN keeps the keyboard closed on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        this.todayButton = findViewById(R.id.today_button);
        this.scheduledButton = findViewById(R.id.scheduled_button);
        this.allButton = findViewById(R.id.all_button);
        this.overdueButton = findViewById(R.id.overdue_button);

        listView = findViewById(R.id.list_view);
        // R.id.drag_view is the same id that getView binds as each row's dragHandle.
        listView.setDragHolderId(R.id.drag_view);
        cardAdapter = new CardListAdapter();
        // The adapter is also the drop listener, so onDrop reorders the same list the rows are
        // drawn from.
        listView.setDropListener(cardAdapter);
        // Must exist before reloadCards and the first getCount call read it.
        cards = new ElementArray<>();

        listView.setAdapter(cardAdapter);

        editModeButton = findViewById(R.id.enter_edit_mode);
        editModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardAdapter.toggleEditMode();
            }
        });

        // Kept in a local so the ADD_REMINDER launch action below can call it with a null view;
        // its onClick never reads the view.
        View.OnClickListener addReminderListener = new AddReminderClickListener();
        findViewById(R.id.add_reminder_button).setOnClickListener(addReminderListener);
        findViewById(R.id.add_list_button).setOnClickListener(new AddCardClickListener());

        // One listener serves all four buttons and tells them apart by comparing the clicked view.
        View.OnClickListener navigationListener = new CardNavigationListener();
        todayButton.setOnClickListener(navigationListener);
        overdueButton.setOnClickListener(navigationListener);
        scheduledButton.setOnClickListener(navigationListener);
        allButton.setOnClickListener(navigationListener);

        // ========================== Searching START ======================================================

        searchHolder = findViewById(R.id.search_holder);
        searchView = findViewById(R.id.search_view);
        // One instance handles taps, IME back, text changes and focus of the search box, plus taps
        // on the clear button.
        SearchListener listener = new SearchListener();
        searchView.setOnClickListener(listener);
        searchView.setOnTouchListener(new EditTextTouchListener());
        searchView.setOnEditTextImeBackListener(listener);
        searchView.addTextChangedListener(listener);
        searchView.setOnFocusChangeListener(listener);
        (findViewById(R.id.clear_button)).setOnClickListener(listener);

//        ========================== Searching END ======================================================

        reloadCards();

        // A launch carrying extras goes through the same path as a later intent, so a "reminder"
        // bundle opens its dialog.
        if (getIntent().getExtras() != null) {
            onNewIntent(getIntent());
        }

        // Ad setup failures are logged and swallowed. appOpenAdManager then stays null, and the add-list
        // handler checks for that.
        if (MainApplication.isAdsEnabled()) {
            try {
                appOpenAdManager = new AppOpenAdManager();
            } catch (Exception e) {
                MainApplication.logMessage(e.toString());
            }
        }

        {
            // Launch actions replay a button press 500 ms later on the decor view. For example,
            // VIEW_OVERDUE ends as navigationListener.onClick(overdueButton), opening
            // ReminderActivity with cardId "overdue".
            String action = getIntent().getAction();

            if ("com.minedor.reminderslite.action.VIEW_ALL".equals(action)) {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigationListener.onClick(allButton);
                    }
                }, 500);
            } else if ("com.minedor.reminderslite.action.VIEW_OVERDUE".equals(action)) {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigationListener.onClick(overdueButton);
                    }
                }, 500);
            } else if ("com.minedor.reminderslite.action.VIEW_TODAY".equals(action)) {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigationListener.onClick(todayButton);
                    }
                }, 500);
            } else if ("com.minedor.reminderslite.action.VIEW_SCHEDULED".equals(action)) {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigationListener.onClick(scheduledButton);
                    }
                }, 500);
            } else if ("com.minedor.reminderslite.action.ADD_REMINDER".equals(action)) {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addReminderListener.onClick(null);
                    }
                }, 500);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With search results showing, Back hides them and clears the text; the empty text also
        // reaches afterTextChanged, which reloads the cards. The event is consumed there.
        // Otherwise the task is moved to the background before the key goes on to super.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            searchView.setCursorVisible(false);
            if (searchHolder.getVisibility() == View.VISIBLE) {
                searchHolder.setVisibility(View.GONE);
                searchView.setText(null);
                return true;
            }
            moveTaskToBack(true);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The reminder arrives as a nested bundle under "reminder"; if it converts to null
            // nothing happens. Its notification is cancelled at once, and the dialog opens 300 ms
            // later on the main looper.
            final Tables.T_REMINDER reminder = (Tables.T_REMINDER) Utils.bundleToClass(Tables.T_REMINDER.class, bundle.getBundle("reminder"));
            if (reminder != null) {
                MainApplication.cancelNotification(reminder);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showReminderDialog(reminder);
                    }
                }, 300);
            }
        }
    }

    @Override
    public void onActivityFinished(Class c, Object data) {
        // Whatever the finished activity changed, the whole card list and all counters are read
        // again.
        reloadCards();
    }

    /**
     * Replaces any showing reminder dialog. On reschedule the reminder is stored with insert(),
     * the same call onDrop uses to store changed N_ORDER values on existing cards. Then everything
     * is reloaded.
     */
    public void showReminderDialog(final Tables.T_REMINDER reminder) {
        if (reminderDialog != null && reminderDialog.isShowing()) {
            reminderDialog.dismiss();
        }
        (reminderDialog = new ReminderDialog(MainActivity.this, reminder, new ReminderDialog.OnRescheduleListener() {
            @Override
            public void onReschedule() {
                reminder.insert();
                reloadCards();
            }
        })).show();
    }

    /**
     * Each counter is read from the database on every call; nothing is cached here.
     */
    public void updateCounts() {
        todayButton.setCount(Tables.T_REMINDER.getTodayRemindersCount());
        overdueButton.setCount(Tables.T_REMINDER.getOverdueRemindersCount());
        allButton.setCount(Tables.T_REMINDER.getAllRemindersCount());
        scheduledButton.setCount(Tables.T_REMINDER.getScheduledReminderCount());
    }

    /**
     * Refills the shared list in place, so the adapter keeps reading the same instance, then
     * redraws rows and counters.
     */
    public void reloadCards() {
        cards.clear();
        cards.addAll(Tables.T_CARD.getCards());
        cardAdapter.notifyDataSetChanged();
        updateCounts();
    }

    /**
     * Draws one row per card, handles drag reordering and switches rows between normal mode (tap
     * opens the list) and edit mode (delete and drag buttons shown).
     */
    private class CardListAdapter extends BaseAdapter implements DragSortListView.DropListener {

        @Override
        public void onDrop(int from, int to) {
            // Example: cards [A, B, C], drop from 0 to 2. getItem(0) is A, taken before removal;
            // removing it gives [B, C], and adding at 2 gives [B, C, A]. Each card then gets its
            // index as N_ORDER (B=0, C=1, A=2), and all are stored inside one transaction.
            if (from != to) {
                Tables.T_CARD item = (Tables.T_CARD) getItem(from);
                cards.remove(item);
                cards.add(to, item);
                notifyDataSetChanged();
//                update order property
                DatabaseHelper db = DatabaseHelper.getInstance();
                db.beginTransaction();
                for (Tables.T_CARD c : cards) {
                    c.N_ORDER = cards.indexOf(c);
                    c.insert();
                }
                db.endTransaction();
            }
        }

        /**
         * animateButtons is true for 50 ms after a toggle, so only the getView calls caused by
         * that toggle animate the buttons (300 ms). Rows bound later, for example by scrolling,
         * snap to their state (0 ms).
         */
        private boolean editMode;
        private boolean animateButtons;

        public boolean isEditMode() {
            return editMode;
        }

        public void toggleEditMode() {
            animateButtons = true;
            editMode = !editMode;
            // Dragging is allowed only in edit mode.
            listView.setDragEnabled(editMode);
            if (editMode) {
                editModeButton.setText(R.string.done);
            } else {
                editModeButton.setText(R.string.edit);
            }
            notifyDataSetChanged();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateButtons = false;
                }
            }, 50);
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so a row's id changes when cards are moved or deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Tables.T_CARD card = cards.get(position);
            CardViewHolder holder;

            // A recycled row whose layout height is exactly 1 is not reused; a fresh row is
            // inflated instead.
            if (convertView == null || (convertView.getLayoutParams() != null && convertView.getLayoutParams().height == 1)) {
                holder = new CardViewHolder();
                convertView = View.inflate(MainActivity.this, R.layout.layout_card_line, null);
                holder.contextIcon = convertView.findViewById(R.id.context_icon_view);
                holder.titleView = convertView.findViewById(R.id.title_view);
                holder.countView = convertView.findViewById(R.id.count_view);
                holder.contentHolder = convertView.findViewById(R.id.content_holder);
                holder.deleteButton = convertView.findViewById(R.id.delete_button);
                holder.dragHandle = convertView.findViewById(R.id.drag_view);
                convertView.setTag(holder);
            } else {
                holder = (CardViewHolder) convertView.getTag();
            }

            // A delete leaves its row's content collapsed (GONE) and the row is reused for
            // another card, so the content is shown again.
            holder.contentHolder.setVisibility(View.VISIBLE);
            holder.titleView.setText(card.N_TITLE);

            ImageUtils.setViewColor(holder.contextIcon, card.N_COLOR);
            holder.contextIcon.setImageResource(ImageUtils.getImageForId(card.N_IMAGE_ID));

            // A zero count hides the badge rather than showing "0".
            if (card.O_REMINDER_COUNT == 0) {
                holder.countView.setVisibility(View.GONE);
            } else {
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText("" + card.O_REMINDER_COUNT);
            }

            // Corners follow the position. A single card is fully rounded. With three cards, row 0
            // gets the rounded top, row 2 the rounded bottom and row 1 a plain rectangle.
            if (position == 0) {
                if (cards.size() == 1) {
                    holder.contentHolder.setBackgroundResource(R.drawable.ripple_rounded);
                } else {
                    holder.contentHolder.setBackgroundResource(R.drawable.ripple_rounded_top);
                }
            } else if (position == cards.size() - 1) {
                holder.contentHolder.setBackgroundResource(R.drawable.ripple_rounded_bottom);
            } else {
                holder.contentHolder.setBackgroundResource(R.drawable.ripple_rectangle);
            }

            // In edit mode taps on a row do nothing. Otherwise a tap opens ReminderActivity with
            // the card's N_ID under "cardId", the same key the counter buttons fill with "today",
            // "overdue" and the like.
            if (editMode) {
                holder.contentHolder.setOnClickListener(null);
                holder.contentHolder.setClickable(false);
                holder.contentHolder.setFocusable(false);
            } else {
                holder.contentHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, ReminderActivity.class);
                        intent.putExtra("cardId", card.N_ID);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainApplication.startActivityWithTransition(intent);
                    }
                });
            }

            if (editMode) {
                Utils.uncolapseH(holder.deleteButton, animateButtons ? 300 : 0);
                Utils.uncolapseH(holder.dragHandle, animateButtons ? 300 : 0);
                final View contentHolder = holder.contentHolder;
                // Disabled while only one card remains, so the list never empties by deletion;
                // AddReminderClickListener relies on this when it reads cards.get(0).
                holder.deleteButton.setEnabled(getCount() > 1);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's content collapses first; the database and list changes run
                        // only after that, in the callback.
                        Utils.collapseWithCache(contentHolder, new Runnable() {
                            @Override
                            public void run() {
                                // Reminders of the card are deleted before the card itself, then
                                // the in-memory list, adapter and home counters are updated.
                                Tables.T_REMINDER.deleteReminders(card);
                                card.remove();
                                cards.remove(card);
                                CardListAdapter.this.notifyDataSetChanged();
                                updateCounts();
                            }
                        });
                    }
                });
            } else {
                // Leaving edit mode collapses both buttons and drops the delete handler; the
                // collapse animates only right after a toggle.
                Utils.colapseH(holder.deleteButton, 1, animateButtons ? 300 : 0);
                Utils.colapseH(holder.dragHandle, 0, animateButtons ? 300 : 0);
                holder.deleteButton.setOnClickListener(null);
            }

            return convertView;
        }

        private class CardViewHolder {
            private ImageView contextIcon;
            private TextViewFont titleView;
            private TextViewFont countView;
            private ImageView deleteButton;
            private ImageView dragHandle;
            private RelativeLayout contentHolder;
        }
    }

    /**
     * Leaves edit mode, then opens a dialog for a new reminder in the first card. It gets a random
     * UUID and the next order in that card. Nothing is stored unless the dialog reports a
     * reschedule. Then the first card's count is raised in memory instead of reloading all cards.
     */
    private class AddReminderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (cardAdapter.isEditMode()) {
                cardAdapter.toggleEditMode();
            }
            if (reminderDialog != null && reminderDialog.isShowing()) {
                reminderDialog.dismiss();
            }
            // Assumes at least one card; the delete button keeps one card in the list.
            final Tables.T_CARD card = cards.get(0);
            final Tables.T_REMINDER reminder = new Tables.T_REMINDER();
            reminder.N_CARD_ID = card.N_ID;
            reminder.N_ID = UUID.randomUUID().toString();
            reminder.N_ORDER = Tables.T_REMINDER.getNextOrder(card.N_ID);
            reminderDialog = new ReminderDialog(MainActivity.this, reminder, new ReminderDialog.OnRescheduleListener() {
                @Override
                public void onReschedule() {
                    card.O_REMINDER_COUNT++;
                    reminder.insert();
                    cardAdapter.notifyDataSetChanged();
                    updateCounts();
                }
            });

            reminderDialog.show();
        }
    }

    private class AddCardClickListener implements View.OnClickListener {

        /**
         * Shows an app-open ad when the manager was created, then opens settings for a new card
         * with a random UUID, the next card order, red color and the first image. On save the card
         * is stored and appended to the end of the in-memory list. Counters are left alone because
         * a new card holds no reminders.
         */
        @Override
        public void onClick(View v) {
            if (appOpenAdManager != null) {
                appOpenAdManager.showAdIfAvailable(MainActivity.this);
            }

            if (cardDialog != null && cardDialog.isShowing()) {
                cardDialog.dismiss();
            }

            final Tables.T_CARD card = new Tables.T_CARD();
            card.N_ID = UUID.randomUUID().toString();
            card.N_ORDER = Tables.T_CARD.getNextOrder();
            card.N_COLOR = Colors.ICON_RED;
            card.N_IMAGE_ID = ImageUtils.IMAGE_1;

            cardDialog = new ListSettingsDialog(MainActivity.this, card, new ListSettingsDialog.OnSaveListener() {
                @Override
                public void onSave() {
                    card.insert();
                    cards.add(card);
                    cardAdapter.notifyDataSetChanged();
                }
            });

            cardDialog.show();
        }
    }

    /**
     * Opens ReminderActivity for a filtered view; "cardId" holds one of "today", "overdue",
     * "scheduled" or "all" in place of a card id. Any other view sends no cardId.
     */
    private class CardNavigationListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            searchView.setCursorVisible(false);
            Intent intent = new Intent(MainActivity.this, ReminderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (v == todayButton) {
                intent.putExtra("cardId", "today");
            } else if (v == overdueButton) {
                intent.putExtra("cardId", "overdue");
            } else if (v == scheduledButton) {
                intent.putExtra("cardId", "scheduled");
            } else if (v == allButton) {
                intent.putExtra("cardId", "all");
            }
            MainApplication.startActivityWithTransition(intent);
        }
    }

    private class SearchListener implements TextWatcher, View.OnFocusChangeListener, EditTextBackEvent.EditTextImeBackListener, View.OnClickListener {
        @Override
        public void onImeBack(EditTextBackEvent ctrl, String text) {
            // The keyboard's back key closes the keyboard and hides the cursor but keeps the text
            // and results.
            Utils.hideSoftInput(searchView);
            searchView.setCursorVisible(false);
        }

        @Override
        public void onClick(View v) {
            // Clearing the text goes through afterTextChanged, which hides the results.
            if (v.getId() == R.id.clear_button) {
                searchView.setText(null);
            } else if (v.getId() == R.id.search_view) {
                searchView.setCursorVisible(true);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The cursor is hidden on focus loss and shown again only by a tap on the search box.
            if (!hasFocus) {
                searchView.setCursorVisible(hasFocus);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: typing "milk" shows the results panel, builds the adapter on first use with
            // a T_CARD whose N_ID is "search", and calls applyFilter("milk"). Deleting the last
            // character hides the panel, drops searchListView so a later search builds a new
            // adapter, and reloads the cards.
            if (s.length() > 0) {
                searchHolder.setVisibility(View.VISIBLE);
                if (searchListView == null) {
                    searchListView = findViewById(R.id.search_list_view);
                    searchListView.setHasFixedSize(true);
                    searchListView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                    Tables.T_CARD listParams = new Tables.T_CARD();
                    listParams.N_ID = "search";
                    searchAdapter = new ReminderListAdapter(searchListView, listParams);
                    searchListView.setAdapter(searchAdapter);
                }
                searchAdapter.applyFilter(s.toString());
            } else {
                searchHolder.setVisibility(View.GONE);
                searchListView = null;
                reloadCards();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs only on Android 13 and later, and only until "permission_check" is set. The flag is
        // written in the callback whatever the result, so the request comes once. The API level
        // check also covers canScheduleExactAlarms, which needs Android 12. If exact alarms are
        // not allowed, the system screen for granting them is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !MainApplication.getPreferences().getBoolean("permission_check", false)) {
            PermissionFragment.requestPermission(this, android.Manifest.permission.POST_NOTIFICATIONS, new PermissionFragment.PermissionCallback() {
                @Override
                public void onResult(int result) {
                    AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    if (mAlarmManager != null && !mAlarmManager.canScheduleExactAlarms()) {
                        startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM));
                    }
                    MainApplication.getPreferences().edit().putBoolean("permission_check", true).apply();
                }
            });
        }
    }

}
