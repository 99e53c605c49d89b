/*
 * Shows the reminders of one list, chosen by the "cardId" intent extra, and lets the user add
 * reminders, change the list's settings, share it and pick how it is sorted. onCreate builds the
 * list model, wires the views and the adapter, and holds the enter transition back until the list
 * is laid out. Manual sorting turns on a drag mode: enterSelectionMode attaches the
 * ItemTouchHelper and shows the done button, exitSelectionMode undoes both, and each drag swaps
 * two reminders' order values and saves them. Every listener shares the card field, edits it in
 * place and saves it with insert after each change.
 */
package com.minedor.reminderslite.reminders;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.ReminderListAdapter;
import app.ui.ContextMenuPopup;

import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.R;
import com.minedor.reminderslite.database.DatabaseHelper;
import com.minedor.reminderslite.database.Tables;
import com.minedor.reminderslite.interceptors.ActivityInterceptor;
import com.minedor.reminderslite.utils.Colors;
import com.minedor.reminderslite.utils.ImageUtils;
import com.minedor.reminderslite.utils.Utils;
import com.minedor.reminderslite.views.TextViewFont;

import java.util.ArrayList;
import java.util.UUID;

public class ReminderActivity extends ActivityInterceptor
{
	/**
	 * Kept so that opening the settings dialog again first dismisses one that is still showing,
	 * leaving at most one on screen.
	 */
	private ListSettingsDialog cardDialog;
	/**
	 * Kept for the same reason as cardDialog: a new add request closes an earlier reminder dialog
	 * that is still open.
	 */
	private ReminderDialog reminderDialog;

	private ImageView addReminderShape;
	private TextViewFont addReminderText;
	private ReminderListAdapter adapter;

	private RecyclerView listView;
	private TextViewFont titleListView;

	private TextViewFont doneButton;
	private TextViewFont titleView;
	private ImageView contextMenuButton;
	/**
	 * The list being shown. For the four smart ids it lives only in memory; for any other id it is
	 * the row loaded from the database.
	 */
	private Tables.T_CARD card;
	/**
	 * Built once in onCreate, but attached to the list only while manual ordering is on, so drags
	 * do nothing outside that mode.
	 */
	private ItemTouchHelper itemTouchHelper;

	/**
	 * Leaves drag mode: the adapter stops manual ordering, the menu button returns, and passing
	 * null to attachToRecyclerView detaches the drag handler. Also called before adding a
	 * reminder, so a new reminder never appears while dragging is active.
	 */
	public void exitSelectionMode()
	{
		adapter.setManualOrder(false);

		doneButton.setVisibility(View.GONE);
		contextMenuButton.setVisibility(View.VISIBLE);

		itemTouchHelper.attachToRecyclerView(null);
	}

