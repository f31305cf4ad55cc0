package com.jalvaria.tianyan.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.metaio.sdk.ARELActivity;
import com.jalvaria.tianyan.R;
import com.jalvaria.tianyan.util.NetworkRequest;

import java.io.File;
import java.util.HashMap;

/**
 * Loading screen of a channel without the "ty" mark: downloads its scene and page into
 * /sdcard/tianyan/<id>/, then shows them in ARELViewActivity.
 */
public class NewChannelActivity extends Activity
{
	private static final String SCENE_URL = "https://www.app-service.example/tyjk/get/scene";
	private static final String PAGE_URL = "https://www.app-service.example/tyjk/get/page";

	private String mChannel;
	private String mScenePath;
	private HashMap<String, Object> mParams = new HashMap<String, Object>();
	private ProgressBar mProgressBar;
	private TextView mText;

	/**
	 * Opens a channel the way the main list does: "ty" followed by digits in NewChannelActivity2
	 * without the "ty", any other id here.
	 */
	public static void open(Context context, String channel, String title, String message, String url)
	{
		// "ty12" goes to NewChannelActivity2 as "12"; "ty" alone or "tyx" stays on this screen.
		boolean ty = isZipChannel(channel);
		Intent intent = new Intent(context, ty ? NewChannelActivity2.class : NewChannelActivity.class);
		intent.putExtra(".CHANNELID", ty ? channel.substring(2) : channel);
		intent.putExtra(".TITLE", title);
		intent.putExtra(".MESSAGE", message);
		intent.putExtra(".URL", url);
		context.startActivity(intent);
	}

	/** "ty" followed by digits marks a channel that NewChannelActivity2 loads as a zip. */
	private static boolean isZipChannel(String channel)
	{
		// substring(2) of "ty" is empty and isNumeric rejects empty, so "ty" alone is not a zip
		// channel.
		return channel.startsWith("ty") && Utils.isNumeric(channel.substring(2));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A String id from the lists, an int id from a channel page (ARELViewActivity.sendChannel).
		mChannel = String.valueOf(getIntent().getExtras().get(".CHANNELID"));
		// A "ty" channel refreshed or sent by a page is loaded by NewChannelActivity2.
		if (isZipChannel(mChannel))
		{
			// Passes every other extra on unchanged and replaces only the id, without its "ty".
			startActivity(new Intent(this, NewChannelActivity2.class).putExtras(getIntent())
					.putExtra(".CHANNELID", mChannel.substring(2)));
			// Returning before setContentView means this screen never shows.
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_channel);
		((TextView) findViewById(R.id.newload_title_title)).setText(getIntent().getStringExtra(".TITLE"));
		findViewById(R.id.newload_fanhui).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		mProgressBar = (ProgressBar) findViewById(R.id.newload_progressBar);
		mText = (TextView) findViewById(R.id.newload_text);

		// Each channel gets its own folder; mkdirs does nothing when it already exists.
		File dir = new File("/sdcard/tianyan/" + mChannel);
		dir.mkdirs();
		mScenePath = new File(dir, mChannel + ".xml").getPath();
		mParams.put("channel", mChannel);
		// Only the scene request starts here; Download starts the page request once the scene is
		// in.
		new NetworkRequest(this, SCENE_URL, mScenePath, mParams, new Download(true)).execute();
	}

	/** The scene's download goes on to the page's, and the page's opens the channel. */
	private class Download implements NetworkRequest.RequestCallback
	{
		private final boolean mScene;

		Download(boolean scene)
		{
			mScene = scene;
		}

		@Override
		public boolean succeed(String result)
		{
			// Each of the two files counts for half: 50% after the scene, 100% after the page.
			mProgressBar.setProgress(mScene ? 50 : 100);
			mText.setText("频道资源下载..." + mProgressBar.getProgress() + "%");
			if (mScene)
			{
				// home.html goes into the same channel folder as the scene and uses the same
				// channel parameter.
				new NetworkRequest(NewChannelActivity.this, PAGE_URL, new File(new File(mScenePath).getParent(),
						"home.html").getPath(), mParams, new Download(false)).execute();
				return false;
			}
			Intent intent = new Intent(NewChannelActivity.this, ARELViewActivity.class);
			intent.putExtras(getIntent());
			// Sets the id again as a String, replacing an int id copied over from a page's intent.
			intent.putExtra(".CHANNELID", mChannel);
			intent.putExtra(getPackageName() + ARELActivity.INTENT_EXTRA_AREL_SCENE, mScenePath);
			startActivity(intent);
			finish();
			return false;
		}

		@Override
		public boolean failed()
		{
			return false;
		}

		@Override
		public boolean timeout()
		{
			return false;
		}

		@Override
		public boolean networkNotAvaliable()
		{
			return false;
		}

		@Override
		public boolean canceled()
		{
			return false;
		}
	}
}
