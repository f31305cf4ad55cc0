/*
 * Stand-in for the ZBar QR scanner screen (not served): decodes QR codes from the camera's preview
 * frames with ZXing, then opens the scanned channel the way the main list does and asks the main
 * screen to refresh ("code_top").
 */
package com.zbar.lib;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalvaria.tianyan.main.NewChannelActivity;

import java.io.IOException;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	private Camera mCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mCamera = Camera.open();
		mCamera.setPreviewCallback(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mCamera.setPreviewCallback(null);
		mCamera.release();
		mCamera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		}
		catch (IOException e)
		{
			Log.e("CaptureActivity", "no preview", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try
		{
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			openChannel(text.trim());
		}
		catch (ReaderException e)
		{
			// no QR code in this frame
		}
	}

	private void openChannel(String channel)
	{
		NewChannelActivity.open(this, channel, "天眼", "", "default_icon");
		getSharedPreferences("code_top", MODE_PRIVATE).edit().putBoolean("code_top", true).commit();
		finish();
	}
}
