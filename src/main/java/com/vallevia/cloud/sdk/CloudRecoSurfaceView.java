/*
 * Shows the camera preview on a SurfaceView and, while matching is switched on, turns preview
 * frames into a feature string with a native routine and posts it to a cloud recognition service.
 * The surface callbacks own the camera: surfaceCreated opens it and binds the preview,
 * surfaceChanged sizes callback buffers and starts the preview, and surfaceDestroyed stops and
 * releases it. onPreviewFrame and the worker thread share SendToServerFlag, which lets only one
 * request run at a time. The worker reports the outcome to the hosting Context when it implements
 * IMatchCallback.
 */
package com.vallevia.cloud.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudRecoSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback,
  Camera.AutoFocusCallback {

  private static final String TAG = "CloudRecoSurfaceView";
  private Camera camera;
  /**
   * Preview size read in surfaceChanged; it sizes the frame buffers and tells the native routine
   * how to read each frame.
   */
  private int capWidth, capHeight;
  private String payload;
  private Context context = null;
  /**
   * Guards writes to SendToServerFlag; the flag is also volatile so the camera thread sees the
   * worker's reset.
   */
  private final Object mutex = new Object();
  private volatile boolean SendToServerFlag = true;
  public String channel;
  /**
   * Set and cleared by RealmaxCloudSDK; frames are sent only while it is true, and the worker
   * reads channel when it builds each request.
   */
  public boolean MatchingStateFlag = false;

  static {
    // Loads the native library when the class loads, so FindMatchFeatures can be resolved before
    // any frame arrives.
    System.loadLibrary("rximage");
  }

  public native String FindMatchFeatures(byte[] data, int wid, int hig);

  @SuppressWarnings("deprecation")
  public CloudRecoSurfaceView(Context context) {
    super(context);
    this.context = context;

    // Install a SurfaceHolder.Callback so we get notified when the
    // underlying surface is created and destroyed.
    SurfaceHolder holder = getHolder();
    holder.addCallback(this);

    // Push buffers are needed for camera preview before Android 3.0; later versions ignore this
    // setting.
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  @SuppressLint("NewApi")
  public void surfaceCreated(SurfaceHolder holder) {
    Log.i(TAG, "Opening camera.");
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        // The camera index comes from the pref_cameraIndex preference, default 0; a non-numeric
        // value throws NumberFormatException, a RuntimeException, so it lands in the catch below
        // and no camera is opened.
        int cameraIndex = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString( "pref_cameraIndex", "0"));
        camera = Camera.open(cameraIndex);
      }
      else
        camera = Camera.open();
    }
    catch (RuntimeException e) {
      Log.e(TAG, "Cannot open camera. It may be in use by another process.");
    }

    // Supply the camera with the SurfaceHolder for preview display.
    if (camera != null) {
      try {
        camera.setPreviewDisplay(holder);
        // With-buffer callbacks deliver frames only into buffers queued by addCallbackBuffer,
        // which surfaceChanged supplies.
        camera.setPreviewCallbackWithBuffer(this);
      }
      catch (IOException e) {
        Log.e(TAG, "Cannot set camera preview display.");
        // Released on failure so the device camera is not held while the view has no usable
        // preview.
        camera.release();
        camera = null;
      }
    }
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
    // Drop the camera reference and close the camera.
    if (camera != null) {

      Log.i(TAG, "Closing camera.");
      camera.stopPreview();
      // Clearing the callback before release stops further onPreviewFrame calls for this camera.
      camera.setPreviewCallback(null);
      camera.release();
      camera = null;
    }
  }

  @SuppressLint("NewApi")
  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    // Update the camera settings, now that we might know the display dimensions.
    if (camera != null) {
      // Set the frame rate.
      camera.getParameters().setPreviewFrameRate(30);
      Camera.Parameters parameters = camera.getParameters();

      // Read the capture size.
      capWidth = parameters.getPreviewSize().width;
      capHeight = parameters.getPreviewSize().height;

      // Set autofocus mode.
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
      camera.setParameters(parameters);

      // Configure the camera buffers to be the correct size and format.
      int pixelformat = parameters.getPreviewFormat();
      PixelFormat pixelinfo = new PixelFormat();
      PixelFormat.getPixelFormatInfo(pixelformat, pixelinfo);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        // Test if front facing camera selected.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString( "pref_cameraIndex", "0")), cameraInfo);
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        }
      }

      // One frame's bytes: a 640x480 NV21 preview at 12 bits per pixel gives 640*480*12/8 =
      // 460800. Five buffers let the camera fill new frames while earlier ones are still being
      // handled.
      int preBufSize = capWidth * capHeight * pixelinfo.bitsPerPixel / 8;
      for (int i = 0; i < 5; i++) {
        camera.addCallbackBuffer(new byte[preBufSize]);
      }

      Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      // ROTATION_0 turns the displayed preview 90 degrees and ROTATION_270 turns it 180; the other
      // two rotations leave display orientation as it is.
      if (display.getRotation() == Surface.ROTATION_0) {
        parameters.setPreviewSize(h, w);
        camera.setDisplayOrientation(90);
      }
      if (display.getRotation() == Surface.ROTATION_90) {
        parameters.setPreviewSize(w, h);
      }
      if (display.getRotation() == Surface.ROTATION_180) {
        parameters.setPreviewSize(h, w);
      }
      if (display.getRotation() == Surface.ROTATION_270) {
        parameters.setPreviewSize(w, h);
        camera.setDisplayOrientation(180);
      }

      camera.startPreview();
    }
  }

  @SuppressLint("NewApi")
  public void onPreviewFrame(byte[] data, Camera cam) {
    // A new upload starts only while matching is on and no earlier request is still running; the
    // flag is cleared before the worker thread starts, and the worker sets it back to true when it
    // finishes.
    if (MatchingStateFlag && SendToServerFlag) {
      // Feature extraction runs synchronously on the thread delivering preview frames, so a slow
      // native call holds this buffer until it returns.
      payload = FindMatchFeatures(data, capWidth, capHeight);
      synchronized(mutex) {
        SendToServerFlag = false;
      }
      // The payload reaches the worker through its constructor, so later frames writing the
      // payload field do not change what this request sends.
      new Thread(new SendToServerThread(payload)).start();
    }

    // Re-enqueue this buffer.
    cam.addCallbackBuffer(data);
  }

  @Override
  public void onAutoFocus(boolean success, Camera cam) {
    Log.i(TAG, "onAutoFocus: " + success);
  }

  private class SendToServerThread implements Runnable {
    private String payload;

    public SendToServerThread(String p){
      super();
      payload = p;
    }

    public void run() {
      int status = -1;  // -1: not post
      int returncode = -1;  // -1: not receive
      String findURL = "https://cloud-reco.example:8443/CloudRecognition/findImage";
      HttpClient client = new HttpClient();
      PostMethod post = new PostMethod(findURL);
      String rm = null;
      String identifier = null;
      String metadata = null;
      boolean HTTPExceptionFlag = false;

			/* setup post parameters */
      post.setParameter("channel", channel);
      post.setParameter("app", context.getApplicationContext().getPackageName());
      post.setParameter("itemfeature", payload);
			/* set charset */
      client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "utf-8");

      try {
        // executeMethod returns the HTTP status, and the body is read as a string before the
        // connection is released below.
        status = client.executeMethod(post);
        rm = post.getResponseBodyAsString();
      }
      catch (HttpException e) {
        Log.w(TAG, "Network Error!!!");
        HTTPExceptionFlag = true;
      }
      catch (IOException e2) {
        Log.w(TAG, "Network IO Error!!!");
        HTTPExceptionFlag = true;
      }
      post.releaseConnection();

      if (HTTPExceptionFlag == false) {
        try {
          JSONObject rm_json = new JSONObject(rm);
          returncode = Integer.parseInt(rm_json.getString("returncode"));

          // identifier and metadata are read only on returncode 0; otherwise they reach the
          // callback as null.
          if (returncode == 0) {

            identifier = rm_json.getString("identifier");
            metadata = rm_json.getString("metadata");
          }
        }
        catch (JSONException | RuntimeException e) {  // also an empty body or a return code that is no number
          Log.w(TAG, "Resp parsing error!!!");
          HTTPExceptionFlag = true;
        }
      }

      // When the view is built by RealmaxCloudSDK, context is its Activity, so results arrive only
      // if that Activity implements IMatchCallback; the call runs on this worker thread, not the
      // UI thread.
      if (context instanceof IMatchCallback) {
        int rc = -1;
        if (status == 200 && HTTPExceptionFlag == false) {

        }
        else {
          rc = 1; // network error
        }
        // The return code is checked after the network test and overrides it: status 200 with
        // returncode 90003 gives rc 2, an exception leaves returncode -1 and rc 1, and status 200
        // with any other code leaves rc -1, so no callback is made.
        if (returncode == 0) {
          rc = 0; // match successful
        }
        else if (returncode == 90003) {
          rc = 2; // not matched
        }
        else if (returncode == 90011) {
          rc = 3; // channel error
        }

        if (rc == 0 || rc == 1 ||
          rc == 2 || rc == 3) {
          ((IMatchCallback) context).matchCallback(rc, identifier, metadata);  
        }
      }

      // Reset last, after the callback, so the next frame can start a new request only once this
      // one has been fully handled.
      synchronized(mutex) {
        SendToServerFlag = true;
      }
    }
  }
}
