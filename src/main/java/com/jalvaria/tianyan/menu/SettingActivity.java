/*
 * Shows the settings screen and stores the home-channel switch in the "SwitchCode" preferences,
 * which SplashActivity reads at startup. The switch code is 0 when on and 1 when off; it is read
 * in onCreate and mirrored by the icon and the label colour. Tapping the label opens the saved
 * home channel when the switch is on. Ids made of "ty" plus a number are stripped and go to
 * NewChannelActivity2, and all others go to NewChannelActivity. A second switch only flips its
 * icon and an in-memory value, and native libraries are loaded before any view is wired.
 */
package com.jalvaria.tianyan.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.umeng.analytics.MobclickAgent;
import com.jalvaria.tianyan.R;
import com.jalvaria.tianyan.main.NewChannelActivity;
import com.jalvaria.tianyan.main.NewChannelActivity2;
import com.jalvaria.tianyan.main.Utils;

public class SettingActivity extends Activity 
{
	private ImageView mfanhui;
	private ImageView mSwitch;
	private ImageView mSwitch2;
	private int mSwitchCode;
	/**
	 * Alternates between 1 and 2 on each tap and is never saved, so it starts at 1 each time the
	 * activity is created.
	 */
	private int mSwitch2Code=1;
	private TextView mText;
	private String mSwitchChannel;
	private String mchannel;
	private String mChannelTitle;
	private String mChannelMsg;
	private String mChannelUrl;
	/**
	 * Name of the preferences file; the switch value is also stored inside it under the key
	 * "SwitchCode".
	 */
	private static final String SHAREDPREFERENCES_SwitchCode = "SwitchCode";
	private int message;
    protected void loadNativeLibs()throws UnsatisfiedLinkError, RuntimeException
    {
        IMetaioSDKAndroid.loadNativeLibs();
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		
		try
		{
			loadNativeLibs();
		}
		catch (Exception | UnsatisfiedLinkError e)
		{
			Utils.showErrorForCloudPluginResult(104, this);
			
			// Returning here leaves every listener unset and mSwitchCode unread.
			return;
		}
		
		mSwitch=(ImageView) findViewById(R.id.setting_swt);
		mSwitch2=(ImageView) findViewById(R.id.setting_swt2);
		mfanhui=(ImageView) findViewById(R.id.setting_title_fanhui);
		mText=(TextView) findViewById(R.id.textView1);
		mfanhui.setOnClickListener(new MyListener());
		mSwitch.setOnClickListener(new MyListener());
		mSwitch2.setOnClickListener(new MyListener());
		mText.setOnClickListener(new MyListener());
		
		
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_SwitchCode,MODE_PRIVATE);
		// Defaults to 1, so the switch shows as off until it has been turned on once.
		mSwitchCode=preferences.getInt("SwitchCode", 1);
		SwitchShow();
		
	}
	
	@SuppressLint("ResourceAsColor")
	private void SwitchShow() {
		// Only 0 means on; any other stored value shows the off icon and text colour.
		if (mSwitchCode==0) {
			mSwitch.setImageResource(R.drawable.on);
			mText.setTextColor(getResources().getColor(R.color.title));
		}else {
			mSwitch.setImageResource(R.drawable.off);  
			mText.setTextColor(getResources().getColor(R.color.text));
		}
	}



	private class MyListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			SharedPreferences mySharedPreferences= getSharedPreferences(SHAREDPREFERENCES_SwitchCode, Activity.MODE_PRIVATE);
			// An editor is opened on every click but is committed only by the first switch.
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			switch (v.getId())
			{
			case R.id.setting_title_fanhui://返回
				finish();
				break;
			case R.id.setting_swt://开关1
				if(mSwitchCode==0)
				{
					mSwitch.setImageResource(R.drawable.off);
					mText.setTextColor(getResources().getColor(R.color.text));
					mSwitchCode=1;
				}else if(mSwitchCode==1){
					mSwitch.setImageResource(R.drawable.on);
					mText.setTextColor(getResources().getColor(R.color.title));
					mSwitchCode=0;
				}
				editor.putInt("SwitchCode", mSwitchCode);
				// commit() writes synchronously, so SplashActivity sees the new value on its next
				// launch.
				editor.commit();
				break;
			case R.id.setting_swt2://开关2
				if(mSwitch2Code==1){
					mSwitch2Code=2;
					mSwitch2.setImageResource(R.drawable.off);
				}else if(mSwitch2Code==2){
					mSwitch2Code=1;
					mSwitch2.setImageResource(R.drawable.on);
				}
				break;
			case R.id.textView1://进入设定主页频道
				SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_SwitchCode,MODE_PRIVATE);
				mSwitchChannel = preferences.getString("mChannel", "");
				System.out.println("mChannel"+mSwitchChannel);
				// The channel opens only when Utils.iStr accepts the stored id and the switch is
				// on.
				if (Utils.iStr(mSwitchChannel)&&mSwitchCode==0) {
					mChannelTitle = preferences.getString("SwitchTitle", "天眼");
					mchannel = mSwitchChannel;
					mChannelMsg = preferences.getString("SwitchMsg", "");
					mChannelUrl = preferences.getString("SwitchUrl", "");
					// Only ids "ty" followed by a number get the prefix stripped, e.g. "ty42"
					// becomes "42"; a one-character id such as "7" opens as it is.
					if (mSwitchChannel.startsWith("ty")&&Utils.isNumeric(mSwitchChannel.substring(2))) {
						mchannel = mSwitchChannel.substring(2);
						inStart();
					}else {
						mchannel = mSwitchChannel;
						StartNewChannel();
					}
				}else{
					// With an accepted id but the switch off, the tap does nothing; the toast
					// appears only when Utils.iStr rejects the id.
					if(!Utils.iStr(mSwitchChannel)){
						Toast.makeText(getApplication(), "当前未设置主页频道", Toast.LENGTH_SHORT).show(); 
					}
				}
				break;
			}
		}
	}

	/**
	 * Unlike the splash, neither launcher here finishes this activity, so back returns to the
	 * settings screen.
	 */
	private void StartNewChannel() {
        Intent intent = new Intent(SettingActivity.this, NewChannelActivity.class);
        intent.putExtra( ".CHANNELID", mchannel);
        intent.putExtra(".TITLE", mChannelTitle);
		intent.putExtra(".MESSAGE", mChannelMsg);
		intent.putExtra(".URL", mChannelUrl);
        startActivity(intent);
	}
    private void inStart(){
        Intent intent = new Intent(SettingActivity.this, NewChannelActivity2.class);
        Log.d("abc", mchannel);
        intent.putExtra( ".CHANNELID", mchannel);
        intent.putExtra(".TITLE", mChannelTitle);
		intent.putExtra(".MESSAGE", mChannelMsg);
		intent.putExtra(".URL", mChannelUrl);
        startActivity(intent);
    }
	@Override  
	 protected void onPause() {  
	  super.onPause();  
	  MobclickAgent.onPause(this);
	 }  
	 

	@SuppressLint("ResourceAsColor") 
	@Override  
	 protected void onResume() {  
	  super.onResume();  
	  MobclickAgent.onResume(this);
	 }
}
