package com.jalvaria.tianyan;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the image loader once, when the app starts; the channel lists load their icons through it.
 */
public class TianYanApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Runs before any activity is created, so every screen finds the image loader already
		// initialised.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
