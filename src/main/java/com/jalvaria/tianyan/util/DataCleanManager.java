package com.jalvaria.tianyan.util;

import android.content.Context;

import java.io.File;

/**
 * Clears what the app keeps: its settings, its caches and folders of its own.
 */
public class DataCleanManager
{
	/** Empties every saved settings file of the app. */
	public static void cleanSharedPreference(Context context)
	{
		File[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			String name = file.getName();
			if (name.endsWith(".xml"))
			{
				// Cleared through SharedPreferences first, so an instance already held in memory
				// is emptied as well as the file.
				context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE).edit()
						.clear().commit();
			}
			deleteFile(file);
		}
	}

	/** Empties the app's internal and external cache folders. */
	public static void cleanApplicationData(Context context)
	{
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	/** Deletes the file, or the folder with everything below it. */
	public static void deleteFile(File file)
	{
		// Contents go first, because File.delete fails on a folder that is not empty.
		deleteContents(file);
		file.delete();
	}

	/** Deletes the file or folder at path. */
	public static void cleanCustomCache(String path)
	{
		deleteFile(new File(path));
	}

	private static void deleteContents(File dir)
	{
		// A null dir, e.g. no external cache, or a plain file lists as null and is skipped.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				deleteFile(file);
			}
		}
	}
}
