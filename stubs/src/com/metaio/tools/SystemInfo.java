/* Stand-in for the Metaio AR SDK tools: facts about the device. */
package com.metaio.tools;

import android.os.Build;

public class SystemInfo
{
	public static String getDeviceABI()
	{
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : System.getProperty("os.arch");
	}
}
