/*
 * Shows the splash layout, loads the native AR libraries, and posts a GO_HOME message to mHandler
 * after a fixed delay. On the first launch it first calls DataCleanManager.cleanSharedPreference
 * and records that the app has been opened. When GO_HOME arrives, the handler reads the
 * "SwitchCode" preferences that SettingActivity writes. If the home-channel switch is on, it opens
 * NewChannelActivity or NewChannelActivity2 with the saved channel id, title, message and URL;
 * otherwise it opens MainActivity, and it finishes itself in both cases. onDestroy removes the
 * pending message, and analytics sessions follow onResume and onPause.
 */
package com.jalvaria.tianyan.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.metaio.cloud.plugin.MetaioCloudPlugin;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.umeng.analytics.MobclickAgent;
import com.jalvaria.tianyan.R;
import com.jalvaria.tianyan.util.DataCleanManager;

import java.util.regex.Pattern;

public class SplashActivity extends Activity
{
	
	/**
	 * Fixed wait of 3000 ms before GO_HOME fires, used on the first launch and on later launches
	 * alike.
	 */
	private final static long SPLASH_DELAY_MILLIS = 3000;
	/**
	 * Read from the "first_pref" file in init; it is true when the key was never written, so a
	 * fresh install counts as a first launch.
	 */
	boolean isFirstIn = false;
	
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	/**
	 * Compared with msg.what by mHandler2; as an int field it starts at 0.
	 */
	private int message;
	private int mchannel;
	private int mSwitchCode;
	private String mChannelTitle;
	private String mChannelMsg;
	private String mChannelUrl;
	private String mSwitchChannel;
    
	protected void loadNativeLibs()throws UnsatisfiedLinkError, RuntimeException
	{
		IMetaioSDKAndroid.loadNativeLibs();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash);
		
		try
		{
			// If loading throws, the error is shown and onCreate returns before init, so no
			// GO_HOME is scheduled and the splash is not left by this path.
			loadNativeLibs();
		}
		catch (Exception | UnsatisfiedLinkError e)
		{
			Utils.showErrorForCloudPluginResult(104, this);
			
			return;
		}

		MobclickAgent.updateOnlineConfig(this);
		
		init();

	}
	
	private void init() {
        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        isFirstIn = preferences.getBoolean("isFirstIn", true);
        Log.d("abc", "isFirstIn"+isFirstIn);
        if (!isFirstIn) {
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
            
        }
        else {
            // 首次启动：清除保存的设置，3秒后发送GO_HOME消息
        	DataCleanManager.cleanSharedPreference(getApplicationContext());
        	// The flag is written with commit() after the cleanup call, so false is stored
        	// synchronously and later launches take the other branch.
        	preferences.edit().putBoolean("isFirstIn", false).commit();
        	mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        	
        }
    }

    private void goHome() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case GO_HOME:
            	SharedPreferences preferences = getSharedPreferences("SwitchCode",MODE_PRIVATE);
            	// The defaults are an empty channel and switch code 1, so with no saved settings
            	// the else branch below calls goHome().
            	mSwitchChannel = preferences.getString("mChannel", "");
            	mSwitchCode=preferences.getInt("SwitchCode", 1);
            	Log.d("abc", ""+ mSwitchChannel);
            	// Only a stored 0 opens the saved home channel; any other code goes to
            	// MainActivity.
            	if(mSwitchCode==0){
            		// contains() matches "ty" anywhere and replaceAll strips every occurrence, so
            		// "ty42" becomes "42" and "atyb" becomes "ab"; ids without "ty" go to
            		// NewChannelActivity unchanged.
            		if(mSwitchChannel.contains("ty")){
            			Pattern p=Pattern.compile("ty");
            			mSwitchChannel = p.matcher(mSwitchChannel).replaceAll("");
            			mChannelTitle = preferences.getString("SwitchTitle", "天眼");
        				mChannelMsg = preferences.getString("SwitchMsg", "");
        				mChannelUrl = preferences.getString("SwitchUrl", "");
        				SharedPreferences.Editor editor = preferences.edit();
        				// Marks, in the same "SwitchCode" file, that the channel was opened
        				// through the home-channel setting.
        				editor.putBoolean("HomeChannel", true);
        				editor.commit();
            			Intent intent = new Intent(SplashActivity.this, NewChannelActivity2.class);
            			intent.putExtra(".CHANNELID", mSwitchChannel);
            			intent.putExtra(".TITLE", mChannelTitle);
            			intent.putExtra(".MESSAGE", mChannelMsg);
            			intent.putExtra(".URL", mChannelUrl);
            			startActivity(intent);
            			// finish() removes the splash, so back from the channel does not return to
            			// it.
            			finish();
            		}else {
            			mChannelTitle = preferences.getString("SwitchTitle", "天眼");
        				mChannelMsg = preferences.getString("SwitchMsg", "");
        				mChannelUrl = preferences.getString("SwitchUrl", "");
            			SharedPreferences.Editor editor = preferences.edit();
        				editor.putBoolean("HomeChannel", true);
        				editor.commit();
            			Intent intent = new Intent(SplashActivity.this, NewChannelActivity.class);
            			intent.putExtra(".CHANNELID", mSwitchChannel);
            			intent.putExtra(".TITLE", mChannelTitle);
            			intent.putExtra(".MESSAGE", mChannelMsg);
            			intent.putExtra(".URL", mChannelUrl);
            			startActivity(intent);
            			finish();
					}
					Log.d("abc", mSwitchChannel);
            	}else{
            		goHome();
            	}
                break;
            case GO_GUIDE :
            	goHome();
            	break;
            }
            super.handleMessage(msg);
        };
    };
    
	
	/**
	 * Runs MetaioCloudPlugin.initialize off the main thread, then on the main thread either
	 * launches the configured channel or shows the error for the returned code.
	 */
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
            // A result of 0 is treated as success; the Integer is unboxed for the comparison.
            if (result == 0)
            {
            	launchLiveView();
            }
            else
            {
                Utils.showErrorForCloudPluginResult(result, SplashActivity.this);
            }
		}
	}
	
	private void launchLiveView()
	{
	    int myChannelId = getResources().getInteger(R.integer.channelid);
	    // A channelid resource of -1 means no channel is launched and the splash stays open.
	    if (myChannelId != -1)
	    {
	    	startChannel(myChannelId, true);
	    }
	}
	
	/**
	 * Opens ChannelView with the mchannel, title, message and URL fields, then finishes this
	 * activity whatever andFinishActivity holds.
	 */
	public void startChannel(int channelId, boolean andFinishActivity)
	{
        Intent intent = new Intent(SplashActivity.this, ChannelView.class);
        intent.putExtra( ".CHANNELID", mchannel);
        intent.putExtra(".TITLE", mChannelTitle);
		intent.putExtra(".MESSAGE", mChannelMsg);
		intent.putExtra(".URL", mChannelUrl);
        startActivity(intent);
        this.finish();
        
	}
	
	@Override  
	 protected void onPause() {  
	  super.onPause();  
	    MobclickAgent.onPause(this);
	 }  
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler2 = new Handler() {
        // Overriding dispatchMessage replaces the default dispatch, so handleMessage and posted
        // Runnables are not run; only a message whose what equals the message field starts the
        // channel.
        public void dispatchMessage(Message msg) {
            if (message==msg.what) {
                startChannel(mchannel, false);
            }
        };
    };

	@Override  
	 protected void onResume() {  
	  super.onResume();  
	  MobclickAgent.onResume(this);
	 }

	/** Leaving during the delay (back) drops the pending GO_HOME, so nothing opens afterwards. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(GO_HOME);
	}
	
}
