/*
 * Downloads a channel package by POST on a background thread and reports the outcome to the UI
 * through a Handler. downexecute starts a RequestThread. That thread checks connectivity, sends
 * form-encoded parameters with an If-Modified-Since header read from the "down" preferences under
 * the channel name, and acts on the status code. On 200 it writes the body to FilePath, publishes
 * progress and asks the hosting NewChannelActivity2 to extract; on 304 it reuses an extracted
 * folder or clears the stored timestamp. The Context must be a NewChannelActivity2 for those
 * paths, and mHandler turns the Message code into callback calls and toasts.
 */
package com.jalvaria.tianyan.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaria.tianyan.R;
import com.jalvaria.tianyan.main.NewChannelActivity2;
import com.jalvaria.tianyan.main.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;

public class NetworkRequest2 extends AsyncTask<Void, Integer, Long> {

	/**
	 * Result codes carried in Message.what; mHandler also receives
	 * HttpURLConnection.HTTP_NOT_FOUND (404) as a code of its own, which differs from all of
	 * these.
	 */
	public static final int REQUEST_FAILED = 0;
	public static final int REQUEST_SUCCEED = 1;
	public static final int CONNECTION_TIMEOUT = 2;
	public static final int NETWORK_NOT_AVALIABLE = 3;
	public static final int REQUEST_CANCELED = 4;

	private String mUrl;// 请求地址
	private Context mContext;
	private HashMap<String, Object> mParams;
	private RequestCallback2 mCallback;// 回调
	/**
	 * Set by cancel from any thread and read once, after a 200 response arrives and before any
	 * body is read.
	 */
	private volatile boolean isCancled = false;
	private RequestThread mRequestThread;
	/**
	 * Destination of the downloaded zip; with a trailing .zip removed it names the extraction
	 * folder checked on 304, and mHandler deletes it on failure.
	 */
	private String FilePath;
	private File mFile;
	private String mChannel;

	private TextView mText;
	private ProgressBar mProgressBar;

	public NetworkRequest2(Context context, String url, String path,
			HashMap<String, Object> params, RequestCallback2 callback,
			ProgressBar progressBar, TextView text, String channel) {
		this.mUrl = url;
		this.mParams = params;
		this.FilePath = path;
		this.mContext = context;
		this.mCallback = callback;
		this.mChannel = channel;
		this.mProgressBar = progressBar;
		this.mText = text;
	}

	public void downexecute() {
		// A Thread can be started only once, so a new one is made when none exists or the last one
		// finished; a still-running thread is left alone and a second call starts nothing.
		if (mRequestThread == null || mRequestThread.getState() == Thread.State.TERMINATED) {
			mRequestThread = new RequestThread();
		}
		if (!mRequestThread.isAlive())
			mRequestThread.start();
	}

	public void cancel() {
		isCancled = true;
	}

	private class RequestThread extends Thread {

