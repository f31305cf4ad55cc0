/* Stand-in for the Metaio AR SDK: facts about the device. */
package com.metaio.sdk.jni;

public class SystemInfo
{
	public static int getAvailableCPUCores()
	{
		return Runtime.getRuntime().availableProcessors();
	}
}
