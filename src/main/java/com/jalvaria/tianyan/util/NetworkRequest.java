/*
 * Runs one HTTP POST per execute call on a background thread and reports the outcome through a
 * RequestCallback. The caller supplies a URL, optional form parameters, an optional file path and
 * a callback. execute starts a RequestThread, which checks connectivity, posts the form-encoded
 * parameters, reads the body and fills one Message whose what is one of the five status codes.
 * That Message is sent to mHandler, which calls the matching callback method and shows a default
 * toast when the callback returns false. cancel sets a volatile flag that the reading loop polls
 * between chunks.
 */
package com.jalvaria.tianyan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalvaria.tianyan.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

public class NetworkRequest {

    /**
     * These values serve as Message.what codes; since a new Message starts with what 0, any path
     * that never sets what is reported as REQUEST_FAILED.
     */
    public final static int REQUEST_FAILED = 0; //请求执行失败
    public final static int REQUEST_SUCCEED = 1; //请求执行成功
    public final static int CONNECTION_TIMEOUT = 2; //请求连接超时
    public final static int NETWORK_NOT_AVALIABLE = 3; //网络连接不可用
    public final static int REQUEST_CANCELED = 4; //请求被取消

    private String mUrl;
    private HashMap<String, Object> mParams;
    private RequestCallback mCallback;
    private Context context;
    private String FilePath;

    private RequestThread mRequestThread;

    /**
     * Written by cancel and read by RequestThread on different threads, hence volatile; nothing in
     * the class resets it to false.
     */
    private volatile boolean isCancled = false;

    /**
     * Built during construction, so it binds to the constructing thread's Looper; the callbacks
     * and toasts run on that thread, which must therefore have a Looper, such as the main thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_SUCCEED:
                    if (mCallback != null)
                        mCallback.succeed((String) msg.obj);
                    break;
                case REQUEST_FAILED:
                    // The default toast appears only if a callback exists and returns false; with
                    // a null callback nothing is shown for any status.
                    if (mCallback != null && !mCallback.failed())
                        Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show();
                    break;
                case CONNECTION_TIMEOUT:
                    if (mCallback != null && !mCallback.timeout())
                        Toast.makeText(context, R.string.connection_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_NOT_AVALIABLE:
                    if (mCallback != null && !mCallback.networkNotAvaliable())
                        Toast.makeText(context, R.string.network_not_avaliable, Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_CANCELED:
                    if (mCallback != null && !mCallback.canceled())
                        Toast.makeText(context, R.string.task_caceled, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    /**
     * 建立一个新的网络请求，直接传入一个请求路径，一个请求的参数，由回调方法处理数据
     * 可以直接调用execute方法直接执行线程
     *
     * @param context
     * @param url
     * @param FilePath
     * @param params
     * @param callback
     */
    public NetworkRequest(Context context, String url, String FilePath, HashMap<String, Object> params, RequestCallback callback) {
        this.mUrl = url;
        this.mParams = params;
        this.FilePath = FilePath;
        this.context = context;
        this.mCallback = callback;
    }

    /**
     * 执行请求
     */
    public void execute() {
        // A Thread can be started only once, so a run that has finished is followed by a new
        // thread; a call while a run is under way does nothing.
        if (mRequestThread == null || mRequestThread.getState() == Thread.State.TERMINATED)
            mRequestThread = new RequestThread();
        if (!mRequestThread.isAlive())
            mRequestThread.start();
    }

    /**
     * 取消线程的执行
     */
    public void cancel() {
        isCancled = true;
    }

    public interface RequestCallback {

        /**
         * 数据返回成功
         *
         * @param result
         * @return <strong>true</strong> 该事件被拦截，不做默认处理
         */
        boolean succeed(String result);

        /**
         * 数据返回失败
         *
         * @return <strong>true</strong> 该事件被拦截，不做默认处理
         */
        boolean failed();

        /**
         * 请求超时
         *
         * @return <strong>true</strong> 该事件被拦截，不做默认处理
         */
        boolean timeout();

