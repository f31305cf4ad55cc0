/*
 * Feeds a ListView of menu entries, each PopData item giving the label text and bitmap shown in a
 * recycled item_menu_list row. getView binds a row through a holder cached in the view's tag. It
 * then attaches a touch listener that swaps the row to its pressed icon and color on press and
 * back on release, picking icons from two parallel arrays by row position.
 */
package com.jalvaria.tianyan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaria.tianyan.R;
import com.jalvaria.tianyan.model.PopData;

import java.util.ArrayList;

public class MenuTextAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so the caller's later edits to the list are what getCount and
	 * getView see.
	 */
	private ArrayList<PopData> data = new ArrayList<PopData>();
	private Context mContext;
	/**
	 * Normal-state icons indexed by row position in the touch listener; clilk_img2 holds the
	 * pressed icons in the same order, and both need an entry for every row position (seven here).
	 */
	int clilk_img[] = {R.drawable.collect,R.drawable.setting,R.drawable.clear,R.drawable.problem,R.drawable.suggestion,R.drawable.version,R.drawable.about};
	int clilk_img2[] = {R.drawable.collect2,R.drawable.setting2,R.drawable.clear2,R.drawable.problem2,R.drawable.suggestion2,R.drawable.version2,R.drawable.about2};

	public MenuTextAdapter(ArrayList<PopData> list, Context context) {
		data = list;
		mContext = context;
	}
	public ArrayList<PopData> getData() {
		return data;
	}

	public void setData(ArrayList<PopData> list) {
		data =list;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder {
		TextView mTextView = null;
		ImageView mImageView = null;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means no recycled row, so one is inflated and its child views are
		// looked up once and cached in the tag; recycled rows reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_list, null);
			holder.mTextView = (TextView) convertView.findViewById(R.id.item_menu_tv);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.item_menu_iv);

		 convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mTextView.setText(data.get(position).getPop_text());
		holder.mImageView.setImageBitmap(data.get(position).getPop_image());
		// Any check value other than "1" (compared ignoring case, with null counting as other)
		// sets the label white.
		if(!"1".equalsIgnoreCase(data.get(position).check))
		{
			holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.White));
		}


		// A new listener is set on each bind so it captures this call's position and holder,
		// replacing the one left from the row's earlier position.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.menu_pressed));
					holder.mImageView.setImageResource(clilk_img2[position]);
					break;
				case MotionEvent.ACTION_MOVE:// still pressed
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				default:
					holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.White));
					holder.mImageView.setImageResource(clilk_img[position]);
					break;
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs after the icon and color swap.
				return false;
			}

		});

		return convertView;
	}
}
