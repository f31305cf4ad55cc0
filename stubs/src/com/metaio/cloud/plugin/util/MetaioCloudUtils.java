/* Stand-in for the Metaio cloud plug-in's helpers (not served). */
package com.metaio.cloud.plugin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MetaioCloudUtils
{
	public static void showToast(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** Writes the bitmap into dir/fileName; false when it could not be written. */
	public static boolean writeToFile(Bitmap bitmap, CompressFormat format, int quality, String dir,
			String fileName, boolean recycle) throws IOException
	{
		File file = new File(dir, fileName);
		file.getParentFile().mkdirs();
		boolean written;
		try (FileOutputStream out = new FileOutputStream(file))
		{
			written = bitmap.compress(format, quality, out);
		}
		if (recycle)
		{
			bitmap.recycle();
		}
		return written;
	}
}
