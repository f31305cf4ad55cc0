/* Stand-in for Umeng analytics (a service): records nothing anywhere but the Android log. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent
{
	private static final String TAG = "MobclickAgent";

	/**
	 * Fetches no online parameters here; Umeng's agent requests them from its server.
	 */
	public static void updateOnlineConfig(Context context)
	{
		Log.d(TAG, "updateOnlineConfig " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event)
	{
		Log.d(TAG, "event " + event);
	}

	public static void onResume(Context context)
	{
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context)
	{
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}
}
