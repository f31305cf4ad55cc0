/* Stand-in for the Metaio AR SDK tools (not served): copies the app's assets into its files folder. */
package com.metaio.tools.io;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsManager
{
	public static void extractAllAssets(Context context, boolean overwrite) throws IOException
	{
		extract(context.getAssets(), "", context.getFilesDir(), overwrite);
	}

	private static void extract(AssetManager assets, String path, File target, boolean overwrite)
			throws IOException
	{
		String[] names = assets.list(path);
		if (names == null || names.length == 0)
		{
			if (path.isEmpty() || (target.exists() && !overwrite))
			{
				return;
			}
			target.getParentFile().mkdirs();
			try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target))
			{
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
				}
			}
			return;
		}
		for (String name : names)
		{
			extract(assets, path.isEmpty() ? name : path + "/" + name, new File(target, name), overwrite);
		}
	}
}
