/*
 * Holds one list row as its only child and lays it at the top or bottom of its own box, depending
 * on gravity, so the box height can differ from the child's. onMeasure takes the width from the
 * parent. When the height is unspecified, it uses the layout-param height, or else the child's
 * height. onLayout also finds the drag holder by id inside the child, and getHolderRect reports it
 * in screen coordinates.
 */
package com.minedor.reminderslite.views.dragsort;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class DragSortItemView extends ViewGroup {

	private int dragHolderId;
	private int gravity = Gravity.TOP;
	/**
	 * Null until a layout finds the id, and getHolderRect returns null until then.
	 */
	private View holderView = null;

	public DragSortItemView(Context c) {
		super(c);
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public int getGravity() {
		return gravity;
	}

	public Rect getHolderRect() {
		if (holderView == null) {
			return null;
		}

		Rect r = new Rect();

		holderView.getGlobalVisibleRect(r);

		// The reported area reaches 20px below the holder's visible bounds.
		r.bottom += 20;		

		return r;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = getChildAt(0);

		// instanceof is false for a null child, so this lookup is safe before the null check
		// below.
		if (dragHolderId != 0 && child instanceof ViewGroup) {
			// look up the drag holder view inside the child
			holderView = child.findViewById(dragHolderId);
		}

		if (child == null) {
			return;
		}
		if (gravity == Gravity.TOP) {
			child.layout(0, 0, getMeasuredWidth(), child.getMeasuredHeight());
		} else {
			// Any gravity other than TOP aligns the child to the bottom. For example, a box of 120
			// with a child of 80 places the child from 40 to 120.
			child.layout(0, getMeasuredHeight() - child.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);

		View child = getChildAt(0);

		if (child == null) {
			setMeasuredDimension(0, width);
			return;
		}

		if (child.isLayoutRequested()) {
			// Measures the child with an unspecified height so it reports its natural height.
			measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}

		if (mode == MeasureSpec.UNSPECIFIED) {
			// A positive layout-param height wins. WRAP_CONTENT and MATCH_PARENT are negative, so
			// those fall back to the child's height.
			height = getLayoutParams().height;
			if (height <= 0) {
				height = child.getMeasuredHeight();
			}
		}


		setMeasuredDimension(width, height);

	}

	public void setDragHolderId(int id) {
		dragHolderId = id;
	}

	public void setGravity(int g) {
		gravity = g;
	}
    
}
