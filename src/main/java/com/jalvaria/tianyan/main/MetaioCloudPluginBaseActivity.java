package com.jalvaria.tianyan.main;

import android.app.Activity;
import android.os.Bundle;

import com.metaio.cloud.plugin.view.ARMetaioCloudPluginManager;
import com.metaio.sdk.MetaioWorldPOIManagerCallback;

/**
 * Base of a screen that runs on the cloud plug-in: creates the plug-in's manager and passes the
 * screen's life cycle on to it.
 */
public abstract class MetaioCloudPluginBaseActivity extends Activity
{
	protected ARMetaioCloudPluginManager mMetaioCloudPluginManager;
	protected MetaioWorldPOIManagerCallback mMetaioWorldPOIManagerCallback;

	public abstract ARMetaioCloudPluginManager getARMetaioCloudPluginManagerInstance();

	public abstract MetaioWorldPOIManagerCallback getMetaioWorldPOIManagerCallback();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Subclasses must return a manager here; onResume and onDestroy call it without a null
		// check.
		mMetaioCloudPluginManager = getARMetaioCloudPluginManagerInstance();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mMetaioCloudPluginManager.onActivityResumed();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The plug-in hears of the destroy only after the activity's own teardown.
		mMetaioCloudPluginManager.onActivityDestroyed();
	}
}
