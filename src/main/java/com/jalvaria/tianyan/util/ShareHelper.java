/*
 * Sends an ACTION_SEND intent through a chooser titled with the title. It carries the title as
 * subject, the text and link joined by a space, and the image as a file Uri.
 */
package com.jalvaria.tianyan.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.media.UMImage;

/**
 * Shares a text, a link and an image through Android's share sheet.
 */
public class ShareHelper
{
	private final Activity mActivity;

	public ShareHelper(Activity activity)
	{
		mActivity = activity;
	}

	public void sharePhoto(String title, String text, String url, UMImage image)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image.asFileImage().getAbsoluteFile()));
		mActivity.startActivity(Intent.createChooser(intent, title));
	}
}
