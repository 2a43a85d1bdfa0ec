/*
 * Popup window anchored to a view that lays out an adapter's views in rows and reports clicks as
 * adapter positions. Builder creates it; the caller then sets the adapter, an optional column
 * count and a DialogInterface.OnClickListener. show calls createActionList to build the rows under
 * mTrack, measures the result and places it centred on the anchor, above or below. A click
 * position is derived from the view tree by adding the child counts of earlier rows to the index
 * within the clicked row. It uses the inherited anchor, window and mDisplayMetrics.
 */
package com.lanveza.utils.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanveza.R;

public class QuickActionView extends CustomPopupWindow implements
		android.view.View.OnClickListener, DialogInterface {

	private ViewGroup mTrack;
	private android.content.DialogInterface.OnClickListener mClickListener;
	private BaseAdapter mAdapter;
	/**
	 * -1 or 0 means no column limit, so rows break only by width.
	 */
	private int mNumColumns = -1;
	private final Context context;
	private final View root;

	private QuickActionView(View anchor) {
		super(anchor);

		context = anchor.getContext();

		LayoutInflater inflater = (LayoutInflater) context
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.action_popup_vertical,
				null);

		setContentView(root);
		mTrack = root.findViewById(R.id.tracks);
		RelativeLayout rlUserList = root.findViewById(R.id.rlUserList);

	}

	public void setNumColumns(int numCols) {
		mNumColumns = numCols;
	}

	public int getNumColumns() {
		return mNumColumns;
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;

	}


	/**
	 * Static factory; the constructor is private.
	 */
	public static QuickActionView Builder(View button) {
		return new QuickActionView(button);
	}



	public QuickActionView setOnClickListener(
			android.content.DialogInterface.OnClickListener clickListener) {
		mClickListener = clickListener;
		return this;
	}


	/**
	 * setAdapter must be called first, because createActionList reads mAdapter.
	 */
	public void show() {
		preShow();

		int xPos, yPos;

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		createActionList();
		root.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		root.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = root.getMeasuredHeight();
		int rootWidth = root.getMeasuredWidth();
		int screenWidth = mDisplayMetrics.widthPixels;
		int screenHeight = mDisplayMetrics.heightPixels;


		// Centres on the anchor: anchor centre 300 and width 200 give xPos 200. Overflow on the
		// right is shifted back, so xPos 900 with width 200 on a 1080 screen becomes 880.
		xPos = anchorRect.centerX() - (rootWidth / 2);

		if (xPos < 0) {
			xPos = 0;
		} else if ((xPos + rootWidth) > screenWidth) {
			xPos -= xPos + rootWidth - screenWidth;
		}

		// The popup goes above when there is more room above the anchor than below; if it is
		// taller than that room, it is pinned at y 15.
		boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;

		if (onTop) {
			if (rootHeight > anchorRect.top) {
				yPos = 15;
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;
		}


		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

	} // show ends here

	private void createActionList() {
		View view;
		ViewGroup currentTrack = null;
		int rootWidth = mDisplayMetrics.widthPixels;
		boolean singleRow = true;
		int itemCount = mAdapter.getCount();

		for (int i = 0; i < itemCount; i++) {

			// With a column count n, every nth item starts a new row.
			if ((mNumColumns > 0) && (i % mNumColumns == 0)) {
				singleRow = true;
			}

			if (singleRow) {
				currentTrack = new LinearLayout(context);
				currentTrack.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				mTrack.addView(currentTrack);
			}

			view = mAdapter.getView(i, null, currentTrack);
			view.setFocusable(true);
			view.setClickable(true);
			view.setOnClickListener(this);

			addActionView(view, currentTrack);

			currentTrack.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			int rowWidth = (mTrack.getPaddingLeft() + mTrack
					.getPaddingRight())
					+ currentTrack.getMeasuredWidth();


			// Starts a new row when the width plus the average child width exceeds the screen. For
			// example, a row 900 wide with 3 children gives 900 + 300 = 1200, which exceeds 1080.
			// The column limit reset below then lasts for this object's later calls.
			if (rowWidth + (rowWidth / currentTrack.getChildCount()) > rootWidth) {

				singleRow = true;
				// Row is full: start a new row and stop wrapping by column count
				mNumColumns=-1;
			} else {
				singleRow = false;
			}
		}
	}

	/**
	 * Add action view to track.
	 *
	 * @param view  {@link android.view.View}
	 * @param track Track layout
	 */
	private void addActionView(View view, ViewGroup track) {
		track.addView(view);
	}

	/**
	 * Passes a click on an action view to the listener with its position.
	 *
	 * @see android.view.View.OnClickListener#onClick(View)
	 */
	@Override
	public void onClick(View view) {
		// A view not found in its parent gives -1, which is not reported.
		int position = getChildIndex(view);

		if (position > -1 && mClickListener != null) {
			mClickListener.onClick(QuickActionView.this, position);
		}
	}

	private int getChildIndex(View view) {
		ViewGroup track = (ViewGroup) view.getParent();

		int index = getChildIndex(view, track);
		// For example, the second view of the third row, with 3 views in each earlier row, gives 1
		// + 6 = 7.
		index += getRowIndex(track, mTrack);
		return index;
	}

	private int getChildIndex(View view, ViewGroup track) {
		for (int i = 0; i < track.getChildCount(); i++) {
			final View vw = track.getChildAt(i);
			if (vw.equals(view)) {
				return i;
			}
		}
		return -1;
	}

	private int getRowIndex(ViewGroup view, ViewGroup track) {
		int childCount = 0;
		for (int i = 0; i < track.getChildCount(); i++) {
			final View vw = track.getChildAt(i);
			if (vw.equals(view)) {
				return childCount;
			} else {
				childCount += ((ViewGroup) vw).getChildCount();
			}
		}
		// Returns 0 if the row is not a child of mTrack.
		return 0;

	}

	/**
	 * DialogInterface cancel is handled as a plain dismiss.
	 */
	@Override
	public void cancel() {
		dismiss();
	}

}
