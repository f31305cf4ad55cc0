/*
 * Drives the scan flow under Robolectric: clicking the main screen's code title must start
 * CaptureActivity, whose camera preview callback is then fed a blank frame and a frame carrying a
 * QR code drawn with ZXing. A decoded "ty" code must open NewChannelActivity2 with the digits
 * after "ty" as the channel id and finish the capture screen. Last, the "code_top" flag must be
 * true after the scan and false once the main screen pauses and resumes.
 */
package com.jalvaria.tianyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvaria.tianyan.main.MainActivity;
import com.jalvaria.tianyan.main.NewChannelActivity2;
import com.zbar.lib.CaptureActivity;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest
{
	@BeforeClass
	public static void server() throws Exception
	{
		Server.start();
	}

	@Test
	public void aScannedCodeOpensItsChannelAndRefreshesTheMainScreen() throws Exception
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.getWindow().findViewById(R.id.title_code).performClick();
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A YUV 4:2:0 preview frame holds width*height luminance bytes followed by half as many
		// chroma bytes, e.g. 640x480 gives 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// An all-white frame holds no code, so the next assertion checks that nothing was started.
		Arrays.fill(frame, (byte) 255);
		shadowOf(camera).invokePreviewCallback(frame);
		assertNull(shadowOf(capture).peekNextStartedActivity());

		// Leaves a 10-pixel margin on each side of the shorter dimension, e.g. a 480-pixel height
		// gives a 460x460 code placed at offset 10,10.
		int side = Math.min(size.width, size.height) - 20;
		BitMatrix code = new QRCodeWriter().encode("ty1003", BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < side; y++)
		{
			for (int x = 0; x < side; x++)
			{
				// Writes only the luminance plane, row-major with stride width: dark modules
				// become 0 (black), light ones 255, and the chroma bytes stay 255 from the fill.
				frame[(y + 10) * size.width + x + 10] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		Intent channel = shadowOf(capture).getNextStartedActivity();
		assertEquals(NewChannelActivity2.class.getName(), channel.getComponent().getClassName());
		// The encoded text "ty1003" arrives with its "ty" prefix dropped.
		assertEquals("1003", channel.getStringExtra(".CHANNELID"));
		assertTrue(capture.isFinishing());

		// Each read uses a default opposite to what it asserts, so a missing key fails both
		// checks.
		assertTrue(main.getSharedPreferences("code_top", Context.MODE_PRIVATE).getBoolean("code_top", false));
		controller.pause().resume();
		assertFalse(main.getSharedPreferences("code_top", Context.MODE_PRIVATE).getBoolean("code_top", true));
	}
}
