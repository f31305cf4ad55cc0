/*
 * Home screen of the app. It loads native libraries, then either parses a cached channel
 * configuration or asks the server for a fresh one. Analytical turns the JSON into a three-level
 * tree held in items, and MainAdapter draws that tree in an ExpandableListView whose height is
 * stretched to fit inside a ScrollView. Pinned channels, kept as four parallel JSON arrays in
 * SharedPreferences, are merged at the head of items by addItem and onStart. A left drawer with
 * seven entries is handled by ListMenuViewClick. Row clicks store title, message and image URL in
 * fields that inStart or StartNewChannel then copy into the launching Intent.
 */
package com.jalvaria.tianyan.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Layout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.metaio.cloud.plugin.MetaioCloudPlugin;
import com.metaio.cloud.plugin.view.WebViewActivity;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;
import com.jalvaria.tianyan.R;
import com.jalvaria.tianyan.adapter.MenuTextAdapter;
import com.jalvaria.tianyan.adapter.ThreeLevelExpandableAdapter;
import com.jalvaria.tianyan.menu.AboutActivity;
import com.jalvaria.tianyan.menu.CollectionActivity;
import com.jalvaria.tianyan.menu.SettingActivity;
import com.jalvaria.tianyan.menu.SuggestActivity;
import com.jalvaria.tianyan.model.Level1;
import com.jalvaria.tianyan.model.Level2;
import com.jalvaria.tianyan.model.Level3;
import com.jalvaria.tianyan.model.PopData;
import com.jalvaria.tianyan.util.CircleImageView;
import com.jalvaria.tianyan.util.DataCleanManager;
import com.jalvaria.tianyan.util.NetworkRequest;
import com.jalvaria.tianyan.util.UpateVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "InflateParams", "SdCardPath" })
public class MainActivity extends Activity {
	protected static final String TAG = "MainActivity";

