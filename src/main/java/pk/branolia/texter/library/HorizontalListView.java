/*
 * Each layout pass rebuilds the children from scrollX. It pools the current views, applies a
 * pending selection or the running fling, clamps the offset, then walks the items from position 0,
 * skipping those whose cached width puts them left of the view. Gestures only move scrollX or
 * start the Scroller and request a layout. widths and maxScrollX are filled in by layout and reset
 * when the adapter's data changes.
 */
package pk.branolia.texter.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its adapter's views out side by side and scrolls them horizontally (drag and
 * fling). Only the views that show are attached; views scrolled out are handed back to the adapter
 * as convert views. A tap on an item reports it to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** Scroll offset of the content, in pixels from its left edge. */
	private int scrollX;
	/** Largest scroll offset, known once the last item has been laid out. */
	private int maxScrollX = Integer.MAX_VALUE;
	/**
	 * Adapter position of child 0, or -1 when no child is attached.
	 */
	private int firstPosition;
	/**
	 * Position requested by setSelection, or -1 when there is none; the next layout consumes it.
	 */
	private int pendingSelection = -1;
	/**
	 * Measured width per position, read with -1 meaning not yet measured.
	 */
	private final SparseIntArray widths = new SparseIntArray();
	private final LinkedList<View> recycled = new LinkedList<View>();
	private final Scroller scroller;
	private final GestureDetector gestures;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Item widths may have changed and the end is unknown again, so both caches start
			// over.
			widths.clear();
			maxScrollX = Integer.MAX_VALUE;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which moves the content left
				// and raises the offset; the next layout clamps it.
				scrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated so a leftward fling raises scrollX. The fling's upper bound
				// is maxScrollX, which stays Integer.MAX_VALUE until the last item has been laid
				// out.
				scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect hit = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(hit);
					if (hit.contains((int) e.getX(), (int) e.getY())) {
						// Children are attached in position order starting at firstPosition, so
						// child index i is position firstPosition + i.
						int position = firstPosition + i;
						performItemClick(child, position, adapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		removeAllViewsInLayout();
		recycled.clear();
		scrollX = 0;
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the item at position starts at the left edge (as far as the end allows). */
	@Override
	public void setSelection(int position) {
		scroller.forceFinished(true);
		pendingSelection = position;
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The items' own buttons keep their clicks; the drag is the list's.
		boolean handled = super.dispatchTouchEvent(ev);
		return gestures.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (adapter == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		int count = adapter.getCount();

		for (int i = 0; i < getChildCount(); i++) {
			recycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();

		if (pendingSelection >= 0) {
			scrollX = 0;
			// Sums the widths of the items before the selection, measuring unknown ones and
			// putting their views back in the pool. For example, widths 100 and 120 with selection
			// 2 give scrollX 220.
			for (int i = 0; i < pendingSelection && i < count; i++) {
				if (widths.get(i, -1) < 0) {
					recycled.add(measureItem(i, width, height));
				}
				scrollX += widths.get(i);
			}
			pendingSelection = -1;
		} else if (scroller.computeScrollOffset()) {
			scrollX = scroller.getCurrX();
		}
		scrollX = Math.max(0, Math.min(scrollX, maxScrollX));

		int left = -scrollX;
		int position = 0;
		firstPosition = -1;
		// Example: with scrollX 150 and widths 100 and 120, item 0 would end at -50 and is
		// skipped, and item 1 is laid out from -50 to 70. The walk stops at the first item that
		// starts at or past the right edge.
		while (position < count && left < width) {
			int known = widths.get(position, -1);
			if (known >= 0 && left + known <= 0) {
				// wholly left of the view: skip it without making its view
				left += known;
				position++;
				continue;
			}
			View child = measureItem(position, width, height);
			int childWidth = child.getMeasuredWidth();
			if (left + childWidth > 0) {
				if (firstPosition < 0) {
					firstPosition = position;
				}
				addViewInLayout(child, -1, child.getLayoutParams(), true);
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
			} else {
				recycled.add(child);
			}
			left += childWidth;
			position++;
		}
		// Every item was walked, so the end is now known. For example, items 500 wide in total in
		// a view 300 wide give maxScrollX 200, and content narrower than the view gives 0.
		if (position == count) {
			// the content ends at scrollX + left
			maxScrollX = Math.max(0, scrollX + left - width);
			if (scrollX > maxScrollX) {
				// scrolled past the end: lay out again ending at the right edge
				scroller.forceFinished(true);
				// The second pass clamps scrollX to the now known maxScrollX, so it does not reach
				// this branch again.
				onLayout(false, l, t, r, b);
				return;
			}
		}
		if (!scroller.isFinished()) {
			// While a fling runs, each pass posts another layout request so the next fling
			// position is picked up.
			post(relayout);
		}
	}

	/** The adapter's view for position, measured for this list's height; its width is cached. */
	private View measureItem(int position, int width, int height) {
		// Takes the oldest pooled view, or null when the pool is empty, for the adapter to reuse.
		View child = adapter.getView(position, recycled.poll(), this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		int heightSpec = params.height == LayoutParams.MATCH_PARENT
				? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		// The width is unspecified so the item picks its own width. A MATCH_PARENT height fills
		// the list; any other height is capped at it.
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), heightSpec);
		widths.put(position, child.getMeasuredWidth());
		return child;
	}

	private final Runnable relayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};
}
