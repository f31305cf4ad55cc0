/* Stand-in for the Metaio AR SDK: anchor flags of a geometry. */
package com.metaio.sdk.jni;

public class IGeometry
{
	public static final int ANCHOR_TOP = 1 << 1;
	public static final int ANCHOR_RIGHT = 1 << 4;
}
