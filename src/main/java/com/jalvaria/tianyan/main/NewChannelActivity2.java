/*
 * Hands NetworkRequest2 this activity, the URL, the zip path, the progress bar, the text and the
 * channel id. doZipExtractorWork then replaces /sdcard/tydown/<id>/ with the zip's contents and
 * calls doTask, which posts the start of ARELViewActivity to the main thread. A list id "ty12"
 * arrives as "12", downloads 12.zip, unpacks into /sdcard/tydown/12/ and reopens as "ty12". Every
 * method of the callback returns false and does nothing else.
 */
package com.jalvaria.tianyan.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.metaio.sdk.ARELActivity;
import com.jalvaria.tianyan.R;
import com.jalvaria.tianyan.util.DataCleanManager;
import com.jalvaria.tianyan.util.NetworkRequest2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Loading screen of a "ty" channel (id without "ty"): NetworkRequest2 downloads
 * /sdcard/tydown/<id>.zip unless the server says it has not changed, the zip is extracted into
 * /sdcard/tydown/<id>/, and ARELViewActivity shows its tianyanShow.xml.
 */
public class NewChannelActivity2 extends Activity
{
	private static final String ZIP_URL = "https://www.app-service.example/tyjk/get/zip";
	private static final String DOWN_DIR = "/sdcard/tydown/";

	private String mChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_channel);
		mChannel = getIntent().getStringExtra(".CHANNELID");
		((TextView) findViewById(R.id.newload_title_title)).setText(getIntent().getStringExtra(".TITLE"));
		findViewById(R.id.newload_fanhui).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// Makes /sdcard/tydown/ so the zip can be written there; mkdirs does nothing when the
		// folder already exists.
		new File(DOWN_DIR).mkdirs();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("channel", mChannel);
		new NetworkRequest2(this, ZIP_URL, DOWN_DIR + mChannel + ".zip", params, callback,
				(ProgressBar) findViewById(R.id.newload_progressBar), (TextView) findViewById(R.id.newload_text),
				mChannel).execute();
	}

	/** Runs on the download thread once the whole zip is there: extracts it, then opens the channel. */
	public void doZipExtractorWork() throws IOException
	{
		File dir = new File(DOWN_DIR + mChannel);
		// Clears the previous unpacking first, so files left out of a newer zip do not stay beside
		// the new ones.
		DataCleanManager.deleteFile(dir);
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(DOWN_DIR + mChannel + ".zip")))
		{
			byte[] buffer = new byte[8192];
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
			{
				File file = new File(dir, entry.getName());
				if (entry.isDirectory())
				{
					file.mkdirs();
					continue;
				}
				// A zip may list a file without a separate entry for its folder, so the parent
				// folders are made here.
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file))
				{
					// read returns -1 at the end of the current entry, not of the whole file, so
					// this loop copies one entry; the 8192-byte buffer is reused for all of them.
					for (int len; (len = zip.read(buffer)) != -1;)
					{
						out.write(buffer, 0, len);
					}
				}
			}
		}
		doTask();
	}

	/** Opens the extracted scene in ARELViewActivity, under the list's "ty" id, and closes this screen. */
	public void doTask()
	{
		// The activity start and finish are posted to the main thread, because this method is
		// called from the download thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(NewChannelActivity2.this, ARELViewActivity.class);
				intent.putExtras(getIntent());
				intent.putExtra(".CHANNELID", "ty" + mChannel);
				intent.putExtra(getPackageName() + ARELActivity.INTENT_EXTRA_AREL_SCENE,
						DOWN_DIR + mChannel + "/tianyanShow.xml");
				startActivity(intent);
				finish();
			}
		});
	}

	private NetworkRequest2.RequestCallback2 callback = new NetworkRequest2.RequestCallback2()
	{
		@Override
		public boolean succeed(String result)
		{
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
		public boolean canceled()
		{
			return false;
		}

		@Override
		public boolean networkNotAvaliable()
		{
			return false;
		}
	};
}
