/* Stand-in for the Metaio AR SDK: its debug log, written to Android's log. */
package com.metaio.sdk;

import android.util.Log;

public class MetaioDebug
{
	private static final String TAG = "MetaioSDK";

	public static void log(int level, String message)
	{
		Log.println(level, TAG, message);
	}

	public static void printStackTrace(int level, Throwable e)
	{
		Log.println(level, TAG, Log.getStackTraceString(e));
	}
}