        /**
         * 网络状态不可用
         *
         * @return <strong>true</strong> 该事件被拦截，不做默认处理
         */
        boolean networkNotAvaliable();

        /**
         * 请求被取消
         *
         * @return <strong>true</strong> 该事件被拦截，不做默认处理
         */
        boolean canceled();
    }


    private class RequestThread extends Thread {

        @Override
        public void run() {
            // One Message per run: each outcome sets its what, and either the network check or the
            // finally block sends it.
            Message msg = new Message();
            // 检查网络是否可用
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network, or one that is not connected, ends the run here without opening a
            // connection.
            if (info == null || !info.isAvailable() || !info.isConnected()) {
                msg.what = NETWORK_NOT_AVALIABLE;
                mHandler.sendMessage(msg);
                return;
            }
            InputStream is = null;
            ByteArrayOutputStream baos = null;
            OutputStream writer = null;
            try {
                URL httpUrl = new URL(mUrl);
                HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
                // A 15000 ms limit applies to connecting and to each read; exceeding it raises
                // SocketTimeoutException, reported as CONNECTION_TIMEOUT.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // With null or empty params nothing is written, though the method stays POST.
                if (mParams != null && mParams.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    // Example: {a="x y", n=5} builds a=x+y&n=5, in HashMap iteration order; only
                    // String values are URL-encoded, and others are appended through their
                    // toString form.
                    for (String key : mParams.keySet()) {
                        sb.append(key);
                        sb.append("=");
                        Object value = mParams.get(key);
                        if (value instanceof String) {
                            sb.append(URLEncoder.encode((String) value, "UTF-8"));
                        } else {
                            sb.append(value);
                        }
                        sb.append("&");
                    }
                    // Drops the trailing '&' left after the last pair.
                    sb.deleteCharAt(sb.length() - 1);
                    writer = conn.getOutputStream();
                    // getBytes without a charset encodes with the platform default.
                    writer.write(sb.toString().getBytes());
                }
                is = conn.getInputStream();
                // The getInputStream call just above sends the request, and for error statuses
                // HttpURLConnection throws IOException there, giving REQUEST_FAILED; any other
                // code except 200 leaves what at 0, also REQUEST_FAILED.
                int code = conn.getResponseCode();
                if (code == 200) {
                    baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        // Cancellation is checked between 1024-byte chunks; returning here still
                        // runs finally, which sends REQUEST_CANCELED.
                        if (isCancled) {
                            msg.what = REQUEST_CANCELED;
                            return;
                        }
                        baos.write(buffer, 0, len);
                    }
                    // If cancel lands after the last chunk, this block is skipped and what stays
                    // 0, so the run reports REQUEST_FAILED.
                    if (!isCancled) {
                        String result = new String(baos.toByteArray());
                        // This decode uses the platform charset and serves only the emptiness
                        // test; the delivered result is decoded as UTF-8.
                        if (TextUtils.isEmpty(result)) {
                            msg.what = REQUEST_FAILED;
                        } else {
                            if (FilePath != null) {
                                File file = new File(FilePath);
                                // An existing file is left as it is, and the response is delivered
                                // either way.
                                if (!file.exists()) {
                                    FileOutputStream fileWriter = new FileOutputStream(file);
                                    baos.writeTo(fileWriter);
                                    fileWriter.close();
                                }
                                msg.what = REQUEST_SUCCEED;
                                msg.obj = new String(baos.toByteArray(), "UTF-8");
                            } else {
                                msg.what = REQUEST_SUCCEED;
                                msg.obj = new String(baos.toByteArray(), "UTF-8");
                            }
                        }
                    }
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
            } finally {
                // The message is queued before the streams close and is handled later on
                // mHandler's thread; errors while closing are ignored.
                mHandler.sendMessage(msg);
                try {
                    if (baos != null)
                        baos.close();
                    if (is != null)
                        is.close();
                    if (writer != null)
                        writer.close();
                } catch (IOException e) {

                }
            }
        }
    }
}
