/*
 * Stand-in for the Metaio cloud plug-in's manager (renderer and cloud service are not rebuilt).
 * It owns the channel's WebView and a plain view in place of the render surface; the surface
 * callbacks come once the activity shows, setChannel() reports its progress and then the scene
 * as ready, and takeScreenshot() hands a bitmap of the screen over after the next frame.
 */
package com.metaio.cloud.plugin.view;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.metaio.sdk.MetaioWorldPOIManagerCallback;
import com.metaio.sdk.jni.DataSourceEvent;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.sdk.jni.Vector3d;

public class ARMetaioCloudPluginManager
{
	public boolean mIsInLiveMode;
	public WebView mWebview;
	public View mMetaioSurfaceView;

	protected final Activity mActivity;
	private final Handler mHandler = new Handler();
	private boolean mSurfaceCreated;

	public ARMetaioCloudPluginManager(Activity activity)
	{
		mActivity = activity;
		mMetaioSurfaceView = new View(activity);
	}

	public MetaioWorldPOIManagerCallback getMetaioWorldPOIManagerCallback()
	{
		return null;
	}

	public void initARELWebView(View guiView)
	{
		mWebview = new WebView(mActivity);
		((ViewGroup) guiView).addView(mWebview);
	}

	/** Loads a channel: progress 0 to 100 in steps, then the scene is ready. */
	public void setChannel(int channelId)
	{
		for (int progress = 0; progress <= 100; progress += 25)
		{
			final int step = progress;
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					showProgressBar(step, step < 100);
				}
			});
		}
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				onSceneReady();
			}
		});
	}

	public void takeScreenshot()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				MetaioWorldPOIManagerCallback callback = getMetaioWorldPOIManagerCallback();
				if (callback != null)
				{
					callback.deliverScreenshot(IMetaioSDKAndroid.renderFrame(mActivity));
				}
			}
		});
	}

	public void setRadarProperties(int anchor, Vector3d translation, Vector3d scale)
	{
	}

	public void showProgress(boolean show)
	{
	}

	public void showProgressBar(float progress, boolean show)
	{
	}

	public void onSceneReady()
	{
	}

	public void onSurfaceCreated()
	{
	}

	public void onSurfaceChanged(int width, int height)
	{
	}

	public void onSurfaceDestroyed()
	{
	}

	public void onServerEvent(DataSourceEvent event)
	{
	}

	/** The activity shows: the render surface is created the first time, then sized. */
	public void onActivityResumed()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!mSurfaceCreated)
				{
					mSurfaceCreated = true;
					onSurfaceCreated();
				}
				View root = mActivity.getWindow().getDecorView();
				onSurfaceChanged(root.getWidth(), root.getHeight());
			}
		});
	}

	public void onActivityDestroyed()
	{
		if (mSurfaceCreated)
		{
			mSurfaceCreated = false;
			onSurfaceDestroyed();
		}
	}
}
