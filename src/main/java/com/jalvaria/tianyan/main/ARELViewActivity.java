/*
 * Runs one augmented-reality channel: a web view showing the channel's scene, with a native
 * overlay for the title bar, a loading screen and a pop-up menu. onCreate loads the native
 * libraries, binds the overlay in init() and starts proThread, which feeds progress messages to
 * the shared handler. The SDK callback then calls loadARELScene, which sets up the web view and
 * exposes newTY to the page as "EDITOR". After that, onSceneReady posts mRunnableReady, which
 * hides the loading screen and turns on the menu. Collected and pinned channels are kept as
 * parallel 10-slot string arrays, saved to SharedPreferences as JSON strings; onStart reloads
 * them, and Top() and the menu write them back.
 */
package com.jalvaria.tianyan.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.metaio.cloud.plugin.view.WebViewActivity;
import com.metaio.sdk.ARELActivity;
import com.metaio.sdk.jni.IARELInterpreterCallback;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;
import com.jalvaria.tianyan.R;
import com.jalvaria.tianyan.adapter.PopAdapter;
import com.jalvaria.tianyan.model.PopData;
import com.jalvaria.tianyan.util.DataCleanManager;
import com.jalvaria.tianyan.util.ScreenObserver;
import com.jalvaria.tianyan.util.ShareHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared by the UI thread, the worker threads and the page's JavaScript
 * calls, and none of them is synchronized.
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled", "InlinedApi" })
public class ARELViewActivity extends ARELActivity
{

	// A new popup is built on every menu tap, so this always holds the one shown most recently;
	// ListListener dismisses it.
	private PopupWindow PopWin; // 菜单弹出框
	// Holds the six menu rows built by getAdapterData. Their order is the position that
	// ListListener switches on.
	private ArrayList<PopData> listData = new ArrayList<PopData>();
	private PopAdapter mPopAdapter;
	private ListView listView;
	private ImageView mTop,mShare;
	private ImageView  fanhui;
	private ImageView menu;// 菜单
	private RelativeLayout fl_title;
	private TextView mTitle,mProtext;// 标题、进度
	private ProgressBar progressView;// 进度条
	private FrameLayout ReadyFrame;// 加载界面
	private ImageView mClick_hide,mClick_show,mHide_iv;// 浮标按钮动画
	private Handler handler;
	private String mChannelName;
	// mNewchannel, mGetTitle, mGetMsg, mUrl and appVersion come from the intent in onStart and are
	// passed on unchanged when the channel is refreshed, collected, pinned or made the home
	// channel.
	private String mSwitchChannel, mNewchannel,SwitchTitle,appVersion,// 获取的id传递给网页
			mGetTitle, mGetMsg, mUrl;// 获取标题，消息、新Url，传递给网页,标题;
	// Mirrors the int "SwitchCode" in the "SwitchCode" preferences: 0 once the stored channel has
	// been confirmed as home, and 1 by default when nothing is stored.
	private int mSwitchCode;

	private Activity mARELView;
	private IARELInterpreterCallback mARELCallback;
	
	// The S arrays are the collected list and the T arrays the pinned list. Index i of title, msg,
	// url and channel describes one entry, and an empty string marks a free slot.
	private String[] Stitle = new String[10];
	private String[] Surl = new String[10];
	private String[] Smsg = new String[10];
	private String[] Ttitle = new String[10];
	private String[] Turl = new String[10];
	private String[] Tmsg = new String[10];
	private String[] Schannel= new String[10];
	private String[] Tchannel = new String[10];
	
	// Starts at 80 because init() already shows 10%. proThread adds 2 nine times, so the bar reads
	// 82, 84 and so on up to 98, and handler case 2 then jumps it to 100.
	private int progress = 80;// 加载进度
	// false means the last camera request was the back camera, so the first tap on the menu row
	// asks the page for the front camera.
	private boolean changeClick = false;// 摄像头切换点击
	// Set only by mRunnableReady, so the menu popup is built but never shown until the scene is
	// ready.
	private boolean MenuClick = false;// 菜单加载后可点击
	// Tracks the torch state that menu row 2 toggles; it starts off.
	private boolean isopent = false;//控制电筒的开关
	// proThread runs its loop only while this is false.
	private boolean pross=false;
	
	// In-memory copies of the counters stored under "collectCode" and "TopCode". collectCode is
	// the index just after the last slot filled; topCode counts the pins made.
	private int collectCode,topCode;
	private Camera mCamera;
	// Both come from the "actionbar" preferences and default to true. isshow turns false after the
	// first title tap. istitle turns false after any title tap, and from then on the title hides
	// itself 5 s after the scene loads.
	private boolean isshow,istitle;
	private ScreenObserver mScreenObserver;
	private ShareHelper mShareHelper;
	


	/*************** life circle ***************/
	@Override
	protected void loadNativeLibs() throws UnsatisfiedLinkError, RuntimeException
	{
		// Delegates to the SDK. onCreate calls this inside a try block so that a load failure can
		// be reported instead of crashing.
		IMetaioSDKAndroid.loadNativeLibs();
	}


	@Override
	protected int getGUILayout()
	{
		// init() looks up its views in this layout through mGUIView.
		return R.layout.template;
	}


	// Public handler taking a View; it only closes the activity.
	public void onButtonClick(View v)
	{
		finish();
	}


	// Sets up the screen and the message handler, then starts the progress thread. The handler
	// must be assigned before proThread starts, because the thread sends to it.
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the display awake for the whole AR session.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// If the native libraries fail to load, error code 104 is shown and the method returns
		// before init(). mTitle therefore stays null, which onStart checks.
		try
		{
			loadNativeLibs();
		}
		catch (Exception | UnsatisfiedLinkError e)
		{
			Utils.showErrorForCloudPluginResult(104, this);
			return;
		}

		// Inner listeners and callbacks use this reference as their Context.
		mARELView = this;
		mShareHelper = new ShareHelper(mARELView);

		// 初始化截屏文件夹

		File file = new File("sdcard/DCIM", "TianYan");
		// mkdir creates only the last directory, TianYan. If it cannot, it returns false without
		// throwing, and screenshots have no folder.
		if (!file.exists()) {
			file.mkdir();
		}
		

		// 初始化控件
		init();
		// Must follow init(), because the observer callback uses mWebView and the overlay is ready
		// by then.
		initScreenObserver();

		mWebView.getSettings().setJavaScriptEnabled(true);