		@Override
		public void run() {
			Message msg = new Message();
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// A null NetworkInfo means no active network and leads to the NETWORK_NOT_AVALIABLE
			// branch.
			if (ni != null && ni.isAvailable() && ni.isConnected()) {
				HttpURLConnection conn = null;
				InputStream is = null;
				OutputStream os = null;
				ByteArrayOutputStream bos = null;
				try {
					URL url = new URL(mUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// 设置If-Modified-Since发送请求
					SharedPreferences preferences = mContext
							.getSharedPreferences("down", Activity.MODE_PRIVATE);
					// Value stored by saveLastModified after a complete download; sending it lets
					// the server answer 304 with no body.
					String LastModified = preferences.getString(mChannel, null);
					if (Utils.iStr(LastModified)) {
						conn.setRequestProperty("If-Modified-Since",
								LastModified);
					}
					conn.connect();

					// Builds key=value pairs joined by & in map iteration order, URL-encoding only
					// String values; e.g. id "a b" and n 3 give id=a+b&n=3, and deleteCharAt drops
					// the trailing &.
					if (mParams != null && mParams.size() > 0) {
						StringBuilder sb = new StringBuilder();
						for (String key : mParams.keySet()) {
							sb.append(key).append("=");
							Object obj = mParams.get(key);
							if (obj instanceof String) {
								String value = (String) obj;
								sb.append(URLEncoder.encode(value, "UTF-8"));
							} else {
								sb.append(obj);
							}
							sb.append("&");
						}
						sb.deleteCharAt(sb.length() - 1);
						os = conn.getOutputStream();
						os.write(sb.toString().getBytes());
					}
					switch (conn.getResponseCode()) {

					case HttpURLConnection.HTTP_OK: {
						Log.d("DownLoaderTask", "200");
						mFile = new File(FilePath);
						// -1 when the server sends no Content-Length, which selects the
						// unknown-length branches below.
						int length = conn.getContentLength();
						is = conn.getInputStream();
						// 下载资源
						BufferedInputStream bin = new BufferedInputStream(
								conn.getInputStream());
						bos = new ByteArrayOutputStream();
						os = new FileOutputStream(mFile);
						byte[] buf = new byte[1024];
						int len = 0;
						byte[] buffer = new byte[1024];

						int size = 0;
						long filesize;
						if (isCancled) {
							msg.what = REQUEST_CANCELED;
							break;
						}
						// 内容很短时是服务器返回的状态文字，读出来交给Handler；长度未知（分块传输）时是压缩包本身
						if (length >= 0 && length < 100) {
							while ((len = is.read(buf)) != -1) {

								bos.write(buf, 0, len);
							}
							msg.obj = new String(bos.toByteArray(), "UTF-8");
						}

						// When no status text was read, len starts at 0 and counts bytes written;
						// progress covers 0 to 80 of the bar, e.g. 512 of 1024 bytes gives 40.
						while ((size = bin.read(buffer)) != -1) {
							len += size;
							os.write(buffer, 0, size);
							// 计算已经下载的百分比,并发布进度（长度未知时无从计算）
							if (length > 0)
								publishProgress((int) (((float) len / length) * 100.0f * 0.8));
							// Reaching the advertised length saves the Last-Modified header and
							// requests extraction from inside the loop.
							if (len == length) {
								// 保存服务器返回时间
								saveLastModified(conn, mChannel, mContext);
								((NewChannelActivity2) mContext).doZipExtractorWork();
							}
						}
						// With unknown length, the bytes written become the expected length, so
						// the size check below compares against what was actually received.
						if (length < 0) {// 长度未知时，读完后再保存时间并解压
							length = len;
							saveLastModified(conn, mChannel, mContext);
							((NewChannelActivity2) mContext).doZipExtractorWork();
						}
						msg.what = REQUEST_SUCCEED;
						try {
							// The on-disk size is compared with length; a mismatch becomes
							// REQUEST_FAILED unless status text was captured, and mHandler then
							// deletes the file.
							filesize = getFileSizes(new File(FilePath));
							// 状态文字不写入文件；其余下载不完整时算失败
							if (filesize != length && msg.obj == null) {
								msg.what = REQUEST_FAILED;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
						break;
					case HttpURLConnection.HTTP_NOT_MODIFIED:// 304
					{
						Log.d("DownLoaderTask", "304");
						// 取地址中".zip"前的路径,用来定位解压好的zip的解压路径
						Pattern p = Pattern.compile("\\.zip$");
						Matcher m = p.matcher(FilePath);
						File f = new File(m.replaceAll("") + "/tianyanShow.xml");
						if (f.exists()) {// 如果该地址有文件，说明已经解压了,直接取出显示
							((NewChannelActivity2) mContext).doTask();
						} else {// 如果该地址没有文件，就清除本地保存的时间戳，重下

							// preferences is already the "down" store read above
							Editor editor = preferences.edit();
							// With the timestamp cleared, the next request sends no
							// If-Modified-Since and gets the full package; this run still reports
							// REQUEST_SUCCEED with no text, which mHandler ignores.
							editor.putString(mChannel, null);
							editor.commit();
						}
					}
						msg.what = REQUEST_SUCCEED;
						break;
					case HttpURLConnection.HTTP_NOT_FOUND:
						Log.d("DownLoaderTask", "404");
						// The status code itself is the Message code, so mHandler can show a
						// channel-specific message.
						msg.what = HttpURLConnection.HTTP_NOT_FOUND;
						break;
					default:
						msg.what = REQUEST_FAILED;
						Log.d("DownLoaderTask", conn.getResponseCode() + "");
					}
				} catch (MalformedURLException e) {
					msg.what = REQUEST_FAILED;
					e.printStackTrace();
				} catch (ConnectTimeoutException | SocketTimeoutException e) {
					e.printStackTrace();
					msg.what = CONNECTION_TIMEOUT;
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = REQUEST_FAILED;
				} finally {// 最后发送结果并关闭流
					// The message goes out before the streams are closed, and errors while closing
					// are ignored.
					mHandler.sendMessage(msg);
					try {
						if (bos != null)
							bos.close();
						if (is != null)
							is.close();
						if (os != null)
							os.close();
					} catch (IOException e) {

					}
				}
			} else {
				msg.what = NETWORK_NOT_AVALIABLE;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	protected Long doInBackground(Void... arg0) {
		// Only starts RequestThread and returns at once; the download result reaches the UI
		// through mHandler, not onPostExecute.
		downexecute();
		return null;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Long result) {
		if (isCancelled()) {
			return;
		}

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Picks a stage label: below 5 is info fetch, 5 to 79 download, 80 to 100 loading; the
		// download loop scales by 0.8 and so reports at most 80, and values outside 0 to 100 leave
		// the text unchanged.
		int progress = values[0];
		mProgressBar.setVisibility(View.VISIBLE);
		if (progress < 5) {

			mText.setText("频道信息获取..." + progress + "%");
		} else if (progress >= 5 && progress < 80) {
			mText.setText("频道资源下载..." + progress + "%");
		} else if (progress == 80) {
			mText.setText("频道资源加载...80%");
		} else if (progress > 80 && progress < 100) {
			mText.setText("频道资源加载..." + progress + "%");
		} else if (progress == 100) {
			mText.setText("频道资源加载..." + progress + "%");
		}
		mProgressBar.setProgress(values[0]);
	}

	/**
	 * mHandler shows its own toast, and for failures deletes the file, only when the matching
	 * method returns false.
	 */
	public interface RequestCallback2 {
		boolean succeed(String result);

		boolean failed();

		boolean timeout();

		boolean canceled();

		boolean networkNotAvaliable();
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_SUCCEED: {// 下载成功
				// A known status string shows its toast; any other text, or a null obj, does
				// nothing.
				String tostr = (String) msg.obj;
				if (mCallback != null && Utils.iStr(tostr)) {
					if (tostr.equals("channel_not_exists")) {
						Toast.makeText(mContext, "频道不存在", Toast.LENGTH_SHORT)
								.show();
					} else if (tostr.equals("channel_not_active")) {
						Toast.makeText(mContext, "频道被禁止", Toast.LENGTH_SHORT)
								.show();
					}else if (tostr.equals("create_zip_package_failure")) {
						Toast.makeText(mContext, "创建zip包失败", Toast.LENGTH_SHORT)
								.show();
					}else if (tostr.equals("ar_is_null")) {
						Toast.makeText(mContext, "频道为空，请增加AR", Toast.LENGTH_SHORT)
								.show();
					}else if (tostr.equals("xml_cannot_empty")) {
						Toast.makeText(mContext, "XML文件不能为空", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			}
			case REQUEST_FAILED: {// 下载失败
				// failed is called first, and the file is deleted only if it returns false; with
				// no callback nothing is deleted or shown.
				if (mCallback != null && !mCallback.failed()) {
					File file = new File(FilePath);
					file.delete();

					Toast.makeText(mContext, R.string.request_failed,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case HttpURLConnection.HTTP_NOT_FOUND: {// 下载失败
				if (mCallback != null && !mCallback.failed()) {
					File file = new File(FilePath);
					file.delete();

					Toast.makeText(mContext, "频道为空，请增加AR",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case CONNECTION_TIMEOUT:// 连接超时
				if (mCallback != null && !mCallback.timeout()) {
					Toast.makeText(mContext, R.string.connection_timeout,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case NETWORK_NOT_AVALIABLE:// 无网络
				if (mCallback != null && !mCallback.networkNotAvaliable()) {
					Toast.makeText(mContext, R.string.network_not_avaliable,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_CANCELED:// 请求取消
				if (mCallback != null && !mCallback.canceled()) {
					Toast.makeText(mContext, R.string.task_caceled,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run afterwards.
			return false;
		}

	});

	// 保存服务器返回时间
	private static void saveLastModified(HttpURLConnection http,
			String channel, Context context) throws UnsupportedEncodingException {
		// Matches the header key "Last-Modified" exactly, case included, and stores its value
		// under the channel name in "down", where run reads it back as If-Modified-Since.
		Map<String, String> header = getHttpResponseHeader(http);
		for (Map.Entry<String, String> entry : header.entrySet()) {
			if ("Last-Modified".equals(entry.getKey())) {// the status line has no key
				String lastModified = entry.getValue();
				SharedPreferences preferences = context.getSharedPreferences(
						"down", Activity.MODE_PRIVATE);
				Editor editor = preferences.edit();
				editor.putString(channel, lastModified);
				// 提交之前不能直接读取到修改的值
				editor.commit();
			}
		}
	}

	// 读取全部响应头
	private static Map<String, String> getHttpResponseHeader(
			HttpURLConnection http) throws UnsupportedEncodingException {
		Map<String, String> header = new LinkedHashMap<String, String>();
		// Walks header indices until getHeaderField returns null; index 0 is usually the status
		// line with a null key, and a repeated key keeps its last value.
		for (int i = 0;; i++) {
			String value = http.getHeaderField(i);
			if (value == null)
				break;
			header.put(http.getHeaderFieldKey(i), value);
		}
		return header;
	}

	public long getFileSizes(File f) throws Exception {
		long s = 0;
		if (f.exists()) {
			FileInputStream fis = new FileInputStream(f);
			// available() on the opened file stands in for its length here; a missing file gives
			// 0.
			s = fis.available();
			fis.close();
		}
		return s;
	}

}
