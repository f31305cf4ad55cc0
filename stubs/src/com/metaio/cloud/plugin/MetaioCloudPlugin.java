/* Stand-in for the Metaio cloud plug-in (not served): it has nothing to set up and reports success. */
package com.metaio.cloud.plugin;

import android.content.Context;
import android.os.AsyncTask;

public class MetaioCloudPlugin
{
	public static boolean isDebuggable = false;

	/** Returns 0, the plug-in's code for a successful start. */
	public static int initialize(AsyncTask<?, ?, ?> task, Context context)
	{
		return 0;
	}
}
