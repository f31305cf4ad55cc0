/*
 * Stand-in for the Metaio AR SDK (engine, renderer and camera; not served by any registry).
 * It loads nothing native, hands out one android.hardware.Camera for the app and renders
 * screenshots from the activity's window instead of an AR frame.
 */
package com.metaio.sdk.jni;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.metaio.sdk.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IMetaioSDKAndroid
{
	private static Camera sCamera;
	private final Activity mActivity;

	public IMetaioSDKAndroid(Activity activity)
	{
		mActivity = activity;
	}

	/** The engine's libraries are not needed by this stand-in. */
	public static void loadNativeLibs()
	{
	}

	public static synchronized Camera getCamera(Activity activity)
	{
		if (sCamera == null)
		{
			sCamera = Camera.open();
		}
		return sCamera;
	}

	public static View getCameraView(Activity activity)
	{
		return new CameraView(activity);
	}

	/** Draws the window into a bitmap; used where the renderer would hand over its frame. */
	public static Bitmap renderFrame(Activity activity)
	{
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Writes a JPEG of the next frame to path, as the renderer does after its next frame. */
	public void requestScreenshot(final String path)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				File file = new File(path);
				file.getAbsoluteFile().getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file))
				{
					renderFrame(mActivity).compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
				catch (IOException e)
				{
					Log.e("IMetaioSDKAndroid", "screenshot not written: " + path, e);
				}
			}
		});
	}
}
