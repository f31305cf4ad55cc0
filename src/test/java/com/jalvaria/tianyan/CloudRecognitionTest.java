/*
 * Tests the cloud recognition in CVSsplashActivity through its RealmaxCloudSDK: the preview,
 * matching against a channel, and the status and return code of each SDK call. Server.start runs
 * once for the class. Before each test, a camera is registered, the activity is built, and its
 * private SDK field is read. match() drives the preview surface by hand, feeds one synthetic frame
 * and waits until the answer shows as a toast and the view's send flag is set. The status values
 * seen here are 0 after stopPreview, 1 while previewing and 2 while matching.
 */
package com.jalvaria.tianyan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.widget.FrameLayout;

import com.jalvaria.tianyan.realmax.CVSPhotos;
import com.jalvaria.tianyan.realmax.CVSsplashActivity;
import com.vallevia.cloud.sdk.CloudRecoSurfaceView;
import com.vallevia.cloud.sdk.RealmaxCloudSDK;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CloudRecognitionTest
{
	private ActivityController<CVSsplashActivity> controller;
	private CVSsplashActivity splash;
	private RealmaxCloudSDK sdk;

	@BeforeClass
	public static void server() throws Exception
	{
		Server.start();
	}

	@Before
	public void preview()
	{
		// Registers camera id 0 so the activity finds a camera to open under Robolectric.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		controller = Robolectric.buildActivity(CVSsplashActivity.class).setup();
		splash = controller.get();
		sdk = ReflectionHelpers.getField(splash, "realmaxCloudSDK");
	}

	/** Starts matching on a channel, hands the preview one frame and returns what the app was told. */
	private String match(String channel, boolean topHalfBright) throws Exception
	{
		// The preview view is the first child of the cvs_view frame. With no real surface, its
		// callbacks are called directly with a 640×480 size.
		CloudRecoSurfaceView view = (CloudRecoSurfaceView) ((FrameLayout) splash.findViewById(R.id.cvs_view)).getChildAt(0);
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), 0, 640, 480);
		Camera camera = ReflectionHelpers.getField(view, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A YUV 4:2:0 frame is width×height luma bytes plus half as many chroma bytes. For a
		// 640×480 preview that is 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Bright (200) luma either on the first width×height/2 bytes, the top half of the rows, or
		// on the whole luma plane. Chroma stays 0.
		Arrays.fill(frame, 0, topHalfBright ? size.width * size.height / 2 : size.width * size.height, (byte) 200);
		assertEquals(0, sdk.startMatching(channel));
		// Clears older toasts, so only this frame's answer can end the wait below.
		ShadowToast.reset();
		view.onPreviewFrame(frame, camera);
		// Done only when a toast has appeared and SendToServerFlag is true again.
		Server.await("the recognition answer", () -> ShadowToast.getLatestToast() != null
				&& (boolean) ReflectionHelpers.getField(view, "SendToServerFlag"));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aFrameOfAKnownTargetIsRecognisedAndTheStartButtonGoesOn() throws Exception
	{
		// Previewing after setup; after a match the status is back to 1, and pressing start opens
		// CVSPhotos and drops it to 0.
		assertEquals(1, sdk.getStatus());
		assertEquals("return code: 0identifier: poster", match("demo", true));
		assertEquals(1, sdk.getStatus());

		splash.findViewById(R.id.cvs_start).performClick();
		Server.await("the photos screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(CVSPhotos.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, sdk.getStatus());
	}

	@Test
	public void answersOtherThanAMatch() throws Exception
	{
		// Code 2 for a frame without the bright top half, 3 for an unknown channel, 1 for an empty
		// channel name.
		assertEquals("return code: 2identifier: null", match("demo", false));
		assertEquals("return code: 3identifier: null", match("unknown", true));
		assertEquals("return code: 1identifier: null", match("", true));
	}

	@Test
	public void stateCodes()
	{
		// Each refusal has its own code: 100 for a preview already running, 115 for stopping when
		// not matching, 2 for matching twice, 105 for stopping a stopped preview, and 110 for
		// matching with no preview.
		assertEquals(100, sdk.startPreview(R.id.cvs_view));
		assertEquals(115, sdk.stopMatching());
		assertEquals(0, sdk.startMatching("demo"));
		assertEquals(2, sdk.getStatus());
		assertEquals(2, sdk.startMatching("demo"));
		assertEquals(0, sdk.stopPreview());
		assertEquals(0, sdk.getStatus());
		assertEquals(0, ((FrameLayout) splash.findViewById(R.id.cvs_view)).getChildCount());
		assertEquals(105, sdk.stopPreview());
		// no FrameLayout of that id: refused, and the SDK stays in standby
		assertEquals(9999, sdk.startPreview(R.id.list));
		assertEquals(0, sdk.getStatus());
		assertEquals(110, sdk.startMatching("demo"));
		assertEquals(0, sdk.startPreview(R.id.cvs_view));
		assertEquals(1, sdk.getStatus());
		// Runs the work the restarted preview posted before the lifecycle is driven further.
		shadowOf(Looper.getMainLooper()).idle();

		// leaving the screen frees the camera's preview, coming back starts it again
		controller.pause();
		assertEquals(0, sdk.getStatus());
		assertEquals(0, ((FrameLayout) splash.findViewById(R.id.cvs_view)).getChildCount());
		controller.resume();
		assertEquals(1, sdk.getStatus());
	}
}
