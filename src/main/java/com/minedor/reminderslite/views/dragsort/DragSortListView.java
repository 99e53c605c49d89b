package com.minedor.reminderslite.views.dragsort;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered by dragging a holder view inside each row. Every row is
 * wrapped in a DragSortItemView; a touch that starts on a row's holder (while drag is enabled)
 * hides that row, draws a snapshot of it under the finger, and on release reports the move to
 * the drop listener as adapter positions. With drag disabled it behaves as a plain ListView.
 */
public class DragSortListView extends ListView {

	/**
	 * Drop listener; from and to are adapter positions, and equal when nothing moved.
	 */
	public interface DropListener {
		void onDrop(int from, int to);
	}

	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void destroyFloatView(View floatView);
	}

	private final FloatViewManager floatViewManager;
	private DropListener dropListener;
	private int dragHolderId;
	private boolean dragEnabled;

	private boolean dragging;
	/** Adapter position of the dragged row. */
	private int dragPosition = INVALID_POSITION;
	private View floatView;
	/** Row content hidden while its snapshot is dragged. */
	private View hiddenChild;
	private int floatTop;
	private int touchOffset;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		floatViewManager = new BitmapFloatViewManager(this) {};
	}

	public void setDragHolderId(int id) {
		dragHolderId = id;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
		if (!enabled && dragging) {
			endDrag();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new ItemWrapperAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dragging || (dragEnabled && ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(ev))) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging && dragEnabled && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startDrag(ev);
		}
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				floatTop = (int) ev.getY() - touchOffset;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				drop((int) ev.getX(), (int) ev.getY());
				break;
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragging && floatView != null) {
			canvas.save();
			canvas.translate(0, floatTop);
			floatView.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Starts a drag when the down lands on a row's holder. Holder rects are global, so the touch
	 * point is moved into the same space.
	 */
	private boolean startDrag(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		if (!(row instanceof DragSortItemView)) {
			return false;
		}
		Point offset = new Point();
		getGlobalVisibleRect(new Rect(), offset);
		Rect holder = ((DragSortItemView) row).getHolderRect();
		if (holder == null || !holder.contains(offset.x + x, offset.y + y)) {
			return false;
		}
		int adapterPosition = position - getHeaderViewsCount();
		if (adapterPosition < 0 || adapterPosition >= getItemCount()) {
			return false;
		}

		dragging = true;
		dragPosition = adapterPosition;
		floatTop = row.getTop();
		touchOffset = y - row.getTop();

		// The snapshot is taken before the row is hidden. A row that cannot be drawn yet is
		// dragged without a float view.
		try {
			floatView = floatViewManager.onCreateFloatView(adapterPosition);
		} catch (RuntimeException e) {
			floatView = null;
		}
		if (floatView != null) {
			floatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
			floatView.layout(0, 0, row.getWidth(), row.getHeight());
		}

		hideChild(((DragSortItemView) row).getChildAt(0));
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
		return true;
	}

	/**
	 * Ends the drag and reports the row under the finger, clamped to the adapter's range.
	 */
	private void drop(int x, int y) {
		int from = dragPosition;
		int to = findListPosition(Math.max(0, Math.min(x, getWidth() - 1)), y) - getHeaderViewsCount();
		to = Math.max(0, Math.min(to, getItemCount() - 1));
		endDrag();
		if (dropListener != null) {
			dropListener.onDrop(from, to);
		}
	}

	/**
	 * List position at y. A point above the rows maps to the first position, below them to the
	 * last, and a gap between rows to the row below it.
	 */
	private int findListPosition(int x, int y) {
		int position = pointToPosition(x, y);
		if (position != INVALID_POSITION) {
			return position;
		}
		int count = getChildCount();
		if (count == 0 || y < getChildAt(0).getTop()) {
			return 0;
		}
		for (int i = 0; i < count; i++) {
			if (y < getChildAt(i).getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return getCount() - 1;
	}

	private void endDrag() {
		if (floatView != null) {
			try {
				floatViewManager.destroyFloatView(floatView);
			} catch (RuntimeException ignored) {
				// Nothing to release.
			}
			floatView = null;
		}
		hideChild(null);
		dragging = false;
		dragPosition = INVALID_POSITION;
		invalidate();
	}

	/**
	 * Makes child the only hidden row content; null shows the previous one again.
	 */
	private void hideChild(View child) {
		if (hiddenChild != null && hiddenChild != child) {
			hiddenChild.setVisibility(VISIBLE);
		}
		hiddenChild = child;
		if (child != null) {
			child.setVisibility(INVISIBLE);
		}
	}

	private int getItemCount() {
		return getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	/**
	 * Wraps each row of the inner adapter in a DragSortItemView, reusing the wrapper and its
	 * child as convert views.
	 */
	private class ItemWrapperAdapter extends BaseAdapter {

		private final ListAdapter inner;

		ItemWrapperAdapter(ListAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DragSortItemView item;
			View oldChild = null;
			if (convertView instanceof DragSortItemView) {
				item = (DragSortItemView) convertView;
				oldChild = item.getChildAt(0);
			} else {
				item = new DragSortItemView(getContext());
			}
			View child = inner.getView(position, oldChild, DragSortListView.this);
			if (child != oldChild) {
				if (oldChild != null) {
					item.removeViewAt(0);
				}
				// A row inflated without a parent has no params; it must span the full width.
				if (child.getLayoutParams() == null) {
					child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				item.addView(child);
			}
			item.setDragHolderId(dragHolderId);

			// A recycled content view keeps the dragged row hidden only at the dragged position.
			if (dragging && position == dragPosition) {
				hideChild(child);
			} else if (child == hiddenChild) {
				hideChild(null);
			}
			return item;
		}
	}
}
