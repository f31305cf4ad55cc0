/*
 * Drives the cloud recognition view through three states held in a StateMachine: STANDBY, PREVIEW
 * and MATCHING. startPreview places a CloudRecoSurfaceView in a FrameLayout of the Activity, and
 * startMatching switches that view to sending frames for a channel. The stop methods step back one
 * state each, with stopPreview first leaving matching if needed. Each call returns SUCCESS (0) or
 * a code naming the state it refused, and the Activity doubles as the view's Context, so it
 * receives results when it implements IMatchCallback.
 */
package com.vallevia.cloud.sdk;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RealmaxCloudSDK {

  private Activity activity;
  private StateMachine SM; 
  private CloudRecoSurfaceView cloudRecoSurfaceView = null;
  private final int SUCCESS = 0;
  private final int OTHERERROR = 9999;
  private int resourceId = -1;


  public RealmaxCloudSDK(Activity activity) {
    this.activity = activity;
    SM = new StateMachine();
  }

  public void addSurfaceView(int ResourceId) {
    // The id must name a FrameLayout: another view type fails the cast, and a missing id adds no
    // view.
    FrameLayout lay =(FrameLayout)activity.findViewById(ResourceId);
    if (lay != null) {
      cloudRecoSurfaceView = new CloudRecoSurfaceView(activity);
      lay.addView(cloudRecoSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
  }

  public void removeSurfaceView(int ResourceId) {
    FrameLayout lay =(FrameLayout)activity.findViewById(ResourceId);
    if (lay != null && cloudRecoSurfaceView != null) {
      lay.removeView(cloudRecoSurfaceView);
      cloudRecoSurfaceView = null;
    }
  }

  public void updateDisplayParameters() {
    Display display = activity.getWindowManager().getDefaultDisplay();

    int screenRotation = display.getRotation();
    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);

    int displayWidth = dm.widthPixels;  // Width of display, in pixels
    int displayHeight = dm.heightPixels;  // Height of display, in pixels
    int displayPpi = dm.densityDpi;  // Pixel density in DPI
  }

  /**
   * The resource id is kept only when the preview starts, so stopPreview removes the view from
   * that container.
   */
  public int startPreview(int ResourceId) {
    // Returns 100 from PREVIEW or MATCHING, so a second start without stopPreview adds no second
    // view.
    if (SM.currentState != StateMachine.eState.STANDBY) {
      return 100;
    }
    resourceId = ResourceId;

    addSurfaceView(ResourceId);
    if (cloudRecoSurfaceView == null) {
      // No FrameLayout with that id: the SDK stays in STANDBY.
      return OTHERERROR;
    }
    SM.currentState = StateMachine.eState.PREVIEW;

    return SUCCESS; 
  }

  public int stopPreview() {
    // From MATCHING this first drops to PREVIEW, so the check below passes and the view is removed
    // in one call; from STANDBY it returns 105.
    if (SM.currentState == StateMachine.eState.MATCHING) {
      stopMatching();
    }

    if (SM.currentState != StateMachine.eState.PREVIEW) {
      return 105;
    }

    removeSurfaceView(resourceId);
    SM.currentState = StateMachine.eState.STANDBY;

    return SUCCESS;
  }

  public int startMatching(String channel) {
    // Already matching gives 2 and leaves the channel unchanged; from STANDBY no view exists yet,
    // hence 110.
    if (SM.currentState == StateMachine.eState.MATCHING) {
      return 2;
    }

    if (SM.currentState != StateMachine.eState.PREVIEW) {
      return 110;
    }

    cloudRecoSurfaceView.channel = channel;
    cloudRecoSurfaceView.MatchingStateFlag = true;
    SM.currentState = StateMachine.eState.MATCHING;
    return SUCCESS;
  }

  public int stopMatching() {
    if (SM.currentState != StateMachine.eState.MATCHING) {
      return 115;
    }
    // Clearing the flag stops new uploads; a request already running still completes and calls
    // back.
    cloudRecoSurfaceView.channel = null;
    cloudRecoSurfaceView.MatchingStateFlag = false;
    SM.currentState = StateMachine.eState.PREVIEW;
    return SUCCESS;
  }

  public int getStatus() {
    // Maps the state to 0, 1 or 2; OTHERERROR is returned only if currentState matches none of
    // them.
    int status = OTHERERROR;
    if (SM.currentState == StateMachine.eState.STANDBY) {
      status = 0;
    }
    else if (SM.currentState == StateMachine.eState.PREVIEW) {
      status = 1;
    }
    else if (SM.currentState == StateMachine.eState.MATCHING) {
      status = 2;
    }

    return status;
  }
}
