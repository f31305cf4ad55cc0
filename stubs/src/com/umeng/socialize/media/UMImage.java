/* Stand-in for Umeng share (a service): an image to share, kept as its file. */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage
{
	private final File mFile;

	public UMImage(Context context, String path)
	{
		mFile = new File(path);
	}

	public File asFileImage()
	{
		return mFile;
	}
}