		// 返回和获取title,进度加载界面加载
		handler = new Handler()
		{

			// Runs on the main thread, so the worker threads and the page callbacks send it a
			// "what" code instead of touching views themselves.
			@Override
			public void handleMessage(Message msg)
			{

				// The codes are 1 for a progress step from proThread, 2 for scene ready from
				// mRunnableReady and 3 for a page title from onReceivedTitle.
				switch (msg.what)
				{
					case 1:
						progressView.setProgress(progress);
						mProtext.setText("频道资源加载..." + progress + "%");
						break;

					// Completes the bar, removes the loading screen, then deletes this channel's
					// cached XML and home.html. Each file is deleted only if its real path lies
					// under /sdcard/tianyan.
					case 2:
						progressView.setProgress(100);
						ReadyFrame.setVisibility(View.GONE);

						File mfile = new File("/sdcard/tianyan/"
								+ mNewchannel + "/" + mNewchannel+ ".xml");// 删除该频道基本信息缓存

						File mfile2 = new File("/sdcard/tianyan/"
								+ mNewchannel + "/" + "home.html");// 删除该频道html 缓存
						// With a channel id of "../x", the path "/sdcard/tianyan/../x/x.xml"
						// resolves to "/sdcard/x/x.xml". That is outside the cache root, so
						// nothing is deleted.
						if (isInChannelCache(mfile)) {
							DataCleanManager.deleteFile(mfile);
						}
						if (isInChannelCache(mfile2)) {
							DataCleanManager.deleteFile(mfile2);
						}

						break;

					case 3:
						// Only page titles that contain the marker "channelName" replace the bar
						// text. The marker is stripped wherever it occurs, so "channelNameMuseum"
						// shows as "Museum" and becomes mGetTitle.
						if (!mChannelName.isEmpty() && mChannelName.contains("channelName") ) {
							Pattern p = Pattern.compile("channelName");
							String tittle2 = p.matcher(mChannelName)
									.replaceAll("");
							mGetTitle = tittle2;
							mTitle.setText(tittle2);
						}
						break;

					default:

						break;
				}

			}

		};

