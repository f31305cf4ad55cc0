/* Stand-in for the Metaio AR SDK: the view that shows the camera image (empty without a renderer). */
package com.metaio.sdk;

import android.content.Context;
import android.view.SurfaceView;

public class CameraView extends SurfaceView
{
	public CameraView(Context context)
	{
		super(context);
	}
}
