/*
 * Collects feedback text and posts it, with the app's version code, to the feedback endpoint
 * through NetworkRequest. A reply whose JSON status is 200 has its "describe" text shown as a
 * toast, and the screen closes. Other replies, timeouts, failures and cancellations show nothing
 * and leave the screen open. The back image and the back key close it without sending anything.
 */
package com.jalvaria.tianyan.menu;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalvaria.tianyan.R;
import com.jalvaria.tianyan.util.NetworkRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends Activity implements View.OnClickListener {
	
	private ImageView mfanhui;
	private ImageView submit;
	private String imformation;
	private EditText mEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_suggest);
		
		mfanhui=(ImageView) findViewById(R.id.suggest_title_fanhui);
		submit=(ImageView)findViewById(R.id.suggest_title_submit);
		mEt=(EditText) findViewById(R.id.suggest_et);
		
		mfanhui.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Only the first back event closes the screen and consumes it; held-key repeats and other
		// keys get the default handling.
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
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.suggest_title_fanhui:
			finish();
			break;
		case R.id.suggest_title_submit:
			// The text is trimmed but not checked, so an empty message is still sent.
			imformation=mEt.getText().toString().trim();
			RequsetSubmit();
			break;
		default:
			break;
		}
	}
	
	//获取版本号并提交反馈
	private void RequsetSubmit() 
	{
		// Stays 0 if the package lookup fails, and 0 is then sent as the version.
		int appVersion = 0;
	    PackageManager manager = this.getPackageManager();
	    try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		    appVersion = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    
		HashMap<String, Object> paramsSubmit = new HashMap<String, Object>();
		paramsSubmit.put("content", imformation);
		paramsSubmit.put("version", appVersion);
		NetworkRequest requestSubmit = new NetworkRequest(SuggestActivity.this, "https://www.app-vendor.example/api/feedback/android" , null, paramsSubmit, callbackSubmit); 
		requestSubmit.execute();
	}
	
	private NetworkRequest.RequestCallback callbackSubmit = new NetworkRequest.RequestCallback() {
		
		@Override
		public boolean timeout() 
		{
			return false;
		}
		
		@Override
		public boolean succeed(String result) 
		{
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A missing or non-integer status, or a body that is not JSON, throws a
				// JSONException that is only logged.
				int status = jsonObject.getInt("status");
				// Any status other than 200 leaves the screen open without a message.
				if(status==200){
				String feedback = jsonObject.getString("describe");
				Toast.makeText(getApplication(), feedback, Toast.LENGTH_LONG).show(); 
				finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Returns false on every path, the same as the other callbacks.
			return false;
		}
		
		@Override
		public boolean networkNotAvaliable() 
		{
			return false;
		}
		
		@Override
		public boolean failed() 
		{
			return false;
		}
		
		@Override
		public boolean canceled() 
		{
			return false;
		}
	};
	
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
