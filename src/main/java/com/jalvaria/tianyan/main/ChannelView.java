/*
 * Runs an augmented-reality channel screen built on the Metaio SDK. onCreate loads the native
 * libraries and sets up the plugin's web view, and onStart moves the camera view, render surface
 * and web view into this activity's own layout. A page in that web view calls back into the
 * activity through the EDITOR JavaScript bridge to switch channels or open routes, videos and
 * sites. A six-item popup menu drives refresh, collect, torch, photo, camera switching and
 * home-channel actions. Collected and pinned channels are kept in parallel ten-slot string arrays:
 * onStart loads them from SharedPreferences as JSON, and Top() and the collect action write them
 * back after each change.
 */
package com.jalvaria.tianyan.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.metaio.cloud.plugin.MetaioCloudPlugin;
import com.metaio.cloud.plugin.util.MetaioCloudUtils;
import com.metaio.cloud.plugin.view.ARMetaioCloudPluginManager;
import com.metaio.cloud.plugin.view.WebViewActivity;
import com.metaio.sdk.CameraView;
import com.metaio.sdk.MetaioDebug;
import com.metaio.sdk.MetaioWorldPOIManagerCallback;
import com.metaio.sdk.jni.DataSourceEvent;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.sdk.jni.TrackingValuesVector;
import com.metaio.sdk.jni.Vector3d;
import com.metaio.tools.SystemInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;
import com.jalvaria.tianyan.R;
import com.jalvaria.tianyan.adapter.PopAdapter;
import com.jalvaria.tianyan.model.PopData;
import com.jalvaria.tianyan.util.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class ChannelView extends MetaioCloudPluginBaseActivity implements OnDismissListener{
	/**
	 * Holds this activity, so anonymous listeners and inner classes can pass it where a Context is
	 * needed.
	 */
	private ChannelView mChannelView;
	/**
	 * Root of the inflated channel_view layout. It stays null when the native libraries fail to
	 * load in onCreate, and onStart checks for that.
	 */
	private RelativeLayout mGUIView;
	/**
	 * Id of the channel now loaded. It comes from the .CHANNELID extra and changes when
	 * sendChannel receives a numeric id from the page.
	 */
	private int channelID;
	private String mGetTitle;
	private String mGetMsg;
	private String mUrl;
	private ShareHelper mShareHelper;

	/**
	 * The menu popup. A new one is built on each menu tap, and ListListener dismisses it when an
	 * item is picked.
	 */
	private PopupWindow PopWin;
	private CameraView camera;
	private ViewGroup parent;
	private ViewGroup container;
	private WebView mWebView;
	private ArrayList<PopData> listData = new ArrayList<PopData>();
	private PopAdapter mPopAdapter;
	
	private Camera mCamera;
	private ListView listView;
	private ImageView mMenu,mfanhui, mShare, mTop;
	private TextView mTitle,mText;
	private ProgressBar progressView,progressView2;
	private FrameLayout mFrameLayout;
	private String SwitchTitle;
	private String appVersion;
	/**
	 * Stitle, Smsg, Surl and Schannel are the collected channels, and slot i of each array
	 * describes the same channel. An empty string or null in Schannel marks a free slot. onStart
	 * replaces these arrays with ones read from the collect_* preference files.
	 */
	private String[] Stitle=new String[10];
	private String[] Surl=new String[10];
	private String[] Smsg=new String[10];
	/**
	 * Ttitle, Turl, Tmsg and Tchannel hold pinned channels in the same slot layout and are read
	 * from the Top_* preference files. Top() writes a pinned entry at the same index the channel
	 * has, or will get, in the collected arrays.
	 */
	private String[] Ttitle=new String[10];
	private String[] Turl=new String[10];
	private String[] Tmsg=new String[10];
	private String[] Schannel=new String[10];
	private String[] Tchannel=new String[10];
	/**
	 * Next collected-slot index to write. Set to i + 1 after slot i is filled, then stored under
	 * "collectCode".
	 */
	private int collectCode;
	/**
	 * Count of pinned channels, read from and written to the "TopCode" preference. Top() refuses
	 * to pin once it reaches 3.
	 */
	private int topCode;
	private RelativeLayout fl_title;
	private ImageView mClick_hide,mClick_show,mHide_iv;
	/**
	 * Both are read from the "actionbar" preferences with a default of true. isshow decides
	 * whether the hint icons are shown, and istitle decides whether onSceneReady shows the title
	 * bar or starts the timer that hides it.
	 */
	private boolean isshow,istitle;
	/**
	 * Name of the next screenshot file. Each caller sets it right before takeScreenshot, because
	 * onScreenshot reads this field to name the JPEG it writes.
	 */
	private String filename;
	/**
	 * Torch state toggled by menu item 2: true after FLASH_MODE_TORCH has been applied, false
	 * after FLASH_MODE_OFF.
	 */
	private boolean isopent = false;
	private boolean MenuClick = false; //menu按钮是否可以点击
	private boolean changeClick = false;//摄像头切换按钮是否可以点击
	
	/**
	 * Bound to the thread that creates the activity. titleThread posts mRunnableTitle through it,
	 * so the view changes run on the UI thread and not on the sleeping thread.
	 */
	private Handler mHandlerTitle = new Handler();
	/**
	 * Hides the title bar with the out_title animation and shows mHide_iv, which brings the bar
	 * back when tapped.
	 */
	private Runnable mRunnableTitle = new Runnable() {
		public void run() {
			Animation outTitle = AnimationUtils.loadAnimation(mChannelView, R.anim.out_title);
			fl_title.startAnimation(outTitle);
			fl_title.setVisibility(View.GONE);
			mHide_iv.setVisibility(View.VISIBLE);
		}
	};
	
	
	/**
	 * Loads the SDK's native libraries and logs the device ABI and CPU core count. Failure is
	 * thrown to onCreate, which reports it as error 104 and stops.
	 */
	protected void loadNativeLibs() throws UnsatisfiedLinkError, RuntimeException {
		IMetaioSDKAndroid.loadNativeLibs();

		MetaioDebug.log(Log.INFO, "MetaioSDK libs loaded for " + SystemInfo.getDeviceABI() + " using " + com.metaio.sdk.jni.SystemInfo.getAvailableCPUCores() + " CPU cores");
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requesting FEATURE_NO_TITLE before setContentView is required by the platform;
		// requesting it after content is set throws.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.channel_view);
		MetaioCloudPlugin.isDebuggable = false;
		
		mChannelView = this;
		mShareHelper = new ShareHelper(mChannelView);
		// 加载metaio sdk.so
		try {
			// If this throws, onCreate returns before mGUIView is assigned, and onStart then skips
			// all of its setup.
			loadNativeLibs();
		} catch (Exception | UnsatisfiedLinkError e) {
			Utils.showErrorForCloudPluginResult(104, this);
			return;
		}

		// The result code is checked only at the end of onCreate, so the UI is still built when
		// plugin initialization reports an error.
		int result = MetaioCloudPlugin.initialize(null, getApplicationContext());
		
		//让屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(mGUIView==null)
		{
			// A second copy of channel_view is inflated here. All later findViewById calls use
			// this copy, and onStart attaches it on top of the content view.
			mGUIView = (RelativeLayout)getLayoutInflater().inflate(R.layout.channel_view, null);
		}
	
		//获取GUI控件
		mFrameLayout = (FrameLayout) mGUIView.findViewById(R.id.channel_frame);
		mText = (TextView) mGUIView.findViewById(R.id.channel_text);
		progressView = (ProgressBar) mGUIView.findViewById(R.id.channel_progressBar);
		progressView2 = (ProgressBar) mGUIView.findViewById(R.id.channel_progressBar2);
		initActionBar(); //初始化actionbar
		init();         //给按钮添加监听
		
		
		// initARELWebView must run before mWebview is read on the next lines, because the settings
		// below are applied to that web view.
		mMetaioCloudPluginManager.initARELWebView(mGUIView);
		mMetaioCloudPluginManager.mIsInLiveMode=true; 						   //设置live模式
		mWebView=mMetaioCloudPluginManager.mWebview;
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);         //获取资源并缓存
		mWebView.getSettings().setDomStorageEnabled(true);                     //设置 DOM 存储 API 的开关
		mWebView.getSettings().setDatabaseEnabled(true);                       //设置是否开启数据库适配器
		// Database and app cache share one folder, webcache, under the app's private files
		// directory.
		String appCachePath = getFilesDir().getAbsolutePath() + "/webcache";   //创建缓存文件地址
		mWebView.getSettings().setDatabasePath(appCachePath);                  //设置数据库路径   
		mWebView.getSettings().setAppCachePath(appCachePath);                  //设置Application 的缓存目录
		mWebView.getSettings().setAppCacheEnabled(true);                       //设置Application caches  的开关
		mWebView.getSettings().setJavaScriptEnabled(true);                     //设置WebView是否使用 JavaScript 脚本    
        // Makes the public methods of tianyan that carry @JavascriptInterface callable from page
        // script as EDITOR.methodName(...).
        mWebView.addJavascriptInterface(new tianyan(), "EDITOR");              //供js调用的接口
		
        mWebView.setWebChromeClient(new WebChromeClient(){      
		    @Override   
		    public void onReceivedTitle(WebView view, String title) 
		    {   
				 super.onReceivedTitle(view, title);
				 // Only titles containing the marker "channelName" change the bar. Every
				 // occurrence of the marker is removed, so a page title "channelNameMuseum" sets
				 // both mGetTitle and the title bar to "Museum".
				 if(!title.isEmpty()){
					 if(title.contains("channelName"))
					 {
					     Pattern p = Pattern.compile ("channelName");
					     String tittle2 = p.matcher(title).replaceAll("");
						 mGetTitle = tittle2;
						 mTitle.setText(tittle2);
					 }
				 }
		    }   
            
		    @Override
		    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		        String message = consoleMessage.message();
		        String errorStr = "Uncaught ReferenceError";
		        if(message.contains(errorStr)){
		        }
		        return super.onConsoleMessage(consoleMessage);
		    }
		        
		});  
        
		if (result != 0)
		{
			Utils.showErrorForCloudPluginResult(result, this);
		}
	}
	
	@SuppressLint({ "NewApi", "InflateParams" })
	private void initActionBar() {
		fl_title = (RelativeLayout) mGUIView.findViewById(R.id.channel_title);
		mTitle = (TextView) mGUIView.findViewById(R.id.channel_title_title);
		mTitle.setText(this.getIntent().getStringExtra(".TITLE"));
		mMenu = (ImageView) mGUIView.findViewById(R.id.channel_menu);
		mTop = (ImageView) mGUIView.findViewById(R.id.channel_top);
		mfanhui = (ImageView) mGUIView.findViewById(R.id.channel_fanhui);
		mShare = (ImageView) mGUIView.findViewById(R.id.channel_share);
		mMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The popup content is rebuilt on each tap, but it shares mPopAdapter, so item
				// state carries over. The popup is shown only after onSceneReady has set
				// MenuClick.
				View view = LayoutInflater.from(ChannelView.this).inflate(R.layout.pop_listview, null);
				view.setAlpha(255.f);
				listView = (ListView) view.findViewById(R.id.poplistView);
				listView.setSelector(R.color.menu_pressed);
				listView.setAdapter(mPopAdapter);
				listView.setOnItemClickListener(new ListListener());
				PopWin = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
				PopWin.setBackgroundDrawable(new BitmapDrawable());
				PopWin.setOutsideTouchable(true);
				PopWin.setAnimationStyle(R.style.AnimationFade);
				PopWin.setFocusable(true);
				if(MenuClick){
					PopWin.showAsDropDown(v);
				}
			}
		});
		mfanhui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no home channel is stored, or HomeChannel is false, the activity just
				// finishes. Otherwise the flag is cleared first, so the next exit does not reopen
				// MainActivity, and then MainActivity is started.
				SharedPreferences mySharedPreferences = getSharedPreferences("SwitchCode", Activity.MODE_PRIVATE);
				mSwitchChannel=mySharedPreferences.getString("mChannel", "");
				boolean mHomeChannel=mySharedPreferences.getBoolean("HomeChannel", false);
				if("".equals(mSwitchChannel)||!mHomeChannel)
				{
					  ChannelView.this.finish();
				}
				else
				{
					SharedPreferences.Editor editor = mySharedPreferences.edit();   
					editor.putBoolean("HomeChannel", false);
				    editor.commit();
					Intent intent = new Intent(ChannelView.this, MainActivity.class);
					startActivity(intent);
					ChannelView.this.finish();
				}
			}
		});
		mTop.setOnClickListener(new OnClickListener() {			//置顶
			@Override
			public void onClick(View v) {
				// Pinning is ignored until the scene has loaded, so Top() never runs before
				// channelID and the intent data are in place.
				if(MenuClick){
					MobclickAgent.onEvent(mChannelView, "top");
					Top();
				}
			}
		});
		mShare.setOnClickListener(new OnClickListener() {		//分享
			@Override
			public void onClick(View v) {
				mCamera = IMetaioSDKAndroid.getCamera(ChannelView.this);
				// The screenshot waits for the autofocus callback. The callback runs whether or
				// not focus succeeded, so a share happens even on a failed focus.
				mCamera.autoFocus(new AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) 
					{       
				    	// filename must be set before takeScreenshot, because onScreenshot builds
				    	// the file from it. The share path uses the same sdcard/DCIM/TianYan
				    	// folder that onScreenshot writes to.
				    	filename = "tianyan-" + DateFormat.format("yyyyMMdd-HHmmss", new Date()) + ".jpg";
						mMetaioCloudPluginManager.takeScreenshot();
				    	showShare("sdcard/DCIM/TianYan/"+filename);
					}
				});     					
				MobclickAgent.onEvent(mChannelView, "share");
			}
		});
	}
	
	/**
	 * Shares the image at path, with a fixed title, text and link, through ShareHelper.
	 */
	public void showShare(String path) {   			
	    String text = "天眼-用心看世界，虚拟可视，未来可触。";
	    mShareHelper.sharePhoto("天眼", text, "http://www.arviewer.example",new UMImage(mChannelView, path));
	}


	@Override
	protected void onStart() 																	{
		super.onStart();
		// Null only when onCreate returned early after a native-library failure. None of the views
		// below exist in that case.
		if (mGUIView == null) {// onCreate stopped at the AR libraries
			return;
		}
		
		// Reloads all eight slot arrays from preferences on every start. Changes made to the files
		// by other screens while this one was stopped are picked up here, and any unsaved edits to
		// the arrays are replaced.
		Stitle = getTitleArray(getApplication(), 10);
		Smsg = getMsgArray(getApplication(), 10);
		Surl = getUrlArray(getApplication(), 10);
		Schannel = getChannelArray(getApplication(), 10);
		Ttitle = getTitleTop(getApplication(), 10);
		Tmsg = getMsgTop(getApplication(), 10);
		Turl = getUrlTop(getApplication(), 10);
		Tchannel = getChannelTop(getApplication(), 10);
		// Attached only once. A later onStart finds it still parented and does not add it again.
		if (mGUIView != null && mGUIView.getParent() == null) 
		{
			addContentView(mGUIView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)); // add the GUI view
		}
		container = (ViewGroup) mGUIView.findViewById(R.id.channel_rl_container);
		// 去除camera的parent view并添到container中
		camera = (CameraView) IMetaioSDKAndroid.getCameraView(this);
		if (camera.getParent() != null) 
		{
			parent = (ViewGroup) camera.getParent();
			parent.removeView(camera);
			container.addView(camera);
		}
		// 去除metaiosurfaceview的parent view并添到container中
		ViewGroup parent = (ViewGroup) mMetaioCloudPluginManager.mMetaioSurfaceView.getParent();
		if (parent != null) 
		{
			parent.removeView(mMetaioCloudPluginManager.mMetaioSurfaceView);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The render surface is detached from any parent and then added to fill the container, so
		// it is always reattached on each onStart.
		container.addView(mMetaioCloudPluginManager.mMetaioSurfaceView, params);
		// 去除webview的parent view并添到container中
		parent = (ViewGroup) mMetaioCloudPluginManager.mWebview.getParent();
		parent.removeView(mMetaioCloudPluginManager.mWebview);
		container.addView(mMetaioCloudPluginManager.mWebview);
		// If the intent has no .CHANNELID, the current channelID is passed as the default and
		// stays unchanged.
		channelID = this.getIntent().getIntExtra(".CHANNELID", channelID);
		mGetTitle = this.getIntent().getStringExtra(".TITLE");
		mGetMsg = this.getIntent().getStringExtra(".MESSAGE");
		mUrl = this.getIntent().getStringExtra(".URL");
		appVersion = this.getIntent().getStringExtra(".VERSION");
		// The extra is removed once the channel is set, so a later onStart after onStop does not
		// reload the channel.
		if (channelID > 0 && this.getIntent().hasExtra(".CHANNELID"))
		{
			this.getIntent().removeExtra(".CHANNELID");
			mMetaioCloudPluginManager.setChannel(channelID);
		}
	}
	
	
	
	/**
	 * Sets up the hint icons and title-bar toggling from the "actionbar" preferences, then builds
	 * the six-item menu adapter. It must run after initActionBar, because it uses mTitle and
	 * fl_title.
	 */
	private void init(){
		mClick_hide = (ImageView) mGUIView.findViewById(R.id.click_hide);
		mClick_show = (ImageView) mGUIView.findViewById(R.id.click_show);
		mHide_iv = (ImageView) mGUIView.findViewById(R.id.hide_iv);
		final Animation shake = AnimationUtils.loadAnimation(mChannelView, R.anim.button_shake);
		shake.reset();
		// setFillAfter keeps the shake animation's end state after it finishes instead of snapping
		// back.
		shake.setFillAfter(true); 
		//标题的出现与消失动画
		final Animation inTitle = AnimationUtils.loadAnimation(mChannelView, R.anim.in_title);
        final Animation outTitle = AnimationUtils.loadAnimation(mChannelView, R.anim.out_title);			
		final SharedPreferences preferences = getSharedPreferences("actionbar", Activity.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit(); 
		isshow = preferences.getBoolean("isShow", true);
		istitle = preferences.getBoolean("istitle", true);
		if(isshow){
			mClick_hide.startAnimation(shake);
			mClick_hide.setVisibility(View.VISIBLE);
		}else{
			mClick_hide.clearAnimation();
			mClick_hide.setVisibility(View.GONE);
			mClick_show.clearAnimation();
			mClick_show.setVisibility(View.GONE);
		}		
		// Tapping the title hides the bar and stores istitle = false, so later scenes start the
		// auto-hide timer. The first tap while isShow is true also shows the mClick_show hint once
		// and stores isShow = false, so the hint is not shown again.
		mTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fl_title.startAnimation(outTitle);
				fl_title.setVisibility(View.GONE);
				mClick_hide.clearAnimation();
				isshow = preferences.getBoolean("isShow", true);
				if(isshow){
					mClick_show.setVisibility(View.VISIBLE);
					mClick_show.startAnimation(shake);
					mHide_iv.setVisibility(View.VISIBLE);
					mClick_hide.setVisibility(View.GONE);
					editor.putBoolean("isShow",false);
					editor.commit();
				}else{
					mHide_iv.setVisibility(View.VISIBLE);
				}
				editor.putBoolean("istitle",false);
				editor.commit(); 
			}
		});
		// Brings the title bar back and hides both the hint and the restore icon. Preferences are
		// not changed here.
		mHide_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fl_title.setVisibility(View.VISIBLE);
				fl_title.startAnimation(inTitle);
				mClick_show.clearAnimation();
				mClick_show.setVisibility(View.GONE);
				mHide_iv.setVisibility(View.GONE);
			}
		});
		listView = new ListView(this); 
		// getAdapterData appends to listData, so it must run only once per activity, or the menu
		// would list the items twice.
		getAdapterData();
		mPopAdapter = new PopAdapter(listData, this);	
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Receives POI-manager events from the plugin. Its only job here is to forward screenshots to
	 * onScreenshot. Radar picks go to the base class, and tracking events are logged after the
	 * base class handles them.
	 */
	class MetaioPOIManager extends MetaioWorldPOIManagerCallback 
	{
		public MetaioPOIManager(Activity activity) 
		{
			super(activity);
		}
		@Override
		public void onRadarPicked() 
		{
			super.onRadarPicked();
		}
		@Override
		public void onTrackingEvent(TrackingValuesVector trackingValues)
		{
			super.onTrackingEvent(trackingValues);
			Log.i("TRACKING", trackingValues.toString());
		}
		@Override
        protected void onSaveScreenshot(Bitmap screenshot, boolean saveToGalleryWithoutDialog)
        {
			ChannelView.this.onScreenshot(screenshot, saveToGalleryWithoutDialog);
		}
	}
	/**
	 * Created lazily and then reused. MyCloudPlugin returns this same object, so the activity and
	 * the plugin manager share one callback.
	 */
	@Override
	public MetaioWorldPOIManagerCallback getMetaioWorldPOIManagerCallback() 
	{
		if (mMetaioWorldPOIManagerCallback == null) 
		{
			mMetaioWorldPOIManagerCallback = new MetaioPOIManager(this);
		}
		return mMetaioWorldPOIManagerCallback;
	}
	/**
	 * Plugin manager that routes progress, scene, surface and server events into this activity's
	 * views.
	 */
	class MyCloudPlugin extends ARMetaioCloudPluginManager 
	{
		public MyCloudPlugin(Activity context)
		{
			super(context);
		}
		@Override
		public MetaioWorldPOIManagerCallback getMetaioWorldPOIManagerCallback() 
		{
			return ChannelView.this.getMetaioWorldPOIManagerCallback();
		}
		@Override
		public void showProgress(final boolean show) 
		{

			// Posting to progressView runs the update on the UI thread, whichever thread the
			// plugin calls from.
			progressView.post(new Runnable()
			{
				@Override
				public void run()
				{
					progressView.setIndeterminate(true);
					progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
				}
			});
		}
		@Override
		public void showProgressBar(final float progress, final boolean show) 
		{
			progressView.post(new Runnable() 
			{
				@Override
				public void run()
				{
					// The text stage is picked from the truncated value. 3.7 becomes 3 and shows
					// the info stage, 42 shows the download stage, and 99.5 becomes 99 and shows
					// the load stage. At exactly 100 the loading overlay is hidden; values above
					// 100 keep the last text.
					int mProgress = (int)progress;
					progressView.setIndeterminate(false);
					progressView.setProgress((int)progress);
					progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
					progressView2.setProgress((int)progress);
					progressView2.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
					mText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

					if(mProgress<5){
						mText.setText("频道信息获取..."+(int)progress+"%");
					}
					else if (mProgress>=5&&mProgress<80) {
						mText.setText("频道资源下载..."+(int)progress+"%");
					}
					else if (mProgress>=80&&mProgress<100) {
						mText.setText("频道资源加载..."+(int)progress+"%");
					}
					else if (mProgress == 100) {
						mFrameLayout.setVisibility(View.GONE);
					}


				}
			});
		}
		/**
		 * Hides the loading overlay, enables the menu and pin buttons, and applies the title-bar
		 * preference. It then passes the app version to the page's giveCurrentVersion function.
		 */
		@Override
		public void onSceneReady() 
		{
			super.onSceneReady();
			mFrameLayout.setVisibility(View.GONE);
			MenuClick = true;
			if(istitle){
				fl_title.setVisibility(View.VISIBLE);
			}else{
				new titleThread().start();
			}
			// The version is escaped before it is placed inside the single-quoted JS literal. A
			// missing .VERSION extra becomes the text "null" through String.valueOf.
			mWebView.loadUrl("javascript:giveCurrentVersion('"+escapeJsString(String.valueOf(appVersion))+"')");
		}
		@Override
		public void onSurfaceChanged(int width, int height)
		{
			Utils.log(getClass().getSimpleName() + ".onSurfaceChanged");
			super.onSurfaceChanged(width, height);
			
			// The radar is anchored at the top-right corner. The negative x and y offsets move it
			// inward by the radarRight and radarTop dimensions, and it is scaled evenly in x and y
			// by radarScale.
			float marginTop = ChannelView.this.getResources().getDimension(R.dimen.radarTop);
			float marginRight = ChannelView.this.getResources().getDimension(R.dimen.radarRight);
			float radarScale = ChannelView.this.getResources().getDimension(R.dimen.radarScale);
			
			mMetaioCloudPluginManager.setRadarProperties(IGeometry.ANCHOR_TOP | IGeometry.ANCHOR_RIGHT, new Vector3d(-marginRight, -marginTop, 0), new Vector3d(radarScale,radarScale,1));
		}
		@SuppressWarnings("deprecation")
		@Override
		public void onSurfaceCreated()
		{
			super.onSurfaceCreated();
			mCamera = IMetaioSDKAndroid.getCamera(ChannelView.this);
			Camera.Parameters params = mCamera.getParameters(); 
			// Continuous-picture focus is set only if the camera lists it. Otherwise the camera
			// keeps its current focus mode.
			if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(params);  
			}
		}
		
		@Override
		public void onSurfaceDestroyed()
		{
			super.onSurfaceDestroyed();
		}
		@Override
		public void onServerEvent(DataSourceEvent event)
		{
			// Only these four server events show a toast. Any other DataSourceEvent is ignored.
			switch (event) {
				case DataSourceEventServerError:
					MetaioCloudUtils.showToast(ChannelView.this, getString(R.string.MSGE_TRY_AGAIN));
					break;
				case DataSourceEventNoPoisReturned:
					MetaioCloudUtils.showToast(ChannelView.this, getString(R.string.MSGI_POIS_NOT_FOUND));
					break;
				case DataSourceEventServerNotReachable:
				case DataSourceEventCouldNotResolveServer:
					MetaioCloudUtils.showToast(ChannelView.this, getString(R.string.MSGW_SERVER_UNREACHABLE));
					break;
			}
		}
	}
	/**
	 * Created lazily, so the base class gets a MyCloudPlugin and its overridden callbacks instead
	 * of the stock manager.
	 */
	@Override
	public ARMetaioCloudPluginManager getARMetaioCloudPluginManagerInstance()
	{
		if (mMetaioCloudPluginManager == null) 
		{
			mMetaioCloudPluginManager = new MyCloudPlugin(this);
		}		
		return mMetaioCloudPluginManager;
	}
	
	/**
	 * Saves the bitmap as a quality-100 JPEG named by the filename field. mkdir creates only the
	 * last folder, so sdcard/DCIM must already exist.
	 */
	public void onScreenshot(Bitmap bitmap, boolean saveToGalleryWithoutDialog) 								{
		File dir = new File("sdcard/DCIM","TianYan");
		if (!dir.exists()) {
			dir.mkdir();
		}
		try {
			boolean result = MetaioCloudUtils.writeToFile(bitmap, CompressFormat.JPEG, 100, dir.getAbsolutePath(), filename, false);
			if (result) {
				// Scanning the new file makes it visible to gallery apps. The completion listener
				// does nothing.
				MediaScannerConnection.scanFile(
						this, 
						new String[] { new File(dir.getAbsolutePath(), filename).getAbsolutePath() }, 
						null,
						new OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {}
				});
			}
		} catch (Exception e) {
			// Any exception from writing or scanning is logged along with its stack trace, and no
			// user message is shown.
			MetaioDebug.log(Log.ERROR, "onScreenshot: Error formatting date");
			MetaioDebug.printStackTrace(Log.ERROR, e);
		}
	}
	/**
	 * Treats any dismissed dialog as a successful result for request code 1002 and passes it to
	 * onActivityResult.
	 */
	public void onDismiss(DialogInterface dialog)
	{
		onActivityResult(1002, Activity.RESULT_OK, null);
	}
	
	/**
	 * Pins the current channel and also collects it. Pinning is refused once TopCode reaches 3 or
	 * if the channel is already in Tchannel. The pinned entry is written at the index the channel
	 * has in Schannel. If it is not collected yet, the first free Schannel slot is used. For
	 * example, with Schannel ["7","42","",...] and channel 42, slot 1 is used; with channel 9,
	 * slot 2 is used.
	 */
	private void Top(){
		SharedPreferences TopNum = getSharedPreferences("TopCode", Activity.MODE_PRIVATE);   
		topCode = TopNum.getInt("TopCode", 0); 
	
		if(topCode < 3){
			for(int i=0;i<Ttitle.length;i++){
				if((String.valueOf(channelID).equals(Tchannel[i]))){
					Toast.makeText(mChannelView, "该频道已被置顶", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		      boolean k;
		      boolean repeat =false;
		      // The first matching slot starts the search. repeat stops later slots from being
		      // matched after the inner loop has placed the entry, and setting i to the length
		      // ends the outer loop after a free-slot write.
		      for(int i=0;i<Ttitle.length;i++){
		         k=true;
		         if((Schannel[i]==null||"".equals(Schannel[i])||Schannel[i].isEmpty()||String.valueOf(channelID).equals(Schannel[i]))&&!repeat){
		            for(int j=0;j<Ttitle.length;j++){
		               if((String.valueOf(channelID).equals(Schannel[j]))){
		                  Ttitle[j] = mGetTitle;
		                  Tmsg[j] = mGetMsg;
		                  Turl[j] = mUrl;
		                  Tchannel[j] = String.valueOf(channelID);
		                  k = false;
		                  repeat = true;
		                  topCode++;
		                  j = Stitle.length;
		               }
		            }
		            if(k){
		            Ttitle[i] = mGetTitle;
		            Tmsg[i] = mGetMsg;
		            Turl[i] = mUrl;
		            Tchannel[i] = String.valueOf(channelID);
		            topCode++;
		            i = Stitle.length;
		            }
		         }
		      }
		      // topCode still equal to the stored count means no slot matched, because every
		      // Schannel slot is full and holds other channels.
		      if(topCode == TopNum.getInt("TopCode", 0)){//收藏已满，没有可置顶的位置
		    	  Toast.makeText(mChannelView, "超出收藏上限！", Toast.LENGTH_SHORT).show();
		    	  return;
		      }
		      SharedPreferences collectionCode = getSharedPreferences("TopCode", Activity.MODE_PRIVATE); 
	          Editor editorCode = collectionCode.edit();
	          editorCode.putInt("TopCode", topCode);
	          editorCode.commit();
	          
			SharedPreferences ptitle = getSharedPreferences( "Top_title", Context.MODE_PRIVATE);    
			SharedPreferences purl = getSharedPreferences( "Top_url", Context.MODE_PRIVATE); 
			SharedPreferences pchannel = getSharedPreferences( "Top_channel", Context.MODE_PRIVATE); 
			SharedPreferences pmsg = getSharedPreferences( "Top_msg", Context.MODE_PRIVATE); 
			
	        // Each Top_* file is cleared before it is rewritten, so it holds only the single key
	        // written by the save methods.
	        ptitle.edit().clear().commit();
	        purl.edit().clear().commit();
	        pchannel.edit().clear().commit();
	        pmsg.edit().clear().commit();
	        
			saveTitleTop(getApplication(), Ttitle);
			saveMsgTop(getApplication(), Tmsg);
			saveUrlTop(getApplication(), Turl);
			saveChannelTop(getApplication(), Tchannel);
	          
		      Toast.makeText(mChannelView, "置顶成功", Toast.LENGTH_SHORT).show();
		      //收藏此频道
		SharedPreferences Code = getSharedPreferences("collectCode", Activity.MODE_PRIVATE);   
		int code = Code.getInt("collectCode", 0); 
		collectCode = code;
		int j;
		boolean repeat2=false;
		// If the channel is already collected, the method stops here. The pin has already been
		// saved and its toast shown.
		for(j=0;j<Stitle.length;j++){
			if(String.valueOf(channelID).equals(Schannel[j])){
					return;
			    }
			}
		// The search starts at the stored collectCode, not at 0. With collectCode 3 and slots 3
		// and 4 empty, slot 3 is filled and collectCode becomes 4.
		for (int i = code;i<Stitle.length;i++){
			      if(("".equals(Schannel[i])||Schannel[i]==null||Schannel[i].isEmpty())&&!repeat2){
			    	  Stitle[i] = mGetTitle;
			    	  Smsg[i] = mGetMsg;
			    	  Surl[i] = mUrl;
			    	  Schannel[i] = String.valueOf(channelID);
			    	  collectCode = i + 1;
			    	  i = Stitle.length;
			     }
			}
		SharedPreferences collectionCode2 = getSharedPreferences("collectCode", Activity.MODE_PRIVATE); 
		Editor editorCode2 =collectionCode2.edit();
		editorCode2.putInt("collectCode", collectCode);
		editorCode2.commit();

		SharedPreferences ptitle2 = getSharedPreferences( "collect_title", Context.MODE_PRIVATE);    
		SharedPreferences purl2 = getSharedPreferences( "collect_url", Context.MODE_PRIVATE); 
		SharedPreferences pchannel2 = getSharedPreferences( "collect_channel", Context.MODE_PRIVATE); 
		SharedPreferences pmsg2 = getSharedPreferences( "collect_msg", Context.MODE_PRIVATE); 
		    
		ptitle2.edit().clear().commit();
		purl2.edit().clear().commit();
		pchannel2.edit().clear().commit();
		pmsg2.edit().clear().commit();

		saveTitleArray(getApplication(), Stitle);
		saveMsgArray(getApplication(), Smsg);
		saveUrlArray(getApplication(), Surl);
		saveChannelArray(getApplication(), Schannel);
		}
		else
		Toast.makeText(mChannelView, "超出置顶上限", Toast.LENGTH_SHORT).show();
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mChannelView);
		
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume( mChannelView);
	}
	
	/**
	 * Waits five seconds off the UI thread, then posts mRunnableTitle to hide the title bar. It is
	 * started by onSceneReady when istitle is false.
	 */
	private class titleThread extends Thread{
		@Override
		public void run() {
			try {
				sleep(5000);
				mHandlerTitle.post(mRunnableTitle);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the six menu entries. Their order must match the switch cases 0 to 5 in ListListener:
	 * refresh, collect, torch, photo, camera switch, home channel.
	 */
	private void getAdapterData() {
		String[] text = { "刷新", "收藏", "手电筒","拍照 到本地","切换摄像头", "设为主页频道" };	
		int[] image = {R.drawable.refresh, R.drawable.collect,R.drawable.flashlight, R.drawable.to_local, R.drawable.change_camera, R.drawable.home_channel};	
		PopData itemData;
		for (int i = 0; i < 6; i++) {
			itemData = new PopData(text[i], "0", BitmapFactory.decodeResource(getResources(), image[i]));
			listData.add(itemData);
		}
	}
	
	private class ListListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
		{									
			// Every item's check flag is reset to "0", including the picked one, so no item stays
			// marked after a pick.
			mPopAdapter.getData().get(position).check = "0";
			for (int i = 0; i < mPopAdapter.getData().size(); i++) {
				if (i != position) {
					mPopAdapter.getData().get(i).check = "0";
				}
			}
			mPopAdapter.notifyDataSetChanged();									// 改变数据状态	
			// Only dismiss is guarded by the null check. The switch below runs either way.
			if (PopWin != null)
				PopWin.dismiss();												// 关闭
				switch (position) {
				case 0:
					MobclickAgent.onEvent(mChannelView, "refresh");
					// Shows the loading overlay again and reloads the same channel.
					// showProgressBar hides the overlay once progress reaches 100.
					mFrameLayout.setVisibility(View.VISIBLE);
					mMetaioCloudPluginManager.setChannel(channelID);			
					break;
				case 1:                                       // 收藏
					MobclickAgent.onEvent(mChannelView, "collect");
					SharedPreferences Code = getSharedPreferences("collectCode", Activity.MODE_PRIVATE);   
					int code = Code.getInt("collectCode", 0);
					boolean repeat=false;
					// collectCode 10 means the next write would go past the last slot, so
					// collecting is refused before the duplicate check.
					if(code == 10){
						Toast.makeText(mChannelView, "超出收藏上限！", Toast.LENGTH_SHORT).show();
						return;
					}else{
					for(int j=0;j<Stitle.length;j++){
						if(String.valueOf(channelID).equals(Schannel[j])){
							Toast.makeText(mChannelView, "该频道已被收藏", Toast.LENGTH_SHORT).show();
							return;
					    }
				}
				// Fills the first free slot at or after the stored index and stores i + 1 as the
				// new collectCode. The four collect_* files are then cleared and rewritten from
				// the arrays.
				for (int i = code;i<Stitle.length;i++){
					if(("".equals(Schannel[i])||Schannel[i]==null||Schannel[i].isEmpty())&&!repeat){
						Stitle[i] = mGetTitle;
						Smsg[i] = mGetMsg;
						Surl[i] = mUrl;
						Schannel[i] = String.valueOf(channelID);
						collectCode = i + 1;
						i = Stitle.length;
					}
				}
					
				SharedPreferences collectionCode = getSharedPreferences("collectCode", Activity.MODE_PRIVATE); 
				Editor editorCode = collectionCode.edit();
				editorCode.putInt("collectCode", collectCode);
				editorCode.commit();

				SharedPreferences ptitle = getSharedPreferences( "collect_title", Context.MODE_PRIVATE);    
				SharedPreferences purl = getSharedPreferences( "collect_url", Context.MODE_PRIVATE); 
				SharedPreferences pchannel = getSharedPreferences( "collect_channel", Context.MODE_PRIVATE); 
				SharedPreferences pmsg = getSharedPreferences( "collect_msg", Context.MODE_PRIVATE); 
				    
				ptitle.edit().clear().commit();
				purl.edit().clear().commit();
				pchannel.edit().clear().commit();
				pmsg.edit().clear().commit();
	
				saveTitleArray(getApplication(), Stitle);
				saveMsgArray(getApplication(), Smsg);
				saveUrlArray(getApplication(), Surl);
				saveChannelArray(getApplication(), Schannel);
				Toast.makeText(mChannelView, "收藏成功！", Toast.LENGTH_SHORT).show();}
				
					break;
				case 2:                                      // 开启手电筒
					MobclickAgent.onEvent(mChannelView, "light");
					// The torch is toggled on the SDK's camera object. startPreview follows each
					// setParameters call, and isopent records the new state.
					mCamera = IMetaioSDKAndroid.getCamera(ChannelView.this); 
					if(!isopent){
						Parameters params = mCamera.getParameters();
						params.setFlashMode(Parameters.FLASH_MODE_TORCH); 
						mCamera.setParameters(params);
						
						mCamera.startPreview();
						isopent = true;
					}else{
						Parameters params = mCamera.getParameters();
						params.setFlashMode(Parameters.FLASH_MODE_OFF); 
						mCamera.setParameters(params);
						mCamera.startPreview();
						isopent = false;
					}
					break;
					
				case 3:
					MobclickAgent.onEvent(mChannelView, "takephoto");
					mCamera = IMetaioSDKAndroid.getCamera(ChannelView.this); 
					mCamera.autoFocus(new AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera mCamera) {
							// The screenshot is taken once focus finishes. The toast is shown
							// right after takeScreenshot returns, before onScreenshot has reported
							// whether the write worked.
							filename = "tianyan-" + DateFormat.format("yyyyMMdd-HHmmss", new Date()) + ".jpg";
							mMetaioCloudPluginManager.takeScreenshot();
							Toast.makeText(mChannelView, "保存成功！", Toast.LENGTH_SHORT).show();
						}
					});	
					break;
				case 4:
					MobclickAgent.onEvent(mChannelView, "changecamer");
					// changeClick alternates between the page's front-camera and back-camera
					// calls. It starts false, so the first tap selects the front camera.
					if(!changeClick){
					mWebView.loadUrl("javascript:arel.Scene.startCamera(arel.Camera.FACE_FRONT)");		//接口
					changeClick = true;
					}else if(changeClick){
						mWebView.loadUrl("javascript:arel.Scene.startCamera(arel.Camera.FACE_BACK)");   //接口
						changeClick = false;
					}
					break;
		
				case 5:                                     // 设为首页频道
					MobclickAgent.onEvent(mChannelView, "homechannel");
					// SwitchCode defaults to 1 when it has never been stored. A new channel stores
					// SwitchCode 0 together with its title, message and URL, and clears
					// HomeChannel. For the same channel, 0 only shows a toast and 1 is changed to
					// 0. Any other stored value does nothing.
					SharedPreferences mySharedPreferences = getSharedPreferences("SwitchCode", Activity.MODE_PRIVATE);
					mSwitchChannel=mySharedPreferences.getString("mChannel", "");
					mSwitchCode=mySharedPreferences.getInt("SwitchCode", 1);
					if(!String.valueOf(channelID).equals(mSwitchChannel)){
						SharedPreferences.Editor editor = mySharedPreferences.edit();   
						editor.putInt("SwitchCode", 0);
						editor.putBoolean("HomeChannel", false);
						editor.putString("mChannel", String.valueOf(channelID));
						// The title saved for the home channel is the .TITLE extra, not mGetTitle,
						// so a title set by onReceivedTitle is not stored.
						SwitchTitle = ChannelView.this.getIntent().getStringExtra(".TITLE");
						editor.putString("SwitchTitle", SwitchTitle);
						editor.putString("SwitchMsg", mGetMsg);
						editor.putString("SwitchUrl", mUrl);
						editor.commit(); 
		                Toast.makeText(mChannelView, "设置为主页频道", Toast.LENGTH_LONG).show();
					}
					else{
						if(String.valueOf(channelID).equals(mSwitchChannel)&&mSwitchCode == 0){
							Toast.makeText(mChannelView, "当前频道已是主页频道", Toast.LENGTH_LONG).show();
						}
						else if(String.valueOf(channelID).equals(mSwitchChannel)&&mSwitchCode == 1){
							SharedPreferences.Editor editor2 = mySharedPreferences.edit();  
							editor2.putInt("SwitchCode", 0);
						    editor2.commit();
							Toast.makeText(mChannelView, "设置为主页频道", Toast.LENGTH_LONG).show();
						}
					}
		            
				    break;
			}
		}	
	}
	
	// 接口
	public class tianyan {
	     @JavascriptInterface
		public void sendChannel(String channelid) {		  		
		     Log.d("abc", channelid+"");
		     // A numeric id reloads the channel in place and updates channelID. Any other value
		     // opens NewChannelActivity with the value as .CHANNELID and fixed title, message and
		     // icon extras.
		     if(Utils.isNumeric(channelid)){	    //判断是否是数字
		    	 channelID = Integer.parseInt(channelid);
		    	 mMetaioCloudPluginManager.setChannel(channelID);
		     }else{
		    	 Intent intent = new Intent(mChannelView, NewChannelActivity.class);
		    	 intent.putExtra(".CHANNELID", channelid);
		    	 intent.putExtra(".TITLE", "天眼");
		    	 intent.putExtra(".MESSAGE", "天眼-用心看世界");
		    	 intent.putExtra(".URL", "default_icon");
		    	 startActivity(intent);
		     }
		}

	     @JavascriptInterface
	     public void sendRoute(String location) {
			Log.d("abc", "location:" + location);
			double longtitude = 0;
			double latitude = 0;
			
			try {
				JSONObject jsonObject = new JSONObject(location);
				
				if(jsonObject.getString("longtitude")!=null){	    
					longtitude = Double.parseDouble(jsonObject.getString("longtitude"));
					latitude = Double.parseDouble(jsonObject.getString("latitude"));
				}
				Intent intent=new Intent(mChannelView,LocationDemo.class);
				intent.putExtra("longtitude", longtitude);
				intent.putExtra("latitude", latitude);
				startActivity(intent);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	     
	     @JavascriptInterface
		public void playOnlineVideo(String url) {
			     Log.d("abc", url);
			     // Files whose name Utils.getFileUrlName reports as 3g2, avi or mp4 go to an
			     // external player with type video/mp4. Anything else opens in WebViewActivity
			     // under the package-prefixed .URL extra.
			     String name = Utils.getFileUrlName(url);
			     if(name.equals("3g2") || name.equals("avi") || name.equals("mp4")) {
			        Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "video/mp4");
					startActivity(intent);
			     } else {
			    	Intent intent2 = new Intent();
					intent2.setClass(mChannelView, WebViewActivity.class);
					intent2.putExtra(getPackageName() + ".URL", url);
					startActivity(intent2);
			     }
				}
	     @JavascriptInterface
	     public void openWebsite(String url) {
		     Log.d("abc", url);
		     // A null URL from script is ignored, and no activity starts.
		     if(url != null){
		    	Intent intent3 = new Intent();
	            intent3.setClass(mChannelView, WebViewActivity.class);
	            intent3.putExtra(getPackageName() + ".URL", url);
	            startActivity(intent3);
		     }
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag;
		// Handles only the first back-key event and ignores auto-repeats. Unlike the mfanhui
		// handler, only HomeChannel decides whether MainActivity is started before finishing.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
            SharedPreferences mySharedPreferences = getSharedPreferences("SwitchCode", Activity.MODE_PRIVATE);
            mSwitchChannel=mySharedPreferences.getString("mChannel", "");
            boolean mHomeChannel=mySharedPreferences.getBoolean("HomeChannel", false);
            if(!mHomeChannel)
            {
    		  ChannelView.this.finish();
            }
            else
            {
            	SharedPreferences.Editor editor = mySharedPreferences.edit();   
            	editor.putBoolean("HomeChannel", false);
		        editor.commit();
		        Intent intent2 = new Intent(this, MainActivity.class);
		        startActivity(intent2);
		        ChannelView.this.finish();
            }
			flag = true;
		} else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	//保存换成String数组
	private void saveTitleArray(Context context, String[] StringArray){
	    // Each save method writes its whole array as one JSON string under a key that matches its
	    // file name. The get methods read these strings back.
	    SharedPreferences prefs = context.getSharedPreferences("collect_title", Context.MODE_PRIVATE);
	    JSONArray jsonArray = new JSONArray();
	    for(String b: StringArray)
	        jsonArray.put(b);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("collect_title", jsonArray.toString());
	    editor.commit();
	}
	private void saveMsgArray(Context context, String[] StringArray){
	    SharedPreferences prefs = context.getSharedPreferences("collect_msg", Context.MODE_PRIVATE);
	    JSONArray jsonArray = new JSONArray();
	    for(String b: StringArray)
	        jsonArray.put(b);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("collect_msg", jsonArray.toString());
	    editor.commit();
	}
	private void saveUrlArray(Context context, String[] StringArray){
	    SharedPreferences prefs = context.getSharedPreferences("collect_url", Context.MODE_PRIVATE);
	    JSONArray jsonArray = new JSONArray();
	    for(String b: StringArray)
	        jsonArray.put(b);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("collect_url", jsonArray.toString());
	    editor.commit();
	}
	private void saveChannelArray(Context context, String[] StringArray){
	    SharedPreferences prefs = context.getSharedPreferences("collect_channel", Context.MODE_PRIVATE);
	    JSONArray jsonArray = new JSONArray();
	    for(String b: StringArray)
	        jsonArray.put(b);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("collect_channel", jsonArray.toString());
	    editor.commit();
	}
	/**
	 * Returns an array of arrayLength entries, all "" until filled from the stored JSON. If the
	 * JSON is malformed, all entries stay "". If more values are stored than arrayLength, the
	 * first arrayLength are kept before the exception is caught.
	 */
	private String[] getTitleArray(Context context, int arrayLength){
	    SharedPreferences prefs = context.getSharedPreferences("collect_title", Context.MODE_PRIVATE);
	    String[] resArray = new String[arrayLength];
	    Arrays.fill(resArray, "");
	    try {
	        JSONArray jsonArray = new JSONArray(prefs.getString("collect_title", "[]"));
	        for(int i=0; i < jsonArray.length(); i++) resArray[i] = jsonArray.getString(i);
	    } catch (Exception e)
	    { e.printStackTrace(); }
	    return resArray;
	}
	private String[] getMsgArray(Context context, int arrayLength){
	    SharedPreferences prefs = context.getSharedPreferences("collect_msg", Context.MODE_PRIVATE);
	    String[] resArray = new String[arrayLength];
	    Arrays.fill(resArray, "");
	    try {
	        JSONArray jsonArray = new JSONArray(prefs.getString("collect_msg", "[]"));
	        for(int i=0; i < jsonArray.length(); i++) resArray[i] = jsonArray.getString(i);
	    } catch (Exception e)
	    { e.printStackTrace(); }
	    return resArray;
	}
	private String[] getUrlArray(Context context, int arrayLength){
	    SharedPreferences prefs = context.getSharedPreferences("collect_url", Context.MODE_PRIVATE);
	    String[] resArray = new String[arrayLength];
	    Arrays.fill(resArray, "");
	    try {
	        JSONArray jsonArray = new JSONArray(prefs.getString("collect_url", "[]"));
	        for(int i=0; i < jsonArray.length(); i++) resArray[i] = jsonArray.getString(i);
	    } catch (Exception e)
	    { e.printStackTrace(); }
	    return resArray;
	}	
	private String[] getChannelArray(Context context, int arrayLength){
	    SharedPreferences prefs = context.getSharedPreferences("collect_channel", Context.MODE_PRIVATE);
	    String[] resArray = new String[arrayLength];
	    Arrays.fill(resArray, "");
	    try {
	        JSONArray jsonArray = new JSONArray(prefs.getString("collect_channel", "[]"));
	        for(int i=0; i < jsonArray.length(); i++) resArray[i] = jsonArray.getString(i);
	    } catch (Exception e)
	    { e.printStackTrace(); }
	    return resArray;
	}
	
	/**
	 * Stores the pinned arrays the same way the collect saves do, but in the Top_* files, which
	 * onStart reads with the get*Top methods.
	 */
	private void saveTitleTop(Context context, String[] StringArray){
	    SharedPreferences prefs = context.getSharedPreferences("Top_title", Context.MODE_PRIVATE);
	    JSONArray jsonArray = new JSONArray();
	    for(String b: StringArray)
	        jsonArray.put(b);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("Top_title", jsonArray.toString());
	    editor.commit();
	}
	private void saveMsgTop(Context context, String[] StringArray){
	    SharedPreferences prefs = context.getSharedPreferences("Top_msg", Context.MODE_PRIVATE);
	    JSONArray jsonArray = new JSONArray();
	    for(String b: StringArray)
	        jsonArray.put(b);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("Top_msg", jsonArray.toString());
	    editor.commit();
	}
	private void saveUrlTop(Context context, String[] StringArray){
	    SharedPreferences prefs = context.getSharedPreferences("Top_url", Context.MODE_PRIVATE);
	    JSONArray jsonArray = new JSONArray();
	    for(String b: StringArray)
	        jsonArray.put(b);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("Top_url", jsonArray.toString());
	    editor.commit();
	}
	private void saveChannelTop(Context context, String[] StringArray){
	    SharedPreferences prefs = context.getSharedPreferences("Top_channel", Context.MODE_PRIVATE);
	    JSONArray jsonArray = new JSONArray();
	    for(String b: StringArray)
	        jsonArray.put(b);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("Top_channel", jsonArray.toString());
	    editor.commit();
	}
	private String[] getTitleTop(Context context, int arrayLength){
	    SharedPreferences prefs = context.getSharedPreferences("Top_title", Context.MODE_PRIVATE);
	    String[] resArray = new String[arrayLength];
	    Arrays.fill(resArray, "");
	    try {
	        JSONArray jsonArray = new JSONArray(prefs.getString("Top_title", "[]"));
	        for(int i=0; i < jsonArray.length(); i++) resArray[i] = jsonArray.getString(i);
	    } catch (Exception e)
	    { e.printStackTrace(); }
	    return resArray;
	}
	private String[] getMsgTop(Context context, int arrayLength){
	    SharedPreferences prefs = context.getSharedPreferences("Top_msg", Context.MODE_PRIVATE);
	    String[] resArray = new String[arrayLength];
	    Arrays.fill(resArray, "");
	    try {
	        JSONArray jsonArray = new JSONArray(prefs.getString("Top_msg", "[]"));
	        for(int i=0; i < jsonArray.length(); i++) resArray[i] = jsonArray.getString(i);
	    } catch (Exception e)
	    { e.printStackTrace(); }
	    return resArray;
	}
	private String[] getUrlTop(Context context, int arrayLength){
	    SharedPreferences prefs = context.getSharedPreferences("Top_url", Context.MODE_PRIVATE);
	    String[] resArray = new String[arrayLength];
	    Arrays.fill(resArray, "");
	    try {
	        JSONArray jsonArray = new JSONArray(prefs.getString("Top_url", "[]"));
	        for(int i=0; i < jsonArray.length(); i++) resArray[i] = jsonArray.getString(i);
	    } catch (Exception e)
	    { e.printStackTrace(); }
	    return resArray;
	}
	private String[] getChannelTop(Context context, int arrayLength){
	    SharedPreferences prefs = context.getSharedPreferences("Top_channel", Context.MODE_PRIVATE);
	    String[] resArray = new String[arrayLength];
	    Arrays.fill(resArray, "");
	    try {
	        JSONArray jsonArray = new JSONArray(prefs.getString("Top_channel", "[]"));
	        for(int i=0; i < jsonArray.length(); i++) resArray[i] = jsonArray.getString(i);
	    } catch (Exception e)
	    { e.printStackTrace(); }
	    return resArray;
	}

	private static String escapeJsString(String value) {
	    StringBuilder sb = new StringBuilder(value.length());
	    for (int i = 0; i < value.length(); i++) {
	        char c = value.charAt(i);
	        if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '.' || c == '-' || c == '_') {
	            sb.append(c);
	        } else {
	            sb.append(String.format(Locale.US, "\\u%04x", (int) c));
	        }
	    }
	    return sb.toString();
	}

	/**
	 * Holds the last home-channel id and SwitchCode read from the "SwitchCode" preferences by the
	 * back handlers and menu item 5. They are refreshed before each use.
	 */
	private String mSwitchChannel;
	private int mSwitchCode; 
}
