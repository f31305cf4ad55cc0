/*
 * Shows a camera preview from the cloud SDK, receives its match results and, when the start button
 * is pressed, extracts the app's assets before opening CVSPhotos. onCreate starts the preview and
 * builds a main-thread Handler. matchCallback may post message 0 to that Handler to stop matching,
 * and it shows a toast of the result on the UI thread. The start button runs AssetsExtracter in
 * the background. On success it reveals the WebView, launches CVSPhotos and stops the preview; on
 * failure it finishes the activity. onResume and onPause start and stop the preview and the
 * WebView timers.
 */
package com.jalvaria.tianyan.realmax;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.metaio.sdk.MetaioDebug;
import com.metaio.tools.io.AssetsManager;
import com.vallevia.cloud.sdk.IMatchCallback;
import com.vallevia.cloud.sdk.RealmaxCloudSDK;
import com.jalvaria.tianyan.R;
import com.jalvaria.tianyan.main.Utils;

import java.io.IOException;

/**
 * Implements IMatchCallback for the SDK's match results and handles the start button's click.
 */
public class CVSsplashActivity extends Activity implements IMatchCallback, View.OnClickListener {

    private String piccText = "PICC要写的文字";
    /**
     * UI Element
     */
    private Button mCVSstart;
    private WebView mWebView;

    private Handler mHandler;

    private RealmaxCloudSDK realmaxCloudSDK;

    boolean mLaunchingTutorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cvssplash);
        realmaxCloudSDK = new RealmaxCloudSDK(this);
        // onResume, which Android calls right after onCreate, calls startPreview again with the
        // same view id.
        realmaxCloudSDK.startPreview(R.id.cvs_view);
        initWidget();
        // Built in onCreate on the main thread, so handleMessage runs there; what 0 is the only
        // case it acts on.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        Log.d("abc", "aaaaaaaaaaaaaaaaaa");
                        realmaxCloudSDK.stopMatching();
                        break;
                }
            }
        };
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        mCVSstart = (Button) findViewById(R.id.cvs_start);
        mCVSstart.setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.webview);
    }

    private AssetsExtracter mTask;

    @Override
    public void matchCallback(int returnCode, final String identifier, String metadata) {
        Log.d("abc", "return code: " + returnCode);
        Log.d("abc", "identifier: " + identifier);
        Log.d("abc", "metadata: " + metadata);
        // TODO 分析数据
        if (Utils.iStr(identifier) || returnCode != 0) {
            Message message = new Message();
            message.what = 0;
            mHandler.sendMessage(message);
        }
        // The toast is posted to the UI thread through runOnUiThread and shows both the return
        // code and the identifier.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CVSsplashActivity.this, "return code: " + returnCode + "identifier: " + identifier, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cvs_start:
                // 相机扫描启动
                // A click while an extraction is still running is ignored.
                if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
                    break;
                }
                // An AsyncTask instance can execute only once, so each accepted click creates a
                // new one; the 0 argument is not read by doInBackground.
                mTask = new AssetsExtracter();
                mTask.execute(0);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        realmaxCloudSDK.startPreview(R.id.cvs_view);
        mWebView.resumeTimers(); // 对WebView WebViews控制
        mLaunchingTutorial = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.pauseTimers(); // 对WebView WebViews控制
        // Frees the camera; onResume starts the preview again.
        realmaxCloudSDK.stopPreview();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history and only leaves the activity when there is none.
        if (mWebView.canGoBack())
            mWebView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private class AssetsExtracter extends AsyncTask<Integer, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                AssetsManager.extractAllAssets(getApplicationContext(), false);
            } catch (IOException e) {
                MetaioDebug.printStackTrace(Log.ERROR, e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                // 将WebView的滚动条消除
                mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                mWebView.setVisibility(View.VISIBLE);
                Intent intent = new Intent(CVSsplashActivity.this, CVSPhotos.class);
                startActivity(intent);
                // The preview is also stopped after a successful extraction. onResume starts it
                // again when the user returns.
                realmaxCloudSDK.stopPreview();
            } else {
                MetaioDebug.log(Log.ERROR, "Error extracting assets, closing the application...");
                // Ends this activity when extraction fails.
                CVSsplashActivity.this.finish();
            }
        }
    }
}
