/*
 * Fills the details screen from four intent extras, each keyed by the package name plus a suffix.
 * The back button finishes the screen, and the enter button shows only for a non-empty channel id.
 */
package com.jalvaria.tianyan.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalvaria.tianyan.R;

/**
 * Details of a list entry: its title and whole description, and a button into the channel when the
 * entry has one.
 */
public class DetailedActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detailed);
		final String channel = getIntent().getStringExtra(getPackageName() + ".CHANNELID");
		final String title = getIntent().getStringExtra(getPackageName() + ".TITLE");
		final String message = getIntent().getStringExtra(getPackageName() + ".MESSAGE");
		final String url = getIntent().getStringExtra(getPackageName() + ".URL");
		((TextView) findViewById(R.id.detailed_title)).setText(title);
		((TextView) findViewById(R.id.detailed_message)).setText(message);
		findViewById(R.id.detailed_fanhui).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		View enter = findViewById(R.id.detailed_enter);
		// Utils.iStr is false for null or "", so an entry without a channel hides the button with
		// GONE, which also frees its space.
		enter.setVisibility(Utils.iStr(channel) ? View.VISIBLE : View.GONE);
		enter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// open picks the loading screen from the id's form; url is read here only to be
				// passed on.
				NewChannelActivity.open(DetailedActivity.this, channel, title, message, url);
			}
		});
	}
}
