/*
 * Binds PopData entries to pop_item rows of a pop-up list, showing each item's text and bitmap.
 * Row views are recycled through a HolderView kept in the view tag. Each bind installs a touch
 * listener that shows a pressed icon and color while the row is held down, and restores the normal
 * icon with white text on release or cancel.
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

public class PopAdapter extends BaseAdapter {

	private ArrayList<PopData> data = new ArrayList<PopData>();
	private Context context;
	/**
	 * Normal and pressed icons for rows 0 to 5 in matching order; the touch listener indexes them
	 * by row position, so the list needs no more than six items.
	 */
	int clilk_img[] = {R.drawable.refresh,R.drawable.collect,R.drawable.flashlight,R.drawable.to_local,R.drawable.change_camera,R.drawable.home_channel};
	int clilk_img2[] = {R.drawable.refresh2,R.drawable.collect2,R.drawable.flashlight2,R.drawable.to_local2,R.drawable.change_camera2,R.drawable.home_channel2};

	public PopAdapter(ArrayList<PopData> list, Context context) {
		data = list;
		this.context = context;
	}

	public ArrayList<PopData> getData() {
		return data;
	}

	public void setData(ArrayList<PopData> data) {
		this.data = data;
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
	private class HolderView {
		private TextView tv;
		private ImageView iv;
		
		
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HolderView view ;
		// Inflation and view lookups happen only for a fresh row; recycled rows bring their holder
		// back from the tag.
		if (convertView == null) {
			view = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_item, null);
			view.tv = (TextView) convertView.findViewById(R.id.pop_item_tv);
			view.iv = (ImageView) convertView.findViewById(R.id.pop_item_iv);
			convertView.setTag(view);
		} else {
			view = (HolderView) convertView.getTag();
		}
		// Text color is not set here, so a row keeps the color left by the layout or by its last
		// touch until it is touched again.
		view.tv.setText(data.get(position).getPop_text());
		view.iv.setImageBitmap(data.get(position).getPop_image());
		if("1".equalsIgnoreCase(data.get(position).check))
		{
		}
		
		// The listener is reset on every bind so its captured position and holder match the data
		// just shown; ACTION_MOVE keeps the pressed look and any other action restores the normal
		// one.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					view.tv.setTextColor(context.getResources().getColor(R.color.menu_pressed));
					view.iv.setImageResource(clilk_img2[position]);
					break;
				case MotionEvent.ACTION_MOVE:// still pressed
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				default:
					view.tv.setTextColor(context.getResources().getColor(R.color.White));
					view.iv.setImageResource(clilk_img[position]);
					break;
				}
				// False lets the touch continue to the view's normal handling instead of ending
				// here.
				return false;
			}

		});

		return convertView;
	}
}
