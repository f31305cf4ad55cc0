package com.jalvaria.tianyan.realmax;

import android.app.Activity;
import android.os.Bundle;

import com.jalvaria.tianyan.R;

/**
 * The screen that follows the cloud start screen once its assets are extracted.
 */
public class CVSPhotos extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only lays out the screen; it reads no extras.
		setContentView(R.layout.activity_cvsphotos);
	}
}
