/*
 * Reads the two coordinates from the intent and shows them as text. Its button sends a geo: URI to
 * whichever map app handles it.
 */
package com.jalvaria.tianyan.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaria.tianyan.R;

/**
 * The place a channel page sent (EDITOR.sendRoute): shows it and hands it to a map app.
 */
public class LocationDemo extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location);
		final double longtitude = getIntent().getDoubleExtra("longtitude", 0);
		final double latitude = getIntent().getDoubleExtra("latitude", 0);
		((TextView) findViewById(R.id.bmapView)).setText("经度 " + longtitude + "\n纬度 " + latitude);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// The geo URI puts latitude first: 39.909 and 116.397 give
					// geo:39.909,116.397?q=39.909,116.397, with the q part repeating the point for
					// the app to mark.
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("geo:" + latitude + "," + longtitude + "?q=" + latitude + "," + longtitude)));
				}
				catch (ActivityNotFoundException e)
				{
					// With no app for the URI, startActivity throws, and a toast is shown instead
					// of a crash.
					Toast.makeText(LocationDemo.this, "没有可用的地图应用", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
