/*
 * Registers a receiver for screen-on and screen-off broadcasts on the given context and passes
 * each one to the listener's matching method.
 */
package com.jalvaria.tianyan.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen goes on or off.
 */
public class ScreenObserver
{
	private final Context mContext;

	public interface observerScreenStateUpdateListener
	{
		void onScreenOn();

		void onScreenOff();
	}

	public ScreenObserver(Context context)
	{
		mContext = context;
	}

	public void observerScreenStateUpdate(final observerScreenStateUpdateListener listener)
	{
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// These broadcasts reach only receivers registered in code, not in the manifest. Each call
		// adds another receiver, so after two calls every event is reported twice.
		mContext.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
				{
					listener.onScreenOn();
				}
				else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
				{
					listener.onScreenOff();
				}
			}
		}, filter);
	}
}