	// Overrides dispatchMessage with an empty body, so any message or runnable sent to this
	// handler is dropped instead of handled.
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
		}
	};
	private ImageView TitleLeft;
	private ImageButton TitleRight;
	// Starts at 1 once onCreate finishes; the first tap on the title menu icon sets it to 0.
	private int menulist;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ListView mDrawerList;
	private String[] text;
	private int[] image;
	// Drawer menu rows. initDrawerList hands this list to MenuTextAdapter and then fills it;
	// ListMenuViewClick reads the rows back through mAdapter.getData().
	private ArrayList<PopData> listData = new ArrayList<PopData>();
	private MenuTextAdapter mAdapter;
	// Assigned near the end of onCreate. The adapter built in onCreate, and one built by a
	// synchronous Analytical call from the cache path, receive it before that assignment; adapters
	// built later from callbackKey receive the assigned listener.
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private ExpandableListView listView;
	private ScrollView mScrollView;
	// Scratch values that a row click fills just before inStart or StartNewChannel copies them
	// into the Intent extras.
	private CharSequence mChannelTitle;
	private String mChannelMsg;
	private String mChannelUrl;
	// Channel with its leading "ty" removed, read by inStart; mNewChannel below keeps the full
	// channel string for StartNewChannel.
	private String mchannel;
	private String mNewChannel;
	// Top-level rows. MainAdapter reads this field on every call, so replacing the list in
	// Analytical or editing it in addItem changes what the list shows once the adapter is
	// notified.
	private ArrayList<Level1> items = new ArrayList<Level1>();
	private TextView JsonIntroduction;
	// App version string from Utils.getVersion; Analytical compares it with each entry's version
	// to decide whether the entry is listed.
	private String mReal_Version;
	// Content URL taken from the configuration's information block. The guide image ignores taps
	// until this is set.
	private String mUrl;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private MainActivity activity;
	// Parallel arrays of length 10, filled from the pinned-channel preferences; index a in each of
	// the four describes the same pinned entry.
	private String[] Ttitle;
	private String[] Tmsg;
	private String[] Turl;
	private String[] Tchannel;
	// Raw JSON of the last successful configuration response, kept in the "Request" preferences.
	private String config;
	// Version string from the configuration's information block, passed to the channel screens as
	// the ".VERSION" extra.
	private String appVersion;
	// Static, so it is shared by every instance; it is true for 2000 ms after the first back
	// press.
	private static Boolean isExit = false;
	private int message;
	// Null only when onCreate returned early after the native library load failed; onStart and
	// onResume check it and skip their work in that case.
	private MainAdapter mMainAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The platform requires requestWindowFeature before setContentView. The custom title
		// layout set below is where initActionBar looks up its buttons through getWindow().
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		// Runs the update check on every launch, before the native libraries are loaded.
		UpateVersion uv = new UpateVersion(MainActivity.this);
		uv.updateVersion();
		activity = MainActivity.this;
		// If the native libraries cannot load, an error is shown and onCreate returns early. None
		// of the views, lists or drawer below get set up in that case, and the later life-cycle
		// calls skip them.
		try
		{
			this.loadNativeLibs();
		}
		catch (Exception | UnsatisfiedLinkError e)
		{
			Utils.showErrorForCloudPluginResult(104, MainActivity.this);
			return;
		}
		JsonIntroduction = (TextView) findViewById(R.id.json_introduction);
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		imageLoader = ImageLoader.getInstance();
		// Created at this point so onStart and onResume have an adapter to notify. The list view
		// gets no adapter until Analytical calls setAdapter.
		mMainAdapter = new MainAdapter(getApplicationContext(), mOnItemClickListener);
		listView = (ExpandableListView) findViewById(R.id.list);
		listView.setGroupIndicator(null);
		listView.setDivider(null);
		// callbackKey.succeed writes both values read here: the raw response under "config" and
		// isRequest=true.
		SharedPreferences RequestPreferences = getSharedPreferences("Request",
				MODE_PRIVATE);
		boolean isRequest = RequestPreferences.getBoolean("isRequest", false);
		config = RequestPreferences.getString("config", null);

		// Only network type 0 may reuse the cached configuration. Types 1 and 2 always request it,
		// and type 2 shows a toast first. Any other value does neither, so items stay empty until
		// a later request.
		if (Utils.getNetWorkType(activity) == 0)
		{
			// The cache is used only after an earlier request succeeded and the stored config
			// passes Utils.iStr; otherwise a request is sent.
			if (isRequest && Utils.iStr(config))
			{
				// Runs at once, before the drawer and title bar are set up, so Analytical may only
				// touch views already in the content layout.
				Analytical(config);
			} else
			{
				RequsetConfig();
			}
		} else if (Utils.getNetWorkType(activity) == 1)
		{
			RequsetConfig();
		} else if (Utils.getNetWorkType(activity) == 2)
		{
			Toast.makeText(activity, "当前为数据网络，建议更换为WIFI网络",
					Toast.LENGTH_LONG).show();
			RequsetConfig();
		}

		// initDrawerLayout must come before initActionBar, because the toggle built there needs
		// mDrawerLayout. init() also relies on listView, which was found above.
		initDrawerLayout();

		initActionBar();

		initDrawerList();

		init();
		menulist = 1;
		mOnItemClickListener = new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{

			}

		};

		// Resets the "Update" flag on each launch. Only the drawer's version-upgrade entry sets it
		// back to true, just before its own update check.
		SharedPreferences update = getSharedPreferences("Update", MODE_PRIVATE);
		SharedPreferences.Editor updateeditor = update.edit();
		updateeditor.putBoolean("isUpdate", false);
		updateeditor.commit();
	}

	// APP启动

	private void init()
	{
		// Makes a "tydown" folder under external storage root; mkdir creates just that one level
		// and its result is not checked.
		File dir = new File(Environment.getExternalStorageDirectory(), "tydown");
		if(!dir.exists())
		{
			dir.mkdir();
		}

		// 获取版本号

		mReal_Version = Utils.getVersion(this);
		// 为指导手册背景包围框添加透明背景
		View v = findViewById(R.id.image_alpha);
		// mutate() gives this view its own drawable state, so the alpha change does not reach
		// other views that share the same background. 150 of 255 is about 59 percent opaque.
		v.getBackground().mutate().setAlpha(150);// 0~255透明度值
		findViewById(R.id.image_guide).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (mUrl != null)
						{
							MobclickAgent.onEvent(activity, "Homepage");
							Intent intent = new Intent();
							intent.setClass(MainActivity.this,
									WebViewActivity.class);
							// The extra key is the package name plus ".URL", the same pattern used
							// when the FAQ page is opened from the drawer.
							intent.putExtra(getPackageName() + ".URL", mUrl);

							MainActivity.this.startActivity(intent);
						}
					}

				});
		// Taking focus away from the list view keeps it from claiming focus inside the scroll
		// view. The scroll view is then moved to y = 20 pixels.
		listView.setFocusable(false);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mScrollView.smoothScrollTo(0, 20);
	}

	// DrawerLayout的初始化

	private void initDrawerLayout()
	{
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
	}

	// 自定义ActionBar

	private void initActionBar()
	{
		// These buttons live in the custom title layout, not the content view, so they are looked
		// up through the window.
		TitleLeft = (ImageView) getWindow().findViewById(R.id.title_menu);
		TitleRight = (ImageButton) getWindow().findViewById(R.id.title_code);
		TitleLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only flips 1 to 0; the drawer is toggled on every tap whatever the value.
				if (menulist == 1)
				{
					menulist = 0;
				}
				switchDrawer();
			}
		});
		TitleRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(activity, "QR_code");
				Intent intentCode = new Intent(MainActivity.this,
						CaptureActivity.class);
				startActivity(intentCode);
			}
		});
		// Drawer toggle using the drawer icon and the open and close description strings. Each
		// finished slide invalidates the options menu.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close)
		{
			@Override
			public void onDrawerClosed(View drawerView)
			{
				// invoke onPrepareOptionsMenu()
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView)
			{
				// invoke onPrepareOptionsMenu()
				invalidateOptionsMenu();
			}
		};

		// Registers the toggle as the drawer's listener so it gets slide and state events.
		// onPostCreate then syncs its indicator.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	// 置顶信息更新

	@SuppressWarnings("deprecation")
	@Override
	protected void onStart()
	{
		super.onStart();
		// No adapter means onCreate stopped after the native library failure, so none of the list
		// state exists.
		if (mMainAdapter == null)
		{
			return;
		}
		// Reads up to 10 pinned entries. Slots past the stored arrays stay as empty strings.
		Ttitle = getTitleTop(getApplication(), 10);
		Tmsg = getMsgTop(getApplication(), 10);
		Turl = getUrlTop(getApplication(), 10);
		Tchannel = getChannelTop(getApplication(), 10);
		// The arrays always have length 10, so this check passes. Each slot is then filtered by
		// Utils.iStr on its channel.
		if (Tchannel.length > 0)
		{
			int a;
			for (a = 0; a < Ttitle.length; a++)
			{
				if (Utils.iStr(Tchannel[a]))
				{
					Level1 level = new Level1();
					level.setTitle(Ttitle[a]);
					level.setMessage(Tmsg[a]);
					level.setImageUrl(Turl[a]);
					level.setChannel(Tchannel[a]);
					level.setTop(true);

					// 如果原数据中的置顶项在事项内存在，则删除原数据并
					// 将置顶项插入到items中的第一位

					for (int b = 0; b < items.size(); b++)
					{
						if (Tchannel[a].equals(items.get(b).getChannel()))
						{
							items.remove(b);
							items.add(0, level);
						}
					}
				}
			}
		}
		mMainAdapter.notifyDataSetChanged();
	}

	/* *
	 * 改变Drawerlayout的图标

	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Null when onCreate returned before initActionBar ran.
		if (mDrawerToggle != null)
		{
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Forwards the new configuration so the toggle can refresh its drawer indicator.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	public void switchDrawer()
	{
		// isDrawerVisible is also true while the drawer is only partly open, so a tap during a
		// slide closes it.
		if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
			mDrawerLayout.closeDrawer(GravityCompat.START);
		else
			mDrawerLayout.openDrawer(GravityCompat.START);
	}

	// initDrawerList方法用于初始化Drawerlayout的List布局

	private void initDrawerList()
	{
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		// The seven labels and seven images are paired by index. That index is also the position
		// switched on in ListMenuViewClick.
		text = new String[] { "我 的 收 藏", "设 置", "清 除 缓 存", "常 见 问 题", "意 见 反 馈",
				"版 本 升 级", "关 于 天 眼" };
		image = new int[] { R.drawable.collect, R.drawable.setting,
				R.drawable.clear, R.drawable.problem, R.drawable.suggestion,
				R.drawable.version, R.drawable.about };
		// The adapter gets the list before it is filled, and setAdapter runs only after the loop
		// below. Rows created in the loop start with check "0".
		mAdapter = new MenuTextAdapter(listData, this);
		// The bound 7 must match the length of both arrays above; a shorter array would throw
		// here.
		for (int i = 0; i < 7; i++)
		{
			PopData itemData = new PopData(text[i], "0",
					BitmapFactory.decodeResource(getResources(), image[i]));
			listData.add(itemData);
		}
		mDrawerList.setSelector(R.color.menu_pressed);
		mDrawerList.setAdapter(mAdapter);
		mDrawerList.setOnItemClickListener(new ListMenuViewClick());
	}

	@SuppressWarnings("static-access")
	private void Analytical(String result)
	{
		Log.d("abc", result);
		mReal_Version = Utils.getVersion(this);
		try
		{
			// Expected shape: an "information" object with summary, contentUrl, version and
			// picture, plus a top-level "channelList" array. A missing key throws JSONException,
			// which ends the parse; fields set before that point keep their new values.
			JSONObject jsonObject = new JSONObject(result);
			JSONObject object = jsonObject.getJSONObject("information");
			JsonIntroduction.setText(object.getString("summary"));
			mUrl = object.getString("contentUrl");
			appVersion = object.getString("version");
			// getInstance is static, hence the static-access suppression; calling it through the
			// field gives the same shared loader.
			imageLoader.getInstance().displayImage(object.getString("picture"),
					(ImageView) findViewById(R.id.image_guide), options);
			JSONArray obj = jsonObject.getJSONArray("channelList");
			listView.setGroupIndicator(null);
			// A fresh list drops any pinned rows merged earlier. callbackKey.succeed calls addItem
			// right after this to merge them again. On the cache path from onCreate, they come
			// back when onResume runs addItem.
			items = new ArrayList<Level1>();
			// The JSON entry of each item, so the folder pass below stays in step with items.
			ArrayList<JSONObject> entries = new ArrayList<JSONObject>();

			for (int a = 0; a < obj.length(); a++)
			{
				JSONObject o = obj.getJSONObject(a);
				// 事项版本低于当前版本时才进入事项列表显示
				if (mReal_Version.compareTo(o.getString("version")) > 0)
				{
					Level1 level1 = new Level1();
					level1.setTitle(o.getString("title"));
					level1.setMessage(o.getString("description"));
					level1.setImageUrl(o.getString("icon"));
					level1.setVersion(o.getString("version"));
					level1.setTop(false);

					try
					{
						// Android's getString also returns numbers as text, so a numeric channel
						// such as 5 becomes "5". If the channel is the empty string, getInt
						// throws; if the key is missing, getString throws. In both cases the
						// exception is caught and setChannel is skipped, and rows left with a null
						// channel are treated as folders by the pass below.
						if (o.getString("channel").isEmpty() != true)
						{
							level1.setChannel(o.getString("channel"));
						} else
						{
							level1.setChannel(String.valueOf(o.getInt("channel")));
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					// items and entries grow together, so index a in one matches index a in the
					// other during the folder pass.
					items.add(level1);
					entries.add(o);
				}
			}

			// 没有频道的事项解析其下级列表
			for (int a = 0; a < items.size(); a++)
			{
				if (items.get(a).getChannel() == null)
				{
					JSONObject o = entries.get(a);
					JSONArray obj2 = o.getJSONArray("channelList");
					for (int i = 0; i < obj2.length(); i++)
					{
						JSONObject o2 = obj2.getJSONObject(i);
						Level2 level2 = new Level2();
						level2.setTitle(o2.getString("title"));
						level2.setMessage(o2.getString("description"));
						level2.setImageUrl(o2.getString("icon"));
						level2.setVersion(o2.getString("version"));
						try
						{
							if (o2.getString("channel").isEmpty() != true)
							{
								level2.setChannel(o2.getString("channel"));
							} else
							{
								level2.setChannel(String.valueOf(o2.getInt("channel")));
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						items.get(a).getChild().add(level2);
					}

					// Index k of the children matches index k of obj2, because every element of
					// obj2 was appended as one child, in order, by the loop above.
					for (int k = 0; k < items.get(a).getChild().size(); k++)
					{
						if (items.get(a).getChild().get(k).getChannel() == null)
						{
							JSONObject ob = obj2.getJSONObject(k);
							JSONArray obj3 = ob.getJSONArray("channelList");
							for (int j = 0; j < obj3.length(); j++)
							{
								JSONObject o3 = obj3.getJSONObject(j);
								Level3 level3 = new Level3();
								level3.setTitle(o3.getString("title"));
								level3.setMessage(o3.getString("description"));
								level3.setImageUrl(o3.getString("icon"));
								level3.setVersion(o3.getString("version"));
								try
								{
									if (o3.getString("channel").isEmpty() != true)
									{
										level3.setChannel(o3.getString("channel"));
									} else
									{
										level3.setChannel(String.valueOf(o3.getInt("channel")));
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								items.get(a).getChild().get(k).getChild().add(level3);
							}
						}
					}
				}
			}
			// Each parse builds a new adapter, bound to the list view below.
			mMainAdapter = new MainAdapter(getApplicationContext(), mOnItemClickListener);
			listView.setAdapter(mMainAdapter);
			// The height follows every change of the rows: a new list, a pin, opening or closing a folder.
			listView.getAdapter().registerDataSetObserver(new DataSetObserver()
			{
				@Override
				public void onChanged()
				{
					setListViewHeightBasedOnChildren(listView);
				}
			});
			// This notify fires the observer above, which measures the new rows and sets the list
			// view's height.
			mMainAdapter.notifyDataSetChanged();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	// Callback for the configuration request. Only succeed does real work: it caches the response,
	// parses it and merges the pins. Failure, timeout and no-network leave the current list as it
	// is.
	private NetworkRequest.RequestCallback callbackKey = new NetworkRequest.RequestCallback()
	{
		@Override
		public boolean canceled()
		{
			return false;
		}

		@Override
		public boolean succeed(String result)
		{

			SharedPreferences RequestPreferences = getSharedPreferences(
					"Request", MODE_PRIVATE);
			SharedPreferences.Editor Requesteditor = RequestPreferences.edit();
			// Saves the response before parsing, so the next launch on network type 0 can read it
			// even if this parse throws part-way.
			Requesteditor.putString("config", result);
			Requesteditor.putBoolean("isRequest", true);
			Requesteditor.commit();

			Analytical(result);
			// Must follow Analytical, which has just replaced items with an unpinned list.
			addItem();
			return false;
		}

		@Override
		public boolean failed()
		{
			System.out.println("请求失败！");
			return false;
		}

		@Override
		public boolean networkNotAvaliable()
		{
			return false;
		}

		@Override
		public boolean timeout()
		{
			return false;
		}
	};

	// 请求服务器列表

	private void RequsetConfig()
	{
		Log.d("abc", Utils.getVersion(this));
		// The query string carries the platform name and this app's version; the response goes to
		// callbackKey.
		NetworkRequest requestConfig = new NetworkRequest(
				this,
				"https://www.app-service.example/tyjk/get/pushdata" + "?d=android"
						+ "&v=" + Utils.getVersion(this),
				null, null, callbackKey);
		requestConfig.execute();
	}

	private void launchLiveView()
	{
		getResources().getInteger(R.integer.channelid);
	}

	// 普通事物调用NewChannelActivity2，Url来源于列表

	private void inStart()
	{
		// The extra keys here have no package-name prefix, unlike those sent to DetailedActivity.
		Intent intent = new Intent(this, NewChannelActivity2.class);
		Log.d("abc", mchannel);
		intent.putExtra(".CHANNELID", mchannel);
		intent.putExtra(".TITLE", mChannelTitle);
		intent.putExtra(".MESSAGE", mChannelMsg);
		intent.putExtra(".URL", mChannelUrl);
		intent.putExtra(".VERSION", appVersion);
		startActivity(intent);
	}

	// 频道不是ty编号时，打开NewChannelActivity，频道来源于Json(mNewChannel)

	private void StartNewChannel()
	{
		Intent intent = new Intent(this, NewChannelActivity.class);
		intent.putExtra(".CHANNELID", mNewChannel);
		intent.putExtra(".TITLE", mChannelTitle);
		intent.putExtra(".MESSAGE", mChannelMsg);
		intent.putExtra(".URL", mChannelUrl);
		intent.putExtra(".VERSION", appVersion);
		startActivity(intent);
	}

	// 退出程序

	private void exitBy2Click()
	{
		// First press: sets the flag, starts a Timer that clears it after 2000 ms, and shows a
		// toast. A second press inside that window finishes the activity and ends the process with
		// System.exit(0). For example, presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s
		// just start a new window.
		if (!isExit)
		{
			isExit = true;
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					isExit = false;
				}
			}, 2000);
			Toast.makeText(getApplication(), "再点击一次退出", Toast.LENGTH_SHORT).show();
		} else
		{
			finish();
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled;
		// Only the first key-down of a back press counts, so holding the key does not repeat. An
		// open drawer is closed instead of starting the exit sequence.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
			{
				mDrawerLayout.closeDrawer(GravityCompat.START);
			} else
			{
				exitBy2Click();
			}
			handled = true;
		} else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private class ListMenuViewClick implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			// Every row, the clicked one included, is given check "0".
			mAdapter.getData().get(position).check = "0";
			for (int i = 0; i < mAdapter.getData().size(); i++)
			{
				if (i != position)
				{
					mAdapter.getData().get(i).check = "0";
				}
			}
			mAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(listView);

			switch (position)
			{
			// 我的收藏
			case 0:
				Intent intent2 = new Intent(MainActivity.this,
						CollectionActivity.class);
				startActivity(intent2);
				break;

			// 设置
			case 1:
				Intent intent1 = new Intent(MainActivity.this,
						SettingActivity.class);
				startActivity(intent1);
				break;

			// 清除缓存
			case 2:
				// Clears the application data through DataCleanManager, deletes two folders on
				// external storage, and empties the "down" preferences.
				MobclickAgent.onEvent(activity, "clear");
				DataCleanManager.cleanApplicationData(getApplication());
				File file = new File("/sdcard/tianyan/");
				DataCleanManager.deleteFile(file);
				File file2 = new File("/sdcard/tydown/");
				DataCleanManager.deleteFile(file2);

				SharedPreferences preferences = getSharedPreferences("down", MODE_PRIVATE);
				preferences.edit().clear().commit();

				Toast.makeText(getApplication(), "清除完成", Toast.LENGTH_SHORT).show();
				break;

			// 常见问题

			case 3:
				MobclickAgent.onEvent(activity, "question");
				String url = "https://www.app-service.example/tyjk/get/faq";
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, WebViewActivity.class);
				intent.putExtra(getPackageName() + ".URL", url);
				MainActivity.this.startActivity(intent);
				break;

			// 意见反馈

			case 4:
				MobclickAgent.onEvent(activity, "Suggest");
				Intent intent4 = new Intent(MainActivity.this,
						SuggestActivity.class);
				startActivity(intent4);
				break;

			// 版本升级

			case 5:
				// Sets "isUpdate" true, closes the drawer, then runs the same update check that
				// onCreate starts.
				MobclickAgent.onEvent(activity, "UpateVersion");
				SharedPreferences update2 = getSharedPreferences("Update", MODE_PRIVATE);
				SharedPreferences.Editor updateeditor2 = update2.edit();
				updateeditor2.putBoolean("isUpdate", true);
				updateeditor2.commit();
				mDrawerLayout.closeDrawer(GravityCompat.START);
				UpateVersion uv = new UpateVersion(activity);
				uv.updateVersion();
				break;

			// 关于天眼

			case 6:
				MobclickAgent.onEvent(activity, "about");
				Intent intent6 = new Intent(MainActivity.this,
						AboutActivity.class);
				startActivity(intent6);
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onResume()
	{
		// super.onResume must still be called on this early exit, because the platform expects it
		// from every onResume.
		if (mMainAdapter == null)
		{
			super.onResume();
			return;
		}
		// The TopRefresh flag is read and then cleared before anything acts on it, so it triggers
		// one refresh at most.
		SharedPreferences TopRefresh = getSharedPreferences("TopRefresh", MODE_PRIVATE);
		boolean repeat = TopRefresh.getBoolean("TopBool", false);
		TopRefresh.edit().clear().commit();
		SharedPreferences prefs = getSharedPreferences("code_top", MODE_PRIVATE);
		boolean CodeTop = prefs.getBoolean("code_top", false);
		// code_top wins over TopBool. Both flags are used up in this one resume, since the
		// TopRefresh file was already cleared above.
		if (CodeTop)
		{
			RequsetConfig();
			SharedPreferences.Editor Editprefs = prefs.edit();
			Editprefs.putBoolean("code_top", false);
			Editprefs.commit();
		} else if (repeat)
		{
			RequsetConfig();
			SharedPreferences.Editor EditTopRefresh = TopRefresh.edit();
			EditTopRefresh.putBoolean("TopBool", false);
			EditTopRefresh.commit();
		} else
		{
			// With no refresh asked for, the pinned entries are merged into the current items
			// without a network request.
			addItem();
		}

		mMainAdapter.notifyDataSetChanged();
		listView.setFocusable(false);
		super.onResume();
		MobclickAgent.onResume(activity);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause()
	{

		super.onPause();
		MobclickAgent.onPause(activity);
	}

	// 添加置顶频道

	@SuppressWarnings("deprecation")
	private void addItem()
	{
		Ttitle = getTitleTop(getApplication(), 10);
		Tmsg = getMsgTop(getApplication(), 10);
		Turl = getUrlTop(getApplication(), 10);
		Tchannel = getChannelTop(getApplication(), 10);
		// Always true, since the arrays have length 10.
		if (Tchannel.length > 0)
		{
			int a;
			for (a = 0; a < Ttitle.length; a++)
			{
				if (Utils.iStr(Tchannel[a]))
				{
					Level1 level = new Level1();
					level.setTitle(Ttitle[a]);
					level.setMessage(Tmsg[a]);
					level.setImageUrl(Turl[a]);
					level.setChannel(Tchannel[a]);
					level.setTop(true);
					// Removes the existing row for this channel, including a pinned copy from an
					// earlier run, so calling addItem again does not pile up duplicates. The pin
					// then goes to position 0.
					for (int b = 0; b < items.size(); b++)
					{
						if (Tchannel[a].equals(items.get(b).getChannel()))
						{
							items.remove(b);
						}
					}
					// Later pins end up above earlier ones. With pins A then B, the list starts B,
					// A, and then the rest.
					items.add(0, level);
				}
			}
			mMainAdapter.notifyDataSetChanged();
		}
	}
	// 动态适应列表显示
	public void setListViewHeightBasedOnChildren(ExpandableListView listView)
	{
		// 获取listview的adapter
		android.widget.ListAdapter listAdapter = listView.getAdapter();
		// The list view has no adapter until Analytical has run.
		if (listAdapter == null)
		{
			return;
		}
		int totalHeight = 0;
		// getAdapter() on an ExpandableListView returns the flattened adapter, so this counts the
		// groups and children that are visible right now, including the rows of expanded folders.
		int len = listAdapter.getCount();
		// listAdapter.getCount()返回数据项的数目
		for (int i = 0; i < len; i++)
		{
			// 计算子项View 的宽高
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) asks for the row's natural size with no limits on width or height.
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three rows of 80 pixels with 2-pixel dividers give 240 + 2 × 2 = 244 pixels.
		params.height = totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1);
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	// Inner class with no data of its own; every count and lookup reads the outer items field as
	// it stands at call time.
	class MainAdapter extends ThreeLevelExpandableAdapter
	{
		public MainAdapter(Context context,
				AdapterView.OnItemClickListener litener)
		{
			super(context, litener);
		}

		@Override
		public int getGroupCount()
		{
			return items.size();
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return items.get(groupPosition).getChild().size();
		}

		@Override
		public Level1 getGroup(int groupPosition)
		{
			return items.get(groupPosition);
		}

		@Override
		public Level2 getChild(int groupPosition, int childPosition)
		{
			return items.get(groupPosition).getChild().get(childPosition);
		}

		/**
		 * Every id is 0 and hasStableIds is false, so the list relies on positions rather than
		 * ids.
		 */
		@Override
		public long getGroupId(int groupPosition)
		{
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return 0;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		// 一级列表的item布局
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent)
		{
			// A new holder is made on each call, but for a recycled view it is replaced by the one
			// stored in the view's tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null)
			{

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.group_view, null);// 一级列表布局

				holder.image = (ImageView) convertView
						.findViewById(R.id.group_icon);
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.group_title);
				holder.textMessage = (TextView) convertView
						.findViewById(R.id.group_message);
				holder.detailed = (ImageView) convertView
						.findViewById(R.id.group_detailed);
				holder.arrow = (ImageView) convertView
						.findViewById(R.id.group_arrow);
				holder.frame = (ImageView) convertView
						.findViewById(R.id.group_fl_click);
				holder.circle = (ImageView) convertView
						.findViewById(R.id.group_circle);
				holder.top = (CircleImageView) convertView
						.findViewById(R.id.group_top);
				holder.top_tv = (TextView) convertView
						.findViewById(R.id.group_top_tv);
				holder.detailed_tv = (TextView) convertView
						.findViewById(R.id.group_detailed_tv);
				holder.mCircleImageView = (CircleImageView) convertView
						.findViewById(R.id.group_circle_view);

				convertView.setTag(holder);

			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// 判断是否是置顶事务，若是则显示置顶。

			if (items.get(groupPosition).isTop())
			{
				holder.top_tv.setText("顶");
				holder.top.setVisibility(View.VISIBLE);
				holder.top_tv.setVisibility(View.VISIBLE);
				Log.d("abc", "istop");
			} else
			{
				holder.top.setVisibility(View.GONE);
				holder.top_tv.setVisibility(View.GONE);
			}

			// 有频道时显示点击区域，点击后打开对应频道

			if (items.get(groupPosition).getChannel() != null)
			{
				holder.arrow.setVisibility(View.VISIBLE);
				holder.frame.setVisibility(View.VISIBLE);
				holder.frame.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						mChannelTitle = items.get(groupPosition).getTitle();
						mChannelMsg = items.get(groupPosition).getMessage();
						mChannelUrl = items.get(groupPosition).getImageUrl();
						// The "ty" prefix plus a numeric remainder, as judged by Utils.isNumeric,
						// goes to NewChannelActivity2 with the prefix removed. For example,
						// "ty123" gives mchannel "123". Any other channel goes to
						// NewChannelActivity unchanged.
						if (items.get(groupPosition).getChannel().startsWith("ty")
								&& Utils.isNumeric(items.get(groupPosition).getChannel().substring(2)))
						{
							mchannel = items.get(groupPosition).getChannel().substring(2);
							Log.d("abc", items.get(groupPosition).getChannel().substring(0, 2));
							inStart();
						} else
						{
							mNewChannel = items.get(groupPosition).getChannel();
							StartNewChannel();
						}
					}
				});
			} else
			{
				holder.arrow.setVisibility(View.VISIBLE);
				holder.frame.setVisibility(View.GONE);
			}

			holder.detailed_tv.setText("详情");
			holder.textTitle.setText(items.get(groupPosition).getTitle());

			holder.textMessage.setText(items.get(groupPosition).getMessage());

			holder.detailed.setImageResource(R.drawable.detailed);
			// Resource 0 clears any image, so the frame stays an invisible touch target over the
			// row.
			holder.frame.setImageResource(0);

			// "default_icon" is a marker for the bundled circle drawable; any other value is
			// loaded as a URL by the image loader.
			if (items.get(groupPosition).getImageUrl().equals("default_icon"))
			{
				holder.circle.setImageResource(R.drawable.icon_circle);
			} else
			{
				imageLoader.getInstance().displayImage(
						items.get(groupPosition).getImageUrl(), holder.circle,
						options);
			}

			// The detail icon and the detail text below both open DetailedActivity with the same
			// four extras; their keys carry the package-name prefix.
			holder.detailed.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MainActivity.this,
							DetailedActivity.class);
					intent.putExtra(getPackageName() + ".CHANNELID",
							items.get(groupPosition).getChannel());
					intent.putExtra(getPackageName() + ".TITLE",
							items.get(groupPosition).getTitle());
					intent.putExtra(getPackageName() + ".MESSAGE",
							items.get(groupPosition).getMessage());
					intent.putExtra(getPackageName() + ".URL",
							items.get(groupPosition).getImageUrl());
					startActivity(intent);
				}
			});

			holder.detailed_tv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MainActivity.this,
							DetailedActivity.class);
					intent.putExtra(getPackageName() + ".CHANNELID",
							items.get(groupPosition).getChannel());
					intent.putExtra(getPackageName() + ".TITLE",
							items.get(groupPosition).getTitle());
					intent.putExtra(getPackageName() + ".MESSAGE",
							items.get(groupPosition).getMessage());
					intent.putExtra(getPackageName() + ".URL",
							items.get(groupPosition).getImageUrl());

					startActivity(intent);
				}
			});

			return convertView;
		}

		@Override
		public int getThreeLevelCount(int firstLevelPosition,
				int secondLevelPosition)
		{
			// Number of third-level rows under one second-level row, read straight from the model
			// tree.
			return getGroup(firstLevelPosition).getChild().get(secondLevelPosition).getChild().size();
		}

		// 二级列表的item布局
		@Override
		public View getSecondLevleView(int firstLevelPosition,
				int secondLevelPosition, boolean isExpanded, View convertView,
				ViewGroup parent)
		{
			ViewHolder holder = new ViewHolder();
			if (convertView == null)
			{

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.second_levle_view, null);

				holder.image = (ImageView) convertView
						.findViewById(R.id.second_icon);
				holder.detailed = (ImageView) convertView
						.findViewById(R.id.second_detailed);
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.second_title);
				holder.textMessage = (TextView) convertView
						.findViewById(R.id.second_message);
				holder.arrow = (ImageView) convertView
						.findViewById(R.id.second_arrow);
				holder.frame = (ImageView) convertView
						.findViewById(R.id.second_fl_click);
				holder.circle = (ImageView) convertView
						.findViewById(R.id.second_circle);

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// 文字被省略时显示详情按钮
			Layout l = holder.textMessage.getLayout();
			if (l != null)
			{
				int lines = l.getLineCount();
				if (lines > 0)
				{
					int ellipsisCount = l.getEllipsisCount(lines - 1);
					if (ellipsisCount > 0)
					{
						holder.detailed.setVisibility(View.VISIBLE);

					} else
					{
						holder.detailed.setVisibility(View.GONE);
					}
				}
			}
			if (items.get(firstLevelPosition).getChild().get(secondLevelPosition).getChannel() != null)
			{
				// Unlike group rows, a second-level row that has a channel hides its arrow.
				holder.arrow.setVisibility(View.GONE);
				holder.frame.setVisibility(View.VISIBLE);
				holder.frame.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						mChannelTitle = items.get(firstLevelPosition).getChild().get(secondLevelPosition).getTitle();
						mChannelMsg = items.get(firstLevelPosition).getChild().get(secondLevelPosition).getMessage();
						mChannelUrl = items.get(firstLevelPosition).getChild().get(secondLevelPosition).getImageUrl();
						// Only the "ty" prefix is checked here, with no numeric test. For example,
						// "tyabc" gives mchannel "abc" and opens NewChannelActivity2.
						if (items.get(firstLevelPosition).getChild().get(secondLevelPosition).getChannel().startsWith("ty"))
						{
							mchannel = items.get(firstLevelPosition).getChild().get(secondLevelPosition).getChannel().substring(2);
							inStart();
						} else
						{
							mNewChannel = items.get(firstLevelPosition).getChild().get(secondLevelPosition).getChannel();
							StartNewChannel();
						}
					}
				});
			} else
			{
				holder.arrow.setVisibility(View.VISIBLE);
				holder.frame.setVisibility(View.GONE);
			}

			holder.textTitle.setText(items.get(firstLevelPosition).getChild().get(secondLevelPosition).getTitle());
			holder.textMessage.setText(items.get(firstLevelPosition).getChild().get(secondLevelPosition).getMessage());

			holder.detailed.setImageResource(R.drawable.detailed);
			holder.circle.setImageResource(R.drawable.circle);
			holder.frame.setImageResource(0);

			// The entry's icon loads into holder.image, while the circle gets the static ring
			// drawable.
			imageLoader.getInstance().displayImage(items.get(firstLevelPosition).getChild().get(secondLevelPosition).getImageUrl(), holder.image, options);

			holder.detailed.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MainActivity.this,
							DetailedActivity.class);
					intent.putExtra(getPackageName() + ".CHANNELID",
							items.get(firstLevelPosition).getChild().get(secondLevelPosition).getChannel());
					intent.putExtra(getPackageName() + ".TITLE", items
							.get(firstLevelPosition).getChild().get(secondLevelPosition)
							.getTitle());
					intent.putExtra(getPackageName() + ".MESSAGE", items
							.get(firstLevelPosition).getChild().get(secondLevelPosition)
							.getMessage());
					intent.putExtra(getPackageName() + ".URL", items
							.get(firstLevelPosition).getChild().get(secondLevelPosition)
							.getImageUrl());
					startActivity(intent);
				}
			});

			return convertView;
		}

		// 三级列表的item布局
		@Override
		public View getThreeLevleView(int firstLevelPosition,
				int secondLevelPosition, int ThreeLevelPosition,
				View convertView, ViewGroup parent)
		{
			ViewHolder holder = new ViewHolder();
			if (convertView == null)
			{

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.three_levle_view, null);

				holder.image = (ImageView) convertView
						.findViewById(R.id.three_icon);
				holder.detailed = (ImageView) convertView
						.findViewById(R.id.three_detailed);
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.three_title);
				holder.textMessage = (TextView) convertView
						.findViewById(R.id.three_message);
				holder.circle = (ImageView) convertView
						.findViewById(R.id.three_circle);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textTitle.setText(getGrandChild(firstLevelPosition,
					secondLevelPosition, ThreeLevelPosition).getTitle());
			holder.textMessage.setText(getGrandChild(firstLevelPosition,
					secondLevelPosition, ThreeLevelPosition).getMessage());

			holder.detailed.setImageResource(R.drawable.detailed);
			holder.circle.setImageResource(R.drawable.circle);

			imageLoader.getInstance().displayImage(
					getGrandChild(firstLevelPosition, secondLevelPosition,
							ThreeLevelPosition).getImageUrl(), holder.image,
					options);

			// The whole third-level row is the click target; there is no separate frame at this
			// level.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mChannelTitle = getGrandChild(firstLevelPosition,
							secondLevelPosition, ThreeLevelPosition).getTitle();
					mChannelMsg = getGrandChild(firstLevelPosition,
							secondLevelPosition, ThreeLevelPosition).getMessage();
					mChannelUrl = getGrandChild(firstLevelPosition,
							secondLevelPosition, ThreeLevelPosition).getImageUrl();

					if (items
							.get(firstLevelPosition)
							.getChild()
							.get(secondLevelPosition)
							.getChild()
							.get(ThreeLevelPosition)
							.getChannel().startsWith("ty"))
					{
						mchannel = getGrandChild(firstLevelPosition, secondLevelPosition, ThreeLevelPosition).getChannel().substring(2);
						inStart();
					} else
					{
						mNewChannel = items.get(firstLevelPosition).getChild()
								.get(secondLevelPosition).getChild()
								.get(ThreeLevelPosition).getChannel();
						StartNewChannel();
					}
				}
			});

			holder.detailed.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MainActivity.this,
							DetailedActivity.class);
					intent.putExtra(getPackageName() + ".CHANNELID", items
							.get(firstLevelPosition).getChild()
							.get(secondLevelPosition).getChild()
							.get(ThreeLevelPosition).getChannel());
					intent.putExtra(getPackageName() + ".TITLE", items
							.get(firstLevelPosition).getChild()
							.get(secondLevelPosition).getChild()
							.get(ThreeLevelPosition).getTitle());
					intent.putExtra(getPackageName() + ".MESSAGE", items
							.get(firstLevelPosition).getChild()
							.get(secondLevelPosition).getChild()
							.get(ThreeLevelPosition).getMessage());
					intent.putExtra(getPackageName() + ".URL", items
							.get(firstLevelPosition).getChild()
							.get(secondLevelPosition).getChild()
							.get(ThreeLevelPosition).getImageUrl());
					startActivity(intent);
				}
			});

			return convertView;
		}

		@Override
		public Level3 getGrandChild(int groupPosition,
				int childPosition, int grandChildPosition)
		{
			// Goes down the model tree through getChild, the same path as the long chains used
			// elsewhere in this adapter.
			return getChild(groupPosition, childPosition).getChild().get(grandChildPosition);
		}
	}

	// One holder type for all three levels. The second level leaves top, top_tv, detailed_tv and
	// mCircleImageView null; the third also leaves arrow and frame null.
	private class ViewHolder
	{
		ImageView image = null;
		ImageView detailed = null;
		ImageView circle = null;
		ImageView arrow = null;
		TextView textTitle = null;
		TextView textMessage = null;
		ImageView frame = null;
		CircleImageView top = null;
		TextView detailed_tv = null;
		TextView top_tv = null;
		CircleImageView mCircleImageView = null;
	}

	protected void loadNativeLibs() throws UnsatisfiedLinkError, RuntimeException
	{
		// Any UnsatisfiedLinkError or RuntimeException is passed to onCreate's catch, which shows
		// the error and stops setup.
		IMetaioSDKAndroid.loadNativeLibs();
	}

	// Reads a JSON array string from the "Top_title" file and key, defaulting to "[]", into an
	// array of fixed length. Slots not filled stay "". If 12 values are stored, the first 10 are
	// copied, index 10 throws, the exception is caught and the filled array is returned. Malformed
	// JSON leaves every slot "". The next three methods do the same for their own file.
	private String[] getTitleTop(Context context, int arrayLength)
	{

		SharedPreferences prefs = context
				.getSharedPreferences("Top_title", MODE_PRIVATE);

		String[] resArray = new String[arrayLength];
		Arrays.fill(resArray, "");
		try
		{
			JSONArray jsonArray = new JSONArray(
					prefs.getString("Top_title", "[]"));
			for (int i = 0; i < jsonArray.length(); i++)
			{
				resArray[i] = jsonArray.getString(i);
			}

			return resArray;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return resArray;
	}

	// Same as getTitleTop, reading the "Top_msg" file and key.
	private String[] getMsgTop(Context context, int arrayLength)
	{

		SharedPreferences prefs = context
				.getSharedPreferences("Top_msg", MODE_PRIVATE);

		String[] resArray = new String[arrayLength];
		Arrays.fill(resArray, "");
		try
		{
			JSONArray jsonArray = new JSONArray(
					prefs.getString("Top_msg", "[]"));
			for (int i = 0; i < jsonArray.length(); i++)
			{
				resArray[i] = jsonArray.getString(i);
			}

			return resArray;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return resArray;
	}

	// Same as getTitleTop, reading the "Top_url" file and key.
	private String[] getUrlTop(Context context, int arrayLength)
	{

		SharedPreferences prefs = context
				.getSharedPreferences("Top_url", MODE_PRIVATE);

		String[] resArray = new String[arrayLength];
		Arrays.fill(resArray, "");
		try
		{
			JSONArray jsonArray = new JSONArray(
					prefs.getString("Top_url", "[]"));
			for (int i = 0; i < jsonArray.length(); i++)
			{
				resArray[i] = jsonArray.getString(i);
			}

			return resArray;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return resArray;
	}

	// Same as getTitleTop, reading the "Top_channel" file and key; the entries line up by index
	// with those of the other three.
	private String[] getChannelTop(Context context, int arrayLength)
	{

		SharedPreferences prefs = context
				.getSharedPreferences("Top_channel", MODE_PRIVATE);

		String[] resArray = new String[arrayLength];
		Arrays.fill(resArray, "");
		try
		{
			JSONArray jsonArray = new JSONArray(
					prefs.getString("Top_channel", "[]"));
			for (int i = 0; i < jsonArray.length(); i++)
			{
				resArray[i] = jsonArray.getString(i);
			}

			return resArray;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return resArray;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	// Runs the cloud plugin initialization off the main thread, then checks its result back on the
	// main thread.
	private class CloudPluginInitializerTask extends AsyncTask<Integer, Integer, Integer>
	{
		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			return MetaioCloudPlugin.initialize(this, getApplicationContext());
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
		}

		@Override
		protected void onPostExecute(Integer result)
		{

			// Any result other than 0 is shown through Utils.showErrorForCloudPluginResult and
			// stops here; only 0 goes on to launchLiveView.
			if (result.intValue() != 0)
			{
				Utils.showErrorForCloudPluginResult(result, MainActivity.this);
				return;
			}
			launchLiveView();

		}
	}
}
