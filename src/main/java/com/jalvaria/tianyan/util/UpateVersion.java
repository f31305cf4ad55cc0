/*
 * Requests the version endpoint with the installed versionName through NetworkRequest and handles
 * the answer in callback. succeed parses JSON with version, url and an optional describe; a newer
 * version opens a dialog whose download button views url. The value each failure callback returns
 * depends only on the "isUpdate" flag.
 */
package com.jalvaria.tianyan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.jalvaria.tianyan.main.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the newest version. A newer one is offered for download; otherwise the user
 * hears that the app is up to date, but only when they asked ("Update"/"isUpdate").
 */
public class UpateVersion
{
	private final Activity mActivity;

	public UpateVersion(Activity activity)
	{
		mActivity = activity;
	}

	public void updateVersion()
	{
		new NetworkRequest(mActivity, "https://www.app-service.example/tyjk/get/version?d=android&v="
				+ Utils.getVersion(mActivity), null, null, callback).execute();
	}

	private boolean userAsked()
	{
		return mActivity.getSharedPreferences("Update", Activity.MODE_PRIVATE).getBoolean("isUpdate", false);
	}

	private final NetworkRequest.RequestCallback callback = new NetworkRequest.RequestCallback()
	{
		@Override
		public boolean succeed(String result)
		{
			try
			{
				JSONObject json = new JSONObject(result);
				String version = json.getString("version");
				final String url = json.getString("url");
				// Versions are compared as strings, character by character: "2.1" against "2.0" is
				// positive, so the update is offered. If getVersion returned "", any non-empty
				// version counts as newer.
				if (version.compareTo(Utils.getVersion(mActivity)) > 0)
				{
					new AlertDialog.Builder(mActivity).setTitle("发现新版本 " + version)
							.setMessage(json.optString("describe"))
							.setPositiveButton("下载", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								}
							}).setNegativeButton("以后再说", null).show();
				}
				else if (userAsked())
				{
					Toast.makeText(mActivity, "已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
			catch (JSONException e)
			{
				// A missing "version" or "url" throws here, so nothing is shown; "describe" falls
				// back to "" through optString.
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean failed()
		{
			// Returns false when the user asked for the check and true otherwise; timeout,
			// networkNotAvaliable and canceled give the same value.
			return !userAsked();
		}

		@Override
		public boolean timeout()
		{
			return !userAsked();
		}

		@Override
		public boolean networkNotAvaliable()
		{
			return !userAsked();
		}

		@Override
		public boolean canceled()
		{
			return !userAsked();
		}
	};
}