		// Progress keeps moving on its own thread while the SDK loads the scene.
		new proThread().start();
	}

	/** 获取标题、页面传来的数据。设置标题 */
	@Override
	protected void onStart()
	{
		// Runs on every start, not only the first, so the lists and the intent extras are always
		// read fresh.
		super.onStart();
		if (mTitle == null) {// onCreate stopped at the AR libraries
			return;
		}

		// Each getter returns a 10-slot array with free slots set to "", which replaces whatever
		// arrays the fields held before.
		Stitle = getTitleArray(getApplication(),10);
		Smsg=getMsgArray(getApplication(), 10);     //收藏
		Surl=getUrlArray(getApplication(), 10);
		Schannel=getChannelArray(getApplication(), 10);
		
		Ttitle = getTitleTop(getApplication(),10);
		Tmsg=getMsgTop(getApplication(), 10);     //置顶
		Turl=getUrlTop(getApplication(), 10);
		Tchannel=getChannelTop(getApplication(), 10);
		
		// The channel id is read as a String extra. It stays null until this runs, and most of the
		// code below compares it or builds paths from it.
		mNewchannel = getIntent().getStringExtra(".CHANNELID");
		mGetTitle = getIntent().getStringExtra(".TITLE");
		mGetMsg = getIntent().getStringExtra(".MESSAGE");
		mUrl = getIntent().getStringExtra(".URL");
		appVersion = getIntent().getStringExtra(".VERSION");//获取apk版本号
		mTitle.setText(mGetTitle);
		// 删除该频道缓存
		String xmlCachePath = "/sdcard/tianyan/" + mNewchannel
				+ "/" + mNewchannel + ".xml";
		String htmlCachePath = "/sdcard/tianyan/" + mNewchannel
				+ "/" + "home.html";
		// The same two cache files are cleared again in handler case 2 once the scene is ready.
		// Both steps go through the same path check.
		if (isInChannelCache(new File(xmlCachePath))) {
			DataCleanManager.cleanCustomCache(xmlCachePath);
		}
		if (isInChannelCache(new File(htmlCachePath))) {
			DataCleanManager.cleanCustomCache(htmlCachePath);
		}

	}

	/** 判断文件是否位于频道缓存目录下 */
	private static boolean isInChannelCache(File file) {
		// getCanonicalPath resolves ".." and symbolic links. The trailing separator keeps a
		// sibling such as "/sdcard/tianyanX/a" from matching the prefix. If resolving fails, the
		// method returns false, so nothing is deleted.
		try {
			String base = new File("/sdcard/tianyan").getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}


	/*** 对应的初始化控件 */
	@SuppressLint("InflateParams")
	private void init()
	{
		// Finds the loading-screen views and starts the bar at 10%, which matches the text set
		// just after.
		ReadyFrame = (FrameLayout) mGUIView.findViewById(R.id.ready_frame);
		progressView = (ProgressBar) mGUIView.findViewById(R.id.arel_progressBar);
		progressView.setProgress(10);
		mProtext = (TextView) mGUIView.findViewById(R.id.arel_pro_text);
		mProtext.setText("频道资源加载...10%");

		// 右上角的相关按钮及功能
		mTop = (ImageView) mGUIView.findViewById(R.id.newchannel_top);
		// mTop, mShare, menu and fanhui are the buttons in the top-right corner of the title bar.
		mShare = (ImageView) mGUIView.findViewById(R.id.newchannel_share);
		menu = (ImageView) mGUIView.findViewById(R.id.newchannel_menu);
		fanhui= (ImageView) mGUIView.findViewById(R.id.newchannel_fanhui);
		
		// Each tap inflates a new pop_listview and wraps the shared mPopAdapter in a new
		// PopupWindow. Outside touches and the back key can dismiss it because it is
		// outside-touchable and focusable. It drops down below the button only once MenuClick is
		// true.
		menu.setOnClickListener(new OnClickListener()
		{
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v)
			{
				View view = LayoutInflater.from(ARELViewActivity.this).inflate(R.layout.pop_listview,
						null);
				view.setAlpha(255);
				listView = (ListView) view.findViewById(R.id.poplistView);
				listView.setSelector(R.color.menu_pressed);
				listView.setAdapter(mPopAdapter);
				listView.setOnItemClickListener(new ListListener());
				PopWin = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, false);
				PopWin.setBackgroundDrawable(new BitmapDrawable());
				PopWin.setOutsideTouchable(true);// 可触
				PopWin.setAnimationStyle(R.style.AnimationFade);
				PopWin.setFocusable(true);
				if (MenuClick)
				{
					PopWin.showAsDropDown(v);
				}
			}
		});
		
		// Back arrow. It leaves through MainActivity only when a home channel is stored and the
		// "HomeChannel" flag is set; it clears that flag first.
		fanhui.setOnClickListener(new OnClickListener() {//返回上一层页面

			@Override
			public void onClick(View v) {

				SharedPreferences mySharedPreferences = getSharedPreferences(
						"SwitchCode", Activity.MODE_PRIVATE);
				mSwitchChannel = mySharedPreferences.getString("mChannel", "");
				boolean HomeCode = mySharedPreferences.getBoolean("HomeChannel",
						false);
				// Unlike onKeyDown, this check also needs a non-empty stored channel before going
				// to MainActivity.
				if (!"".equals(mSwitchChannel)&& HomeCode) {// 已经设置为主页频道返回会返回主界面，否则直接关闭
					SharedPreferences.Editor editor = mySharedPreferences
							.edit();
					editor.putBoolean("HomeChannel", false);// 返回到界面，说明退出了主页频道
					editor.commit();
					Intent intent = new Intent(mARELView, MainActivity.class);
					startActivity(intent);
					ARELViewActivity.this.finish();
				} else {
					ARELViewActivity.this.finish();
				}
			}
		});

		// Records an analytics event, then runs the pinning logic in Top().
		mTop.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(mARELView,"top");
				Top();
			}
		});
		
		//截屏分享
		mShare.setOnClickListener(new OnClickListener() {
			//保存截屏
			@Override
			public void onClick(View v) {
				
				// Gets the camera from the SDK and waits for autofocus. The screenshot is
				// requested inside the focus callback, and the same path goes straight to the
				// share helper.
				mCamera = IMetaioSDKAndroid.getCamera(ARELViewActivity.this);
				mCamera.autoFocus(new Camera.AutoFocusCallback() {
					
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						
						// The name comes from the date pattern, e.g.
						// "screenshot-YYYY-MM-DD-hh-mm-ss.jpg", so two shots in the same second
						// get the same name.
						String filename = "screenshot-"+DateFormat.format("yyyy-MM-dd-HH-mm-ss", new Date())+".jpg";
						metaioSDK.requestScreenshot("sdcard/DCIM/TianYan/"+filename);//截屏到tianyan文件夹
						showShare("sdcard/DCIM/TianYan/"+filename);//分享截屏
						
					}
				});
				
				// Logged on the tap, before autofocus has finished.
				MobclickAgent.onEvent(mARELView,"share");
			}
		});

		fl_title = (RelativeLayout) mGUIView.findViewById(R.id.newchannel_title);
		mTitle = (TextView) mGUIView.findViewById(R.id.newchannel_title_title);
		mClick_hide = (ImageView) mGUIView.findViewById(R.id.newclick_hide);//浮标按钮动画
		mClick_show = (ImageView) mGUIView.findViewById(R.id.newclick_show);
		mHide_iv=(ImageView) mGUIView.findViewById(R.id.newhide_iv);//弹出的箭头
		
		// 标题动画
		final Animation shake = AnimationUtils.loadAnimation(mARELView,
				R.anim.button_shake);
		// setFillAfter keeps the shake's end state after it finishes, instead of snapping back.
		shake.reset();
		shake.setFillAfter(true);
		final Animation inTitle=AnimationUtils.loadAnimation(mARELView,
				R.anim.in_title);
		final Animation outTitle=AnimationUtils.loadAnimation(mARELView,
				R.anim.out_title);
		

		// One editor is shared by the title listener below for writing "isShow" and "istitle".
		final SharedPreferences preferences = this.getSharedPreferences(
				"actionbar", Activity.MODE_PRIVATE);
		final Editor editor = preferences.edit();
		isshow = preferences.getBoolean("isShow", true);
		istitle = preferences.getBoolean("istitle", true);
		// 根据记录决定是否开启浮标动画
		if (isshow) {
			// A first-time user sees the hint icon shaking. Once isShow is false, both hint icons
			// start hidden.
			mClick_hide.startAnimation(shake);
			// 默认是显示浮标的
			mClick_hide.setVisibility(View.VISIBLE);
		} else {
			mClick_hide.clearAnimation();
			mClick_hide.setVisibility(View.GONE);
			mClick_show.clearAnimation();
			mClick_show.setVisibility(View.GONE);
		}

		// A tap slides the title bar out and shows the mHide_iv arrow that brings it back. On the
		// first tap only, the shaking hint moves to mClick_show and "isShow" is stored as false.
		mTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				fl_title.startAnimation(outTitle);
				fl_title.setVisibility(View.GONE);
				mClick_hide.clearAnimation();
				// Reread from preferences rather than trusting the field, so the first-tap branch
				// runs only once across all sessions.
				isshow = preferences.getBoolean("isShow", true);
				//第一次点开，显示浮标文字并开启动画
				if (isshow) {
					mClick_show.setVisibility(View.VISIBLE);
					mClick_show.startAnimation(shake);
					mHide_iv.setVisibility(View.VISIBLE);
					mClick_hide.setVisibility(View.GONE);
					editor.putBoolean("isShow", false);
					editor.commit();
				} else {
					mHide_iv.setVisibility(View.VISIBLE);
				}
					
					// Stored on every tap. mRunnableReady reads it through istitle and then
					// auto-hides the title on later loads.
					editor.putBoolean("istitle", false);//不是第一次打开清单了
					editor.commit();
				
				
			}
		});

			// The arrow restores the title bar and hides itself and the hint.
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

		// 弹出框
		listView = new ListView(this);
		// Must run before the adapter is built, so the adapter gets all six rows.
		getAdapterData();
		mPopAdapter = new PopAdapter(listData, this);

	}
	
	
	//分享设置
	public void showShare(String path) {
		
		// Shares the screenshot at the given path with a fixed title and text through ShareHelper.
		String text = "天眼-用心看世界，虚拟可视，未来可触。";
		mShareHelper.sharePhoto("天眼", text, "http://www.arview.example", new UMImage(mARELView, path));
	}

	// 进度条线程
	private class proThread extends Thread
	{

		/**
		 * Sends nine progress messages 300 ms apart, about 2.7 s in all. The message carries no
		 * value; handler reads progress when it handles it. An interrupt ends the loop early.
		 * Thread.run has no target here, so super.run() does nothing.
		 */
		@Override
		public void run()
		{

			if (!pross) {
				for (int i = 0; i < 9; i++)
				{
					try
					{
						Message msg = new Message();
						msg.what = 1;
						progress = progress + 2;
						sleep(300);
						handler.sendMessage(msg);

					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
						break;
					}
				}

			}
			
			super.run();
		}

	}
	/**
	 * 标题线程
	 * 5秒后隐藏标题
	 * */
	
	private class titleThread extends Thread
	{
		/**
		 * Sleeps 5 s off the main thread, then posts the hide-title runnable to a Handler created
		 * with the activity, so the view change runs on the main thread.
		 */
		@Override
		public void run()
		{
			try
			{
				sleep(5000);
				mHandlerTitle.post(mRunnableTitle);

			}
			catch (InterruptedException e)
			{
				e.printStackTrace();

			}
		}
	}

	// 标题消失
	private Handler mHandlerTitle = new Handler();
	// Same exit animation as a title tap, but it leaves the hint icons alone and only reveals the
	// arrow.
	private Runnable mRunnableTitle = new Runnable()
	{
		public void run()
		{

			// 标题动画
			Animation outTitle = AnimationUtils.loadAnimation(
					mARELView, R.anim.out_title);
			fl_title.startAnimation(outTitle);
			fl_title.setVisibility(View.GONE);
			mHide_iv.setVisibility(View.VISIBLE);
		}
	};

	/**	场景加载完成后的处理*/
	private Handler mHandlerReady = new Handler();
	// Posted from onSceneReady through a Handler created with the activity, so the overlay and the
	// web view are touched on the main thread.
	private Runnable mRunnableReady = new Runnable()
	{
		public void run()
		{
			// Code 2 makes handler hide the loading screen and clear the cache files. MenuClick
			// then lets the popup show.
			int WelCome = 2;
			Message msg = new Message();
			msg.what = WelCome;
			handler.sendMessage(msg);
			MenuClick = true;
			if(istitle){
				fl_title.setVisibility(View.VISIBLE);
			}else{
				new titleThread().start();
			}
			System.out.println();
			// Passes the app version to the page's giveCurrentVersion. The value is put between
			// single quotes without escaping, so it must not contain a quote.
			mWebView.loadUrl("javascript:giveCurrentVersion('"+appVersion+"')");
			mCamera = IMetaioSDKAndroid.getCamera(ARELViewActivity.this);
			Parameters camParams = mCamera.getParameters();
			// Continuous-picture focus is set only when the camera reports support for it;
			// otherwise the parameters stay unchanged.
			if (camParams.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				camParams.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(camParams);
			}

		}
	};


	/** 添加listData的值 */
	private void getAdapterData()
	{
		// Labels and icons are parallel arrays of six. ListListener maps positions 0 to 5 to
		// refresh, collect, torch, save photo, switch camera and set home channel, so reordering
		// one list means reordering the switch too.
		String[] text =
		{"刷 新", "收 藏", "手 电 筒", "拍 照 到 本 地", "切 换 摄 像 头", "设为主页频道"};
		int[] image =
		{R.drawable.refresh, R.drawable.collect, R.drawable.flashlight,
				R.drawable.to_local, R.drawable.change_camera,R.drawable.home_channel};
		for (int i = 0; i < 6; i++)
		{
			PopData itemData = new PopData(text[i], "0", BitmapFactory.decodeResource(
					getResources(), image[i]));
			listData.add(itemData);
		}

	}

	// Creates the callback on first use and returns the same instance afterwards.
	@Override
	protected IARELInterpreterCallback getARELInterpreterCallback()
	{
		if (mARELCallback == null)
		{
			mARELCallback = new ARELInterpreterCallback();
		}
		return mARELCallback;
	}

	/** 加载AREL场景 */
	@Override
	protected void loadARELScene()
	{
		// The base class loads the scene first; the web view is then set up on the UI thread,
		// because WebView may only be changed there.
		super.loadARELScene();

		runOnUiThread(new Runnable()
		{

			@SuppressLint("JavascriptInterface")
			@Override
			public void run()
			{

				mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				mWebView.getSettings().setDomStorageEnabled(true);
				mWebView.getSettings().setDatabaseEnabled(true);
				// 设置数据库缓存路径
				String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
				// The database path and the application cache share the "webcache" folder under
				// the app's files directory.
				mWebView.getSettings().setDatabasePath(cacheDirPath);
				// 设置Application caches缓存目录
				mWebView.getSettings().setAppCachePath(cacheDirPath);
				mWebView.getSettings().setJavaScriptEnabled(true);
				// Page JavaScript reaches the newTY methods as window.EDITOR.
				mWebView.addJavascriptInterface(new newTY(),"EDITOR");
			// onReceivedTitle saves the raw title and sends code 3, and handler decides there
			// whether to show it.
			mWebView.setWebChromeClient(new WebChromeClient(){//获取页面标题
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					mChannelName=title;
					Message msg2 = new Message();
					msg2.what = 3;
					handler.sendMessage(msg2);
				}
				@Override
				public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
					if(consoleMessage.message().contains("Uncaught ReferenceError")){
						
					}
					return super.onConsoleMessage(consoleMessage);
				}
				// Shows page alerts as a native dialog that cannot be cancelled and ignores every
				// key. result.confirm() runs right away, so the script carries on without waiting
				// for "确定", and returning true stops the default alert.
				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, JsResult result) {
					// 构建一个Builder来显示网页中的对话框 
					Builder builder = new Builder(view.getContext());
					builder.setTitle(null).setMessage(message).setPositiveButton("确定", null); 
					//屏蔽回退键
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							
							Log.v("onJsAlert", "keyCode==" + keyCode+ "event="+ event);  
							return true;  
						}
					});
			
					
					builder.setCancelable(false);
					AlertDialog dialog = builder.create();  
					dialog.show();
					result.confirm(); 
					return true;
				}
			});
			}
		});
	}
	/**置顶条目*/
	private void Top(){
		// Allows at most three pins, counted by "TopCode". A channel already in Tchannel is
		// rejected. A successful pin saves the four Top_* lists, then also adds the channel to the
		// collected list if it is not there yet.
		SharedPreferences TopNum = getSharedPreferences("TopCode", Activity.MODE_PRIVATE);
		topCode = TopNum.getInt("TopCode", 0);
		// The pin limit: the whole body runs only while the stored count is below 3.
		final int topcode= 3;
		boolean code=false;
		if (topCode<topcode) {
		
			// Any pinned slot holding this channel ends the method with a toast and nothing saved.
			for (int j = 0; j < Ttitle.length; j++) {
				if(mNewchannel.equals(Tchannel[j]) ){
					Toast.makeText(mARELView,"该频道已被置顶", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Looks for the first slot i whose collected channel is empty or equals this channel.
			// If the channel is collected at slot j, the pin goes to slot j; otherwise it goes to
			// slot i.
			for (int i = 0; i < Ttitle.length; i++) {
							boolean ccode = true;
							// 当前收藏条目没有元素的话，赋值
							if ((Schannel[i]==null|| "".equals(Schannel[i])|| Schannel[i].isEmpty() || mNewchannel.equals(Schannel[i])) && !code) {
								for (int j = 0; j < Ttitle.length; j++) {// 如果记录中有相同的，则替换
									if (mNewchannel.equals(Schannel[j])) {
										Ttitle[j] = mGetTitle;
										Tmsg[j] = mGetMsg;
										Turl[j] = mUrl;
										Tchannel[j] = mNewchannel;
										ccode = false;
										code = true;
										topCode++;
										// Setting j to the array length (10, the same for every
										// array here) ends the inner search after the first match.
										j=Stitle.length;
									}
								}
								if (ccode==true) {//说明当前没有相同频道
										Ttitle[i] = mGetTitle;
										Tmsg[i] = mGetMsg;
										Turl[i] = mUrl;
										Tchannel[i] = mNewchannel;
										topCode++;
										// Ends the outer loop once the pin is written to slot i.
										i=Stitle.length;//停止循环
									
								}
							}
					}
			// An unchanged count means no slot qualified, so nothing is saved.
			if (topCode == TopNum.getInt("TopCode", 0)) {// 收藏已满，没有可置顶的位置
				Toast.makeText(mARELView,"超出收藏上限！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The new count is saved before the lists, so the next call sees the limit.
			SharedPreferences collectionCode = getSharedPreferences("TopCode", Activity.MODE_PRIVATE);
			Editor editorCode = collectionCode.edit();
			editorCode.putInt("TopCode", topCode);
			editorCode.commit();
			
			SharedPreferences ptitle = getSharedPreferences(
					"Top_title", Activity.MODE_PRIVATE);
			SharedPreferences purl = getSharedPreferences(
					"Top_url", Activity.MODE_PRIVATE);
			SharedPreferences pchannel = getSharedPreferences(
					"Top_channel", Activity.MODE_PRIVATE);
			SharedPreferences pmsg = getSharedPreferences(
					"Top_msg", Activity.MODE_PRIVATE);
			// Each file is cleared and then rewritten whole from the in-memory arrays.
			ptitle.edit().clear().commit();
			purl.edit().clear().commit();
			pchannel.edit().clear().commit();
			pmsg.edit().clear().commit();
			saveTitleTop(getApplication(), Ttitle);
			saveMsgTop(getApplication(), Tmsg);
			saveUrlTop(getApplication(), Turl);
			saveChannelTop(getApplication(), Tchannel);
			Toast.makeText(mARELView,"置顶成功", Toast.LENGTH_SHORT).show();
		
			//收藏
			SharedPreferences Code2 = getSharedPreferences("collectCode", Activity.MODE_PRIVATE);
			int code2= Code2.getInt("collectCode", 0);
			collectCode = code2;
			boolean repeat2 = false;
			for (int j = 0; j < Stitle.length; j++) {
				if(mNewchannel.equals(Schannel[j]) ){
					return;
				}
			}
				// The search starts at the stored collectCode. With collectCode 2 and slot 2
				// empty, the channel goes into slot 2 and collectCode becomes 3. If no empty slot
				// is found, the arrays and collectCode stay as they were.
				for (int i = code2; i < Stitle.length; i++) {
					// 当前收藏条目没有元素的话，赋值
					
					if (("".equals(Schannel[i])||Schannel[i] == null|| Schannel[i].isEmpty()) && !repeat2) {
						Stitle[i] = mGetTitle;
						Smsg[i] = mGetMsg;
						Surl[i] = mUrl;
						Schannel[i] = mNewchannel;
						collectCode = i + 1;
						i=Stitle.length;
					}
					
				}
			SharedPreferences collectionCode2 = getSharedPreferences("collectCode", Activity.MODE_PRIVATE);
			Editor editorCode2 = collectionCode2.edit();
			editorCode2.putInt("collectCode", collectCode);
			editorCode2.commit();
			
			SharedPreferences ptitle2 = getSharedPreferences(
					"collect_title", Activity.MODE_PRIVATE);
			SharedPreferences purl2 = getSharedPreferences(
					"collect_url", Activity.MODE_PRIVATE);
			SharedPreferences pchannel2 = getSharedPreferences(
					"collect_channel", Activity.MODE_PRIVATE);
			SharedPreferences pmsg2 = getSharedPreferences(
					"collect_msg", Activity.MODE_PRIVATE);
			ptitle2.edit().clear().commit();
			purl2.edit().clear().commit();
			pchannel2.edit().clear().commit();
			pmsg2.edit().clear().commit();
			saveTitleArray(getApplication(), Stitle);
			saveMsgArray(getApplication(), Smsg);
			saveUrlArray(getApplication(), Surl);
			saveChannelArray(getApplication(), Schannel);
			Log.d("abc", "url:"+Turl[0]);
		}else{
			Toast.makeText(mARELView,"超出置顶上限", Toast.LENGTH_SHORT).show();
		}
	}

	
	// 读取和储存关键字内容
	// 收藏
		private void saveTitleArray(Context context, String[] StringArray) {
			// Writes the whole array as one JSON string, under a key named like its preference
			// file. Indexes are kept, so slot i of all four collected arrays stays one entry.
			SharedPreferences prefs = context.getSharedPreferences(
					"collect_title", Activity.MODE_PRIVATE);
			JSONArray jsonArray = new JSONArray();
			for (String value : StringArray)
				jsonArray.put(value);
			Editor editor = prefs.edit();
			editor.putString("collect_title", jsonArray.toString());
			editor.commit();
		}

		// Same as saveTitleArray, for the message column in "collect_msg".
		private void saveMsgArray(Context context, String[] StringArray) {
			SharedPreferences prefs = context.getSharedPreferences(
					"collect_msg", Activity.MODE_PRIVATE);
			JSONArray jsonArray = new JSONArray();
			for (String value : StringArray)
				jsonArray.put(value);
			Editor editor = prefs.edit();
			editor.putString("collect_msg", jsonArray.toString());
			editor.commit();
		}

		// Same as saveTitleArray, for the image/URL column in "collect_url".
		private void saveUrlArray(Context context, String[] StringArray) {
			SharedPreferences prefs = context.getSharedPreferences(
					"collect_url", Activity.MODE_PRIVATE);
			JSONArray jsonArray = new JSONArray();
			for (String value : StringArray)
				jsonArray.put(value);
			Editor editor = prefs.edit();
			editor.putString("collect_url", jsonArray.toString());
			editor.commit();
		}

		// Same as saveTitleArray, for the channel-id column in "collect_channel". Top() and
		// ListListener use this column to spot duplicates and free slots.
		private void saveChannelArray(Context context, String[] StringArray) {
			SharedPreferences prefs = context.getSharedPreferences(
					"collect_channel", Activity.MODE_PRIVATE);
			JSONArray jsonArray = new JSONArray();
			for (String value : StringArray)
				jsonArray.put(value);
			Editor editor = prefs.edit();
			editor.putString("collect_channel", jsonArray.toString());
			editor.commit();
		}

		// Returns arrayLength slots, all "" at first, and copies stored values in by index. No
		// stored value parses as "[]" and gives all "". If more values are stored than fit, the
		// index exception is caught and the first arrayLength come back. A parse error also
		// returns whatever had been filled.
		private String[] getTitleArray(Context context, int arrayLength) {
			SharedPreferences prefs = context.getSharedPreferences(
					"collect_title", Activity.MODE_PRIVATE);
			String[] resArray = new String[arrayLength];
			Arrays.fill(resArray, "");
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(prefs.getString("collect_title", "[]"));
				for (int i = 0; i < jsonArray.length(); i++) {
					resArray[i] = jsonArray.getString(i);
				}
				return resArray;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resArray;
		}

		// Same reading rules as getTitleArray, for "collect_msg".
		private String[] getMsgArray(Context context, int arrayLength) {
			SharedPreferences prefs = context.getSharedPreferences(
					"collect_msg", Activity.MODE_PRIVATE);
			String[] resArray = new String[arrayLength];
			Arrays.fill(resArray, "");
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(prefs.getString("collect_msg", "[]"));
				for (int i = 0; i < jsonArray.length(); i++) {
					resArray[i] = jsonArray.getString(i);
				}
				return resArray;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resArray;
		}

		// Same reading rules as getTitleArray, for "collect_url".
		private String[] getUrlArray(Context context, int arrayLength) {
			SharedPreferences prefs = context.getSharedPreferences(
					"collect_url", Activity.MODE_PRIVATE);
			String[] resArray = new String[arrayLength];
			Arrays.fill(resArray, "");
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(prefs.getString("collect_url", "[]"));
				for (int i = 0; i < jsonArray.length(); i++) {
					resArray[i] = jsonArray.getString(i);
				}
				return resArray;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resArray;
		}

		// Same reading rules as getTitleArray, for "collect_channel".
		private String[] getChannelArray(Context context, int arrayLength) {
			SharedPreferences prefs = context.getSharedPreferences(
					"collect_channel", Activity.MODE_PRIVATE);
			String[] resArray = new String[arrayLength];
			Arrays.fill(resArray, "");
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(prefs.getString("collect_channel", "[]"));
				for (int i = 0; i < jsonArray.length(); i++) {
					resArray[i] = jsonArray.getString(i);
				}
				return resArray;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resArray;
		}
	
	
	// 置顶
	
	private void saveTitleTop(Context context, String[] StringArray) {
		// The pinned list uses the same JSON layout as the collected one, under the "Top_*" names.
		SharedPreferences prefs = context.getSharedPreferences(
				"Top_title", Activity.MODE_PRIVATE);
		JSONArray jsonArray = new JSONArray();
		for (String value : StringArray)
			jsonArray.put(value);
		Editor editor = prefs.edit();
		editor.putString("Top_title", jsonArray.toString());
		editor.commit();
	}

	// Same as saveTitleTop, for the message column in "Top_msg".
	private void saveMsgTop(Context context, String[] StringArray) {
		SharedPreferences prefs = context.getSharedPreferences(
				"Top_msg", Activity.MODE_PRIVATE);
		JSONArray jsonArray = new JSONArray();
		for (String value : StringArray)
			jsonArray.put(value);
		Editor editor = prefs.edit();
		editor.putString("Top_msg", jsonArray.toString());
		editor.commit();
	}

	// Same as saveTitleTop, for the URL column in "Top_url".
	private void saveUrlTop(Context context, String[] StringArray) {
		SharedPreferences prefs = context.getSharedPreferences(
				"Top_url", Activity.MODE_PRIVATE);
		JSONArray jsonArray = new JSONArray();
		for (String value : StringArray)
			jsonArray.put(value);
		Editor editor = prefs.edit();
		editor.putString("Top_url", jsonArray.toString());
		editor.commit();
	}

	// Same as saveTitleTop, for the channel column in "Top_channel", which Top() checks for
	// duplicate pins.
	private void saveChannelTop(Context context, String[] StringArray) {
		SharedPreferences prefs = context.getSharedPreferences(
				"Top_channel", Activity.MODE_PRIVATE);
		JSONArray jsonArray = new JSONArray();
		for (String value : StringArray)
			jsonArray.put(value);
		Editor editor = prefs.edit();
		editor.putString("Top_channel", jsonArray.toString());
		editor.commit();
	}

	// Reads back what saveTitleTop wrote, with free and unreadable slots returned as "".
	private String[] getTitleTop(Context context, int arrayLength) {
		SharedPreferences prefs = context.getSharedPreferences(
				"Top_title", Activity.MODE_PRIVATE);
		String[] resArray = new String[arrayLength];
		Arrays.fill(resArray, "");
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(prefs.getString("Top_title", "[]"));
			for (int i = 0; i < jsonArray.length(); i++) {
				resArray[i] = jsonArray.getString(i);
			}
			return resArray;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resArray;
	}

	// Same reading rules as getTitleTop, for "Top_msg".
	private String[] getMsgTop(Context context, int arrayLength) {
		SharedPreferences prefs = context.getSharedPreferences(
				"Top_msg", Activity.MODE_PRIVATE);
		String[] resArray = new String[arrayLength];
		Arrays.fill(resArray, "");
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(prefs.getString("Top_msg", "[]"));
			for (int i = 0; i < jsonArray.length(); i++) {
				resArray[i] = jsonArray.getString(i);
			}
			return resArray;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resArray;
	}

	// Same reading rules as getTitleTop, for "Top_url".
	private String[] getUrlTop(Context context, int arrayLength) {
		SharedPreferences prefs = context.getSharedPreferences(
				"Top_url", Activity.MODE_PRIVATE);
		String[] resArray = new String[arrayLength];
		Arrays.fill(resArray, "");
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(prefs.getString("Top_url", "[]"));
			for (int i = 0; i < jsonArray.length(); i++) {
				resArray[i] = jsonArray.getString(i);
			}
			return resArray;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resArray;
	}

	// Same reading rules as getTitleTop, for "Top_channel".
	private String[] getChannelTop(Context context, int arrayLength) {
		SharedPreferences prefs = context.getSharedPreferences(
				"Top_channel", Activity.MODE_PRIVATE);
		String[] resArray = new String[arrayLength];
		Arrays.fill(resArray, "");
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(prefs.getString("Top_channel", "[]"));
			for (int i = 0; i < jsonArray.length(); i++) {
				resArray[i] = jsonArray.getString(i);
			}
			return resArray;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resArray;
	}

	
	

	/** listdata的item点击事件 */
	private class ListListener implements OnItemClickListener
	{

		/**
		 * Resets every row's check flag to "0", refreshes the list, dismisses the popup and then
		 * acts on the position.
		 */
		public void onItemClick(AdapterView<?> parent2, View view, int position, long id)
		{
			mPopAdapter.getData().get(position).check = "0";
			for (int i = 0; i < mPopAdapter.getData().size(); i++)
			{
				if (i != position)
				{
					mPopAdapter.getData().get(i).check = "0";
				}

			}

			mPopAdapter.notifyDataSetChanged();
			if (PopWin != null)
			{
				PopWin.dismiss();
			}

			switch (position)
			{
				// Stops page audio and timers, then starts NewChannelActivity with the same extras
				// and closes this screen, which reloads the channel.
				case 0:// 刷新
					MobclickAgent.onEvent(mARELView,"refresh");
					mWebView.loadUrl("javascript:stopAudio()");// 停止语音播放
					mWebView.pauseTimers();//暂停网页所有的定时器，音频，视频活动。
					Intent intent = new Intent(getApplicationContext(),
							NewChannelActivity.class);
					intent.putExtra(".CHANNELID", mNewchannel);
					intent.putExtra(".TITLE", mGetTitle);
					intent.putExtra(".MESSAGE", mGetMsg);
					intent.putExtra(".URL", mUrl);
					intent.putExtra(".VERSION",appVersion);
					startActivity(intent);
					ARELViewActivity.this.finish();
					break;

				// Adds this channel to the first free collected slot, searching from the stored
				// collectCode, then rewrites all four collect files.
				case 1:// 收藏
					MobclickAgent.onEvent(mARELView,"collect");
					SharedPreferences Code2 = getSharedPreferences("collectCode", Activity.MODE_PRIVATE);
					int code2= Code2.getInt("collectCode", 0);
					boolean repeat2 = false;
					// A count of 10 means every slot up to the end has been used, so nothing is
					// written.
					if (code2 == 10) {
						Toast.makeText(mARELView,"超出收藏上限！", Toast.LENGTH_SHORT).show();
					} else{
						for (int j = 0; j < Stitle.length; j++) {
							if(mNewchannel.equals(Schannel[j]) ){
								Toast.makeText(mARELView,"该频道已被收藏", Toast.LENGTH_SHORT).show();
								return;
							}
						}
							// Fills the first empty slot at or after code2 and sets collectCode to
							// the index after it.
							for (int i = code2; i < Stitle.length; i++) {
								// 当前收藏条目没有元素的话，赋值
								
								if (("".equals(Schannel[i])||Schannel[i] == null|| Schannel[i].isEmpty()) && !repeat2) {
									Stitle[i] = mGetTitle;
									Smsg[i] = mGetMsg;
									Surl[i] = mUrl;
									Schannel[i] = mNewchannel;
									collectCode = i + 1;
									i=Stitle.length;//停止循环
								}
								
							}
					// collectCode is saved even when no slot was filled, in which case it keeps
					// its earlier value.
					SharedPreferences collectionCode2 = getSharedPreferences("collectCode", Activity.MODE_PRIVATE);
					Editor editorCode2 = collectionCode2.edit();
					editorCode2.putInt("collectCode", collectCode);
					editorCode2.commit();
					
					SharedPreferences ptitle2 = getSharedPreferences(
							"collect_title", Activity.MODE_PRIVATE);
					SharedPreferences purl2 = getSharedPreferences(
							"collect_url", Activity.MODE_PRIVATE);
					SharedPreferences pchannel2 = getSharedPreferences(
							"collect_channel", Activity.MODE_PRIVATE);
					SharedPreferences pmsg2 = getSharedPreferences(
							"collect_msg", Activity.MODE_PRIVATE);
					ptitle2.edit().clear().commit();
					purl2.edit().clear().commit();
					pchannel2.edit().clear().commit();
					pmsg2.edit().clear().commit();
					saveTitleArray(getApplication(), Stitle);
					saveMsgArray(getApplication(), Smsg);
					saveUrlArray(getApplication(), Surl);
					saveChannelArray(getApplication(), Schannel);
					Toast.makeText(mARELView,"收藏成功！", Toast.LENGTH_SHORT).show();
					}
					break;

				// Toggles the flash between torch and off on the SDK camera. Preview is restarted
				// after the new parameters are set, and isopent records the new state.
				case 2:// 手电筒
					MobclickAgent.onEvent(mARELView,"light");
					mCamera=IMetaioSDKAndroid.getCamera(ARELViewActivity.this);
					if (!isopent) {
						android.hardware.Camera.Parameters params = mCamera
								.getParameters();
						params.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
						mCamera.setParameters(params);
						mCamera.startPreview();
						isopent = true;
					} else {
						android.hardware.Camera.Parameters params = mCamera
								.getParameters();
						params.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
						mCamera.setParameters(params);
						mCamera.startPreview();
						isopent = false;
					}
					break;

				// Saves a screenshot to the TianYan folder once autofocus finishes, without
				// sharing it. The success toast appears from the focus callback.
				case 3:// 拍照到本地
					MobclickAgent.onEvent(mARELView,"takephoto");
					mCamera = IMetaioSDKAndroid.getCamera(ARELViewActivity.this);
					mCamera.autoFocus(new Camera.AutoFocusCallback() {
						
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							
							String filename = "screenshot-"+DateFormat.format("yyyy-MM-dd-HH-mm-ss", new Date())+".jpg";
							metaioSDK.requestScreenshot("sdcard/DCIM/TianYan/"+filename);//截屏到tianyan文件夹
							Toast.makeText(mARELView, "保存成功！", Toast.LENGTH_SHORT).show();
							
						}
					});
					break;

				// Alternates between the front and back camera by calling the scene's startCamera
				// in the page.
				case 4:// 切换摄像头
					MobclickAgent.onEvent(mARELView,"changecamer");
					if (!changeClick)
					{
						mWebView.loadUrl("javascript:arel.Scene.startCamera(arel.Camera.FACE_FRONT)");
						changeClick = true;
					}
					else
					{
						if (changeClick)
						{
							mWebView.loadUrl("javascript:arel.Scene.startCamera(arel.Camera.FACE_BACK)");
							changeClick = false;
						}
					}
					break;

				// Stores this channel and its title, message and URL as the home channel. Storing
				// a new channel writes SwitchCode 0 and clears "HomeChannel". If this channel is
				// already stored, code 0 only shows a toast and code 1 is set to 0.
				case 5:// 设为主页频道	
					MobclickAgent.onEvent(mARELView,"homechannel");
					SharedPreferences mySharedPreferences = getSharedPreferences(
							"SwitchCode", Activity.MODE_PRIVATE);
					mSwitchChannel = mySharedPreferences.getString("mChannel", "");
					mSwitchCode = mySharedPreferences.getInt("SwitchCode", 1);
					
					Log.d("abc",""+mNewchannel);
					// String.valueOf turns a null id into "null", so this comparison never throws.
					if (!String.valueOf(mNewchannel).equals(mSwitchChannel)) {

						SharedPreferences.Editor editor = mySharedPreferences
								.edit();
						editor.putInt("SwitchCode", 0);
						editor.putBoolean("HomeChannel", false);
						editor.putString("mChannel",String.valueOf(mNewchannel));// 获取当前频道
						SwitchTitle=ARELViewActivity.this.getIntent().getStringExtra(".TITLE");
						editor.putString("SwitchTitle", SwitchTitle);
						editor.putString("SwitchMsg", mGetMsg);
						editor.putString("SwitchUrl", mUrl);
						editor.commit();
						Toast.makeText(mARELView,"设置为主页频道", Toast.LENGTH_LONG).show();

					} else if (String.valueOf(mNewchannel).equals(mSwitchChannel)
							&& mSwitchCode == 0) {
						// This channel is already stored and confirmed, so nothing is written.
						Toast.makeText(mARELView,"当前频道已是主页频道", Toast.LENGTH_LONG)
								.show();
					} else if (String.valueOf(mNewchannel).equals(mSwitchChannel)
							&& mSwitchCode == 1) {

						// This channel is stored but not yet confirmed, so only the code is set to
						// 0.
						SharedPreferences.Editor editor2 = mySharedPreferences
								.edit();
						editor2.putInt("SwitchCode", 0);
						editor2.commit();
						Toast.makeText(mARELView,"设置为主页频道", Toast.LENGTH_LONG).show();

					}
					break;
			}

		}
	}
	
	//与网页的接口
	public class newTY {
		
		// 频道跳转
		@JavascriptInterface
		public void sendChannel(String channelid2) {

			// Called by page JavaScript on the WebView's own background thread. It opens the
			// requested channel in NewChannelActivity with a fixed title, message and icon name,
			// then closes this screen. If Utils.isNumeric accepts the id, it goes as an int extra;
			// otherwise as the raw string. A digit string beyond int range would make parseInt
			// throw NumberFormatException.
			if (Utils.isNumeric(channelid2)) {
				int channelID = Integer.parseInt(channelid2);
				Intent intent = new Intent(mARELView,
						NewChannelActivity.class);
				intent.putExtra(".CHANNELID", channelID);
				intent.putExtra(".TITLE", "天眼");
				intent.putExtra(".MESSAGE", "天眼-用心看世界");
				intent.putExtra(".URL", "default_icon");
				startActivity(intent);
				ARELViewActivity.this.finish();
			} else {
				Intent intent = new Intent(mARELView,
						NewChannelActivity.class);
				intent.putExtra(".CHANNELID", channelid2);
				intent.putExtra(".TITLE", "天眼");
				intent.putExtra(".MESSAGE", "天眼-用心看世界");
				intent.putExtra(".URL", "default_icon");
				startActivity(intent);
				ARELViewActivity.this.finish();
			}
		}
		
		/** 跳转到地图 */
		@JavascriptInterface
		public void sendRoute(String jsonString)
		{
			// Expects JSON such as {"longtitude":"116.4","latitude":"39.9"}, with the key spelled
			// exactly that way. The values are parsed to 116.4 and 39.9 and handed to
			// LocationDemo. A missing key throws JSONException, which is caught and logged, and no
			// map opens.
			double longtitude = 0;
			double latitude = 0;
			Log.d("abc", jsonString);

			JSONObject jsonObject;
			try
			{
				jsonObject = new JSONObject(jsonString);
				if (jsonObject.getString("longtitude") != null)
				{
					longtitude = Double.parseDouble(jsonObject.getString("longtitude"));
					latitude = Double.parseDouble(jsonObject.getString("latitude"));
				}
				Log.d("abc", longtitude + ";" + latitude);
				Intent intent = new Intent(mARELView, LocationDemo.class);
				intent.putExtra("longtitude", longtitude);
				intent.putExtra("latitude", latitude);
				startActivity(intent);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * 视频
		 * */
		@JavascriptInterface
		public void playOnlineVideo(String jsonString) {
			// Compares whatever Utils.getFileUrlName returns with "3g2", "avi" and "mp4". The ""
			// prefix turns a null result into "null". A match goes to an external player as
			// video/mp4; anything else opens in the plugin's WebViewActivity.
			Log.d("abc", jsonString);

			String name="" + Utils.getFileUrlName(jsonString);
			if (name.equals("3g2") || name.equals("avi") || name.equals("mp4")) {
				Uri uri = Uri.parse(jsonString);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/mp4");
				startActivity(intent);
			} else {
				Intent intentx = new Intent();
				intentx.setClass(mARELView, WebViewActivity.class);
				intentx.putExtra(getPackageName() + ".URL", jsonString);
				startActivity(intentx);
			}
		}
		
		
		/** 外部链接 */
		@JavascriptInterface
		public void openWebsite(String jsonString) {
			// Opens any non-null string in the plugin's WebViewActivity, under the extra key
			// package name plus ".URL".
			Log.d("abc", jsonString);

			if (jsonString != null) {
				Intent intentx = new Intent();
				intentx.setClass(mARELView, WebViewActivity.class);
				intentx.putExtra(getPackageName() + ".URL", jsonString);
				startActivity(intentx);
			}
		}

	}
	
	/***
	 * 点击返回的处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Handles only the first back-key event, not repeats from holding it down. It stops page
		// audio, leaves through MainActivity if the "HomeChannel" flag is set (clearing the flag),
		// and always finishes and consumes the key.
		boolean result;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			mWebView.loadUrl("javascript:stopAudio()");// 停止语音播放

			SharedPreferences mySharedPreferences = getSharedPreferences(
					"SwitchCode", Activity.MODE_PRIVATE);
			mSwitchChannel = mySharedPreferences.getString("mChannel", "");
			boolean HomeCode = mySharedPreferences.getBoolean("HomeChannel", false);
			if (HomeCode)	// 已经设置为主页频道返回会返回主界面，否则直接关闭
			{
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putBoolean("HomeChannel", false);// 返回到界面，说明退出了主页频道
				editor.commit();
				Intent intent = new Intent(mARELView, MainActivity.class);
				startActivity(intent);
				ARELViewActivity.this.finish();
			}
			else
			{
				ARELViewActivity.this.finish();
			}
			
		
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);

		}
		return result;

	}
	
	// Called when the user leaves the screen, for example with the home key, so page audio stops.
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		mWebView.loadUrl("javascript:stopAudio()");// 停止语音播放
	}
	
	// When the screen turns off, the page's stopAudio is called; turning it on does nothing.
	private void initScreenObserver() {
		mScreenObserver = new ScreenObserver(mARELView);
		mScreenObserver.observerScreenStateUpdate(new ScreenObserver.observerScreenStateUpdateListener() {
			@Override
			public void onScreenOn() {
			}
			
			@Override
			public void onScreenOff() {
				mWebView.loadUrl("javascript:stopAudio()");// 停止语音播放
			}
		});
	}

	// Calls the page's stopAudio after the base class has run its teardown.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.loadUrl("javascript:stopAudio()");// 停止语音播放
	}
	// The SDK calls onSDKReady and then onSceneReady. The first loads the scene and the second
	// hands the ready work to the main-thread handler.
	final class ARELInterpreterCallback extends IARELInterpreterCallback
	{
		public ARELInterpreterCallback()
		{}


		/** 打开所有的引擎和sdk,1 */
		@Override
		public void onSDKReady()
		{
			// Goes through this class's override, so the web view is set up right after the base
			// scene load.
			loadARELScene();
		}


		/** ARELsdk开启,然后加载场景，2 */
		@Override
		public void onSceneReady()
		{
			super.onSceneReady();
			// Posted instead of run directly, so the overlay updates happen on the main thread.
			mHandlerReady.post(mRunnableReady);
			
		}
	}

}
