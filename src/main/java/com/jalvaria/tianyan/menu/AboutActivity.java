/*
 * Shows a title-less about screen. Its back image and the back key close it, and its underlined
 * link opens the vendor site in the cloud plugin's WebViewActivity. Analytics sessions are tied to
 * onResume and onPause.
 */
package com.jalvaria.tianyan.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.metaio.cloud.plugin.view.WebViewActivity;
import com.umeng.analytics.MobclickAgent;
import com.jalvaria.tianyan.R;

@SuppressLint("InlinedApi")
public class AboutActivity extends Activity implements View.OnClickListener {

	private TextView mLink;
	private ImageView mFanhui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		
		mFanhui=(ImageView) findViewById(R.id.about_title_fanhui);
		mLink=(TextView) findViewById(R.id.about_7);
	    // setFlags replaces all paint flags with the underline flag alone rather than adding it to
	    // them.
	    mLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		mLink.setOnClickListener(this);
		mFanhui.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{	
		case R.id.about_title_fanhui:
			finish();
			break;
		case R.id.about_7:
            Intent intent = new Intent(this, WebViewActivity.class);
            // The extra key is prefixed with the package name, unlike the bare ".URL" keys the
            // channel screens use.
            intent.putExtra(getPackageName() + ".URL", "http://www.app-vendor.example");
            startActivity(intent);
            break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Only the first back event finishes the screen and consumes it; repeats from a held key
		// and all other keys get the default handling.
		if((keyCode==KeyEvent.KEYCODE_BACK) && (event.getRepeatCount()==0))
		{
			this.finish();
			bRet = true;
		}
		else
		{
			bRet = super.onKeyDown(keyCode, event);
		}
		
		return bRet;
	}

	
	@Override  
	 protected void onPause() {  
	  super.onPause();  
	    MobclickAgent.onPause(this);
	 }  
	 

	@Override  
	 protected void onResume() {  
	  super.onResume();  
	  MobclickAgent.onResume(this);
	 }
}
