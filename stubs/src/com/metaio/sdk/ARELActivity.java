/*
 * Stand-in for the Metaio AR SDK's ARELActivity (engine, renderer and camera are not rebuilt).
 * It shows the page of an AREL scene in a WebView under the activity's GUI layout: the scene file
 * (intent extra getPackageName() + INTENT_EXTRA_AREL_SCENE) names its page in <page>..</page>.
 * Scene and page are read when the activity is created; the SDK then reports itself ready, and
 * loadARELScene() loads the page and reports the scene ready.
 */
package com.metaio.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.metaio.sdk.jni.IARELInterpreterCallback;
import com.metaio.sdk.jni.IMetaioSDKAndroid;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ARELActivity extends Activity
{
	public static final String INTENT_EXTRA_AREL_SCENE = ".AREL_SCENE";
	private static final Pattern PAGE = Pattern.compile("<page>\\s*(.+?)\\s*</page>");

	protected View mGUIView;
	protected WebView mWebView;
	protected IMetaioSDKAndroid metaioSDK;

	private final Handler mHandler = new Handler();
	private String mPageUrl;
	private String mPage;

	protected abstract int getGUILayout();

	protected void loadNativeLibs() throws UnsatisfiedLinkError, RuntimeException
	{
		IMetaioSDKAndroid.loadNativeLibs();
	}

	protected IARELInterpreterCallback getARELInterpreterCallback()
	{
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		metaioSDK = new IMetaioSDKAndroid(this);
		FrameLayout root = new FrameLayout(this);
		mWebView = new WebView(this);
		root.addView(mWebView);
		mGUIView = getLayoutInflater().inflate(getGUILayout(), root, false);
		root.addView(mGUIView);
		setContentView(root);
		loadNativeLibs();
		readScene(getIntent().getStringExtra(getPackageName() + INTENT_EXTRA_AREL_SCENE));
		report(false);
	}

	private void readScene(String scenePath)
	{
		if (scenePath == null)
		{
			return;
		}
		try
		{
			File scene = new File(scenePath);
			Matcher m = PAGE.matcher(new String(Files.readAllBytes(scene.toPath()), StandardCharsets.UTF_8));
			if (m.find())
			{
				File page = new File(scene.getParentFile(), m.group(1));
				mPageUrl = Uri.fromFile(page).toString();
				mPage = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
			}
		}
		catch (IOException e)
		{
			Log.e("ARELActivity", "scene not readable: " + scenePath, e);
		}
	}

	protected void loadARELScene()
	{
		if (mPage != null)
		{
			mWebView.loadDataWithBaseURL(mPageUrl, mPage, "text/html", "utf-8", null);
		}
		report(true);
	}

	/** Tells the interpreter's callback, after this step of the engine, that the SDK or the scene is ready. */
	private void report(final boolean sceneReady)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				IARELInterpreterCallback callback = getARELInterpreterCallback();
				if (callback != null && sceneReady)
				{
					callback.onSceneReady();
				}
				else if (callback != null)
				{
					callback.onSDKReady();
				}
			}
		});
	}
}
