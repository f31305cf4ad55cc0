/*
 * Builds each child row of an expandable list as a vertical LinearLayout. The subclass's
 * second-level view goes on top and, when that row's key is in mOpened, every third-level view
 * follows below it in order. Tapping the second-level view toggles the key and calls
 * notifyDataSetChanged, so the list asks for the row again and getChildView rebuilds it in its new
 * state. Subclasses supply the counts, data and views through the abstract methods and the group
 * methods of BaseExpandableListAdapter.
 */
package com.jalvaria.tianyan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * An expandable list of three levels: each child row is a second-level row and, once that row has
 * been tapped open, its third-level rows beneath it. Subclasses supply the data and the row views.
 */
public abstract class ThreeLevelExpandableAdapter extends BaseExpandableListAdapter
{
	protected Context mContext;
	protected AdapterView.OnItemClickListener mOnItemClickListener;

	/** Second-level rows that show their third level, as group << 32 | child. */
	private final Set<Long> mOpened = new HashSet<Long>();

	public ThreeLevelExpandableAdapter(Context context, AdapterView.OnItemClickListener listener)
	{
		mContext = context;
		mOnItemClickListener = listener;
	}

	public abstract int getThreeLevelCount(int firstLevelPosition, int secondLevelPosition);

	public abstract View getSecondLevleView(int firstLevelPosition, int secondLevelPosition, boolean isExpanded,
			View convertView, ViewGroup parent);

	public abstract View getThreeLevleView(int firstLevelPosition, int secondLevelPosition, int ThreeLevelPosition,
			View convertView, ViewGroup parent);

	public abstract Object getGrandChild(int groupPosition, int childPosition, int grandChildPosition);

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{
		// Positions are non-negative, so the child fills the low 32 bits and the group fills the
		// high ones: group 2, child 5 gives 2 × 2^32 + 5 = 8589934597. Keys hold positions, not
		// items, so if the data moves, the same position stays open.
		final long key = ((long) groupPosition << 32) | childPosition;
		boolean opened = mOpened.contains(key);
		// A new row is built on every call and convertView is never reused, so subclasses are also
		// handed null and must return a new view.
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.VERTICAL);
		View second = getSecondLevleView(groupPosition, childPosition, opened, null, row);
		second.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!mOpened.remove(key))
				{
					mOpened.add(key);
				}
				notifyDataSetChanged();
			}
		});
		row.addView(second, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if (opened)
		{
			for (int i = 0; i < getThreeLevelCount(groupPosition, childPosition); i++)
			{
				row.addView(getThreeLevleView(groupPosition, childPosition, i, null, row),
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
