package com.jalvaria.tianyan.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.util.Locale;

/**
 * Helpers shared by the screens: error dialogs, string and network checks, the app version.
 */
public class Utils
{
	private static final String TAG = "TianYan";

	/**
	 * Shows what went wrong for an AR plug-in result code; closing the dialog closes the activity.
	 */
	public static void showErrorForCloudPluginResult(int result, final Activity activity)
	{
		// Code 104 gets its own message; any other code is shown with its number.
		String message = result == 104 ? "无法加载AR组件，天眼不能在这台设备上运行。" : "AR组件启动失败（错误码 " + result + "）。";
		// The dialog cannot be cancelled, so the only way out is the button, which finishes the
		// activity.
		new AlertDialog.Builder(activity).setTitle("天眼").setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						activity.finish();
					}
				}).show();
	}

	/** True for a string that is neither null nor empty. */
	public static boolean iStr(String str)
	{
		return str != null && str.length() > 0;
	}

	/** 0 without a connection, 1 on Wi-Fi, 2 on mobile data. */
	public static int getNetWorkType(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
		{
			return 0;
		}
		// Any connected type other than Wi-Fi, e.g. Ethernet, also counts as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** The installed versionName, or "" if it cannot be read. */
	public static String getVersion(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	/** True for a non-empty string of digits only. */
	public static boolean isNumeric(String str)
	{
		// matches must cover the whole string, so "12a" and "" both give false.
		return str != null && str.matches("[0-9]+");
	}

	/** The file extension of a URL's path in lower case, e.g. "mp4", or "" when it has none. */
	public static String getFileUrlName(String url)
	{
		String path = Uri.parse(url).getPath();
		// With no dot in the last path segment the result is "". For "/a.b/c" the last dot is at
		// 2, below the last slash at 4 plus 1.
		if (path == null || path.lastIndexOf('.') < path.lastIndexOf('/') + 1)
		{
			return "";
		}
		// "/media/tour.MP4" gives "mp4"; Locale.US keeps the lower-casing the same in every device
		// language.
		return path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
	}

	public static void log(String message)
	{
		Log.d(TAG, message);
	}
}