	/**
	 * Reverse of exitSelectionMode; the order of the steps does not matter, as all of them run on
	 * the main thread before the next frame.
	 */
	public void enterSelectionMode()
	{
		adapter.setManualOrder(true);

		itemTouchHelper.attachToRecyclerView(listView);

		contextMenuButton.setVisibility(View.GONE);
		doneButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityFinished(Class activity, Object result)
	{
		// Only a reminder result updates the list; the adapter swaps in the edited reminder, and
		// results of any other type are ignored.
		if( result instanceof Tables.T_REMINDER )
			adapter.replaceReminder((Tables.T_REMINDER)result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView adds content, so this line has
		// to stay ahead of it.
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		getWindow().setEnterTransition(new Slide(Gravity.END));
		getWindow().setExitTransition(new Slide(Gravity.START));

		getWindow().setStatusBarColor(Colors.colorContainer);
		// Postpones the enter transition; onLayoutReady, posted at the end of onCreate, releases
		// it.
		prepareWindow();
		setContentView(R.layout.activity_reminders);
		super.onCreate(savedInstanceState);

		final View addReminderButton = findViewById(R.id.add_reminder_button);
		addReminderShape = findViewById(R.id.add_reminder_shape);
		addReminderText = findViewById(R.id.add_reminder_text);

		final View bottomBar = findViewById(R.id.bottom_bar);
		contextMenuButton = findViewById(R.id.context_menu);
		doneButton = findViewById(R.id.context_done);
		titleView = findViewById(R.id.title_view);
		listView = findViewById(R.id.list_view);
		titleListView = findViewById(R.id.title_list);
		// A zero-length animation hides the small list title at once; the scroll listener fades it
		// in later.
		titleListView.animate().alpha(0).setDuration(0).start();

		String cardId = getIntent().getStringExtra("cardId");
		if( cardId==null )
		{
			// Without an id there is no list to show, so the activity closes before any view is
			// bound to a card.
			finish();
			return;
		}

		// Built-in smart lists are created in place; any other id is loaded from the database
		if( "today".equals(cardId) )
		{
			card = new Tables.T_CARD();
			card.N_ID = "today";
			card.N_TITLE=MainApplication.getResourceString(R.string.today);
			card.N_COLOR=Colors.ICON_BLUE;
			card.N_IMAGE_ID=ImageUtils.IMAGE_1;
			card.N_SORT_TYPE = MainApplication.CONTEXT_SORT_BY_DATE;
			// Smart lists hide the bottom bar and the menu, so reminders cannot be added and the
			// list cannot be sorted, shared or edited from here.
			bottomBar.setVisibility(View.GONE);
			contextMenuButton.setVisibility(View.GONE);
		}
		else if( "overdue".equals(cardId) )
		{
			card = new Tables.T_CARD();
			card.N_SORT_TYPE = MainApplication.CONTEXT_SORT_BY_DATE;
			card.N_ID = "overdue";
			card.N_TITLE=MainApplication.getResourceString(R.string.overdue_short);
			card.N_COLOR=Colors.ICON_RED;
			card.N_IMAGE_ID=ImageUtils.IMAGE_1;
			bottomBar.setVisibility(View.GONE);
			contextMenuButton.setVisibility(View.GONE);
		}
		else if( "scheduled".equals(cardId) )
		{
			card = new Tables.T_CARD();
			card.N_ID = "scheduled";
			card.N_TITLE=MainApplication.getResourceString(R.string.scheduled);
			card.N_COLOR=Colors.ICON_GREEN;
			card.N_IMAGE_ID=ImageUtils.IMAGE_1;
			card.N_SORT_TYPE = MainApplication.CONTEXT_SORT_BY_DATE;
			bottomBar.setVisibility(View.GONE);
			contextMenuButton.setVisibility(View.GONE);
		}
		else if( "all".equals(cardId) )
		{
			card = new Tables.T_CARD();
			card.N_ID = "all";
			card.N_TITLE=MainApplication.getResourceString(R.string.all_reminders);
			card.N_COLOR=Colors.ICON_ORANGE;
			card.N_IMAGE_ID=ImageUtils.IMAGE_1;
			bottomBar.setVisibility(View.GONE);
			contextMenuButton.setVisibility(View.GONE);
		}
		else
			card = DatabaseHelper.getInstance().getItem(Tables.T_CARD.class, cardId);

		titleView.setText(card.N_TITLE);
		titleView.setTextColor(card.N_COLOR);

		titleListView.setText(card.N_TITLE);
		titleListView.setTextColor(card.N_COLOR);

		ImageUtils.setStateDrawableColor(addReminderShape, card.N_COLOR);
		ImageUtils.setStateTextColor(addReminderText, card.N_COLOR);

		addReminderButton.setClickable(true);
		addReminderButton.setOnClickListener(new AddReminderClickListener());

		// Registered on a later turn of the main loop, after onCreate has finished its setup.
		listView.post(new Runnable()
		{
			@Override
			public void run()
			{
				listView.setOnScrollListener(new ScrollListener());
			}
		});

		listView.setHasFixedSize(true);
		listView.setNestedScrollingEnabled(false);
		listView.setLayoutManager(new LinearLayoutManager(this));

		adapter = new ReminderListAdapter(listView, card);
		listView.setAdapter(adapter);

		contextMenuButton.setOnClickListener(new ContextMenuClickListener());

		// Swipe directions are zero, so only drags are handled and onSwiped is never reached.
		ItemTouchHelper.SimpleCallback itemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0)
		{
			@Override
			public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
			{
				int i = viewHolder.getAdapterPosition();
				// Section headers cannot be dragged
				return adapter.getItem(i) instanceof String ? 0 : super.getMovementFlags(recyclerView, viewHolder);
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int position)
			{
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to)
			{
				int fromPosition = from.getAdapterPosition();
				int toPosition = to.getAdapterPosition();

				// A header or a completed reminder is never a drop target; in those cases the
				// items keep their places and no move is reported.
				if( adapter.getItem(fromPosition) instanceof String || adapter.getItem(toPosition) instanceof String )
					return false;

				Tables.T_REMINDER fromReminder = (Tables.T_REMINDER) adapter.getItem(fromPosition);
				Tables.T_REMINDER toReminder = (Tables.T_REMINDER) adapter.getItem(toPosition);
				if( toReminder.N_DONE )
					return false;

				// The adapter's data and the on-screen move are both updated, so the row follows
				// the finger while the stored order stays in step.
				adapter.swapItems(fromPosition, toPosition);
				adapter.notifyItemMoved(fromPosition, toPosition);

				// Swaps the two stored positions and saves both rows. Example: dragging a reminder
				// with order 7 onto one with order 9 leaves the first at 9 and the second at 7, so
				// the saved order matches the new screen order.
				int fromOrder = fromReminder.N_ORDER;
				fromReminder.N_ORDER = toReminder.N_ORDER;
				toReminder.N_ORDER = fromOrder;
				fromReminder.insert();
				toReminder.insert();

				return true;
			}
		};

		itemTouchHelper = new ItemTouchHelper(itemTouchCallback);

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finishAfterTransition();
			}
		});

		// Queued after the list has been set up, so the held enter transition starts once its rows
		// can be laid out.
		listView.post(new Runnable()
		{
			@Override
			public void run()
			{
				onLayoutReady();
			}
		});
	}

	/**
	 * Holds the enter transition back until the list has laid out its rows.
	 */
	private void prepareWindow()
	{
		postponeEnterTransition();
	}

	/**
	 * Runs once the list is laid out and lets the held enter transition start.
	 */
	private void onLayoutReady()
	{
		startPostponedEnterTransition();
	}

	private class AddReminderClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			exitSelectionMode();

			// A new reminder gets a random id, the list it belongs to, and the next order value
			// for that list, so it sorts after the existing ones.
			Tables.T_REMINDER  reminder = new Tables.T_REMINDER();
			reminder.N_ID = UUID.randomUUID().toString();
			reminder.N_CARD_ID = Utils.testCardID(card.N_ID);
			reminder.N_ORDER = Tables.T_REMINDER.getNextOrder(card.N_ID);

			if( reminderDialog!=null && reminderDialog.isShowing() )
				reminderDialog.dismiss();

			reminderDialog = new ReminderDialog(ReminderActivity.this, reminder, new ReminderDialog.OnRescheduleListener()
			{
				@Override
				public void onReschedule()
				{
					// A reminder left with a blank title is dropped: it is not saved and not added
					// to the list.
					if( !TextUtils.isEmpty(reminder.N_TITLE) )
					{
						reminder.insert();
						// Saved first, then added and scrolled into view so the user sees the new
						// row.
						adapter.addReminder(reminder);
						adapter.scrollToReminder(reminder);
					}
				}
			});

			reminderDialog.show();
		}
	}

	private class ScrollListener extends RecyclerView.OnScrollListener
	{
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState)
		{
			super.onScrollStateChanged(recyclerView, newState);
			// The header changes only once scrolling stops.
			if( newState==RecyclerView.SCROLL_STATE_IDLE )
			{
				// findFirstVisibleItemPosition gives -1 for an empty list, so an empty list takes
				// the same branch as being at the top.
				int firstVisibleItem = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();

				// Scrolled past the first row: the large title collapses and the small one fades
				// in. The visibility checks make each animation start only from the opposite
				// state, so repeated idle events do not restart it.
				if( firstVisibleItem>0 )
				{
					if( titleView.getVisibility()==View.VISIBLE )
					{
						titleListView.animate().alpha(1).setDuration(150).start();
						Utils.collapseWithCache(titleView, null, 150);
					}
				}
				else if( titleView.getVisibility()==View.GONE )
				{
					titleListView.animate().alpha(0).setDuration(150).start();
					Utils.expandWithCache(titleView, null, 150);
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			super.onScrolled(recyclerView, dx, dy);
		}
	}

	private class ContextMenuClickListener implements View.OnClickListener, ContextMenuPopup.OnItemClickListener
	{
		@Override
		public void onClick(View v)
		{
			// One listener serves both the menu button and the done button; the view id decides
			// which action runs.
			if( v.getId()==R.id.context_menu )
			{
				ArrayList<ContextMenuPopup.MenuItem> list = new ArrayList<>();

				ContextMenuPopup.MenuItem item1 = new ContextMenuPopup.MenuItem();
				item1.title = MainApplication.getResourceString(R.string.settings);
				item1.actionType = MainApplication.CONTEXT_LIST_SETTINGS;
				item1.checked = false;
				item1.iconResId = R.drawable.ic_settings;
				list.add(item1);

				ContextMenuPopup.MenuItem item2 = new ContextMenuPopup.MenuItem();
				item2.title = MainApplication.getResourceString(R.string.sort_manually);
				item2.actionType = MainApplication.CONTEXT_SORT_MANUALLY;
				// Each sort entry is ticked when it matches the list's saved sort type, so at most
				// one of the three is checked.
				item2.checked = card.N_SORT_TYPE==MainApplication.CONTEXT_SORT_MANUALLY;
				item2.iconResId = R.drawable.ic_sort;
				list.add(item2);

				ContextMenuPopup.MenuItem item3 = new ContextMenuPopup.MenuItem();
				item3.title = MainApplication.getResourceString(R.string.sort_alphabetically);
				item3.actionType = MainApplication.CONTEXT_SORT_ALPHABETICALLY;
				item3.checked = card.N_SORT_TYPE==MainApplication.CONTEXT_SORT_ALPHABETICALLY;
				item3.iconResId = R.drawable.ic_sort;
				list.add(item3);

				ContextMenuPopup.MenuItem item4 = new ContextMenuPopup.MenuItem();
				item4.title = MainApplication.getResourceString(R.string.sort_by_date);
				item4.actionType = MainApplication.CONTEXT_SORT_BY_DATE;
				item4.checked = card.N_SORT_TYPE==MainApplication.CONTEXT_SORT_BY_DATE;
				item4.iconResId = R.drawable.ic_sort;
				list.add(item4);

				ContextMenuPopup.MenuItem item5 = new ContextMenuPopup.MenuItem();
				item5.title = MainApplication.getResourceString(R.string.show_complected);
				item5.actionType = MainApplication.CONTEXT_SHOW_COMPLECTED;
				item5.checked = card.N_SHOW_COMPLECTED;
				item5.iconResId = R.drawable.ic_show_complected;
				list.add(item5);

				ContextMenuPopup.MenuItem item6 = new ContextMenuPopup.MenuItem();
				item6.title = MainApplication.getResourceString(R.string.share_text);
				item6.actionType = MainApplication.CONTEXT_LIST_SHARE;
				item6.checked = false;
				item6.iconResId = R.drawable.ic_share;
				list.add(item6);

				ContextMenuPopup popup = new ContextMenuPopup(ReminderActivity.this, list, this);
				popup.setAnchorView(contextMenuButton);
				popup.show();
			}
			else if( v.getId()==R.id.context_done )
			{
				exitSelectionMode();
			}
		}

		@Override
		public void onItemSelected(ContextMenuPopup.MenuItem item)
		{
			switch( item.actionType )
			{
				case MainApplication.CONTEXT_LIST_SETTINGS:
					if( cardDialog!=null && cardDialog.isShowing() )
						cardDialog.dismiss();

					// On save the dialog has already changed the card's title and color; the
					// header, the small title and the add button are recolored from it and the
					// card is saved.
					cardDialog = new ListSettingsDialog(ReminderActivity.this, card, new ListSettingsDialog.OnSaveListener()
					{
						@Override
						public void onSave()
						{
							titleView.setText(card.N_TITLE);
							titleView.setTextColor(card.N_COLOR);
							titleListView.setText(card.N_TITLE);
							titleListView.setTextColor(card.N_COLOR);

							ImageUtils.setStateDrawableColor(addReminderShape, card.N_COLOR);
							ImageUtils.setStateTextColor(addReminderText, card.N_COLOR);

							card.insert();
						}
					});
					cardDialog.show();
					break;
				case MainApplication.CONTEXT_LIST_SHARE:
					Intent intent = new Intent();
					// NEW_TASK together with a chooser lets the user pick the app that receives
					// the list as plain text.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_TEXT, card.toShareString());
					intent.setType("text/plain");
					startActivity(Intent.createChooser(intent, getString(R.string.dispatch_method)));
					break;
				case MainApplication.CONTEXT_SORT_BY_DATE:
					// The new sort type is saved before the adapter reorders its rows, so the list
					// reopens in the same order.
					card.N_SORT_TYPE = item.actionType;
					card.insert();
					adapter.sortItemsBy(MainApplication.CONTEXT_SORT_BY_DATE);
					break;
				case MainApplication.CONTEXT_SORT_ALPHABETICALLY:
					card.N_SORT_TYPE = item.actionType;
					card.insert();
					adapter.sortItemsBy(MainApplication.CONTEXT_SORT_ALPHABETICALLY);
					break;
				case MainApplication.CONTEXT_SORT_MANUALLY:
					// Manual sort does not reorder the rows; it only turns on dragging, and the
					// done button, hooked to this listener here, turns it off again.
					enterSelectionMode();
					doneButton.setOnClickListener(this);

					card.N_SORT_TYPE = item.actionType;
					card.insert();
					break;
				case MainApplication.CONTEXT_SHOW_COMPLECTED:
					// Flips the flag, saves it, and reloads the adapter so completed reminders
					// appear or disappear.
					card.N_SHOW_COMPLECTED = !card.N_SHOW_COMPLECTED;
					card.insert();
					adapter.reloadCards();
					break;
			}
		}
	}
}
