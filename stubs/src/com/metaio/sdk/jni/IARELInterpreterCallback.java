/* Stand-in for the Metaio AR SDK: the AREL interpreter's callback. */
package com.metaio.sdk.jni;

public class IARELInterpreterCallback
{
	public void onSDKReady()
	{
	}

	public void onSceneReady()
	{
	}
}
