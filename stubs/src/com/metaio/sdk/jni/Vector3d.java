/* Stand-in for the Metaio AR SDK: a 3D vector. */
package com.metaio.sdk.jni;

public class Vector3d
{
	public final float x, y, z;

	public Vector3d(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
