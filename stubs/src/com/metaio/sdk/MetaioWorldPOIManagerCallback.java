/* Stand-in for the Metaio AR SDK: callbacks of the cloud plug-in's world view. */
package com.metaio.sdk;

import android.app.Activity;
import android.graphics.Bitmap;

import com.metaio.sdk.jni.TrackingValuesVector;

public class MetaioWorldPOIManagerCallback
{
	protected final Activity mActivity;

	public MetaioWorldPOIManagerCallback(Activity activity)
	{
		mActivity = activity;
	}

	public void onRadarPicked()
	{
	}

	public void onTrackingEvent(TrackingValuesVector trackingValues)
	{
	}

	protected void onSaveScreenshot(Bitmap screenshot, boolean saveToGalleryWithoutDialog)
	{
	}

	/** Lets the plug-in manager, in its own package, deliver a screenshot. */
	public void deliverScreenshot(Bitmap screenshot)
	{
		onSaveScreenshot(screenshot, false);
	}
}
