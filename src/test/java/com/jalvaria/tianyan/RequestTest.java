/*
 * Checks the app's request helpers against the local HTTPS server brought up by Server.start. One
 * test checks the signature fields that Post.getPostField adds. The other runs NetworkRequest
 * against several URLs and records, as one string, which callback each run reached and the text of
 * the last toast.
 */
package com.jalvaria.tianyan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.jalvaria.tianyan.util.NetworkRequest;
import com.jalvaria.tianyan.util.Post;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestTest
{
	@BeforeClass
	public static void server() throws Exception
	{
		Server.start();
	}

	@Test
	public void postFieldsAreSignedWithTheTime() throws Exception
	{
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("channel", "1001");
		Post.getPostField(fields);
		String time = fields.get("time");
		// The map ends with three entries: the given channel plus the added time and authKey.
		assertEquals(3, fields.size());
		byte[] md5 = MessageDigest.getInstance("MD5").digest((time + "YOUR_AUTH_KEY").getBytes(StandardCharsets.UTF_8));
		// "%032x" pads the unsigned digest to 32 lowercase hex digits, so a digest with leading
		// zero bytes still compares equal.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), fields.get("authKey"));
	}

	/** Runs a request (runs times) and returns which callbacks it ended in; each lets the default toast show. */
	private static String request(String url, boolean cancel, int runs) throws Exception
	{
		StringBuilder outcome = new StringBuilder();
		NetworkRequest request = new NetworkRequest(RuntimeEnvironment.getApplication(), url, null, null,
				new NetworkRequest.RequestCallback()
				{
					public boolean succeed(String result)
					{
						outcome.append("succeed");
						return false;
					}

					public boolean failed()
					{
						outcome.append("failed");
						return false;
					}

					public boolean timeout()
					{
						outcome.append("timeout");
						return false;
					}

					public boolean networkNotAvaliable()
					{
						outcome.append("no network");
						return false;
					}

					public boolean canceled()
					{
						outcome.append("canceled");
						return false;
					}
				});
		if (cancel)
		{
			// Cancelling before execute makes the run end in canceled, without any other callback
			// being recorded.
			request.cancel();
		}
		// Clearing earlier toasts makes getTextOfLatestToast report only this request; it gives
		// null when none was shown, as in the success cases.
		ShadowToast.reset();
		for (int run = 0; run < runs; run++)
		{
			int before = outcome.length();
			request.execute();
			// before is taken anew for each run, so the wait ends only when this run has appended
			// its own outcome.
			Server.await("the request's outcome", () -> outcome.length() > before);
		}
		// Two successful runs, for example, give "succeedsucceed null".
		return outcome + " " + ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void requestOutcomes() throws Exception
	{
		assertEquals("succeed null", request("https://www.app-service.example/tyjk/get/faq", false, 1));
		assertEquals("failed 请求失败", request("https://www.app-service.example/tyjk/get/nothing", false, 1));
		assertEquals("canceled 请求已取消", request("https://www.app-service.example/tyjk/get/faq", true, 1));
		// a request can run again once it has ended
		assertEquals("succeedsucceed null", request("https://www.app-service.example/tyjk/get/faq", false, 2));
		// a server that takes the request and never answers ends in the timeout (15 s)
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			// Port 0 picks a free port, and a backlog of 1 lets the operating system accept the
			// connection although nothing ever reads from it or answers.
			assertEquals("timeout 连接超时", request("http://127.0.0.1:" + silent.getLocalPort() + "/", false, 1));
		}
		Context app = RuntimeEnvironment.getApplication();
		// With no active network info the device looks offline; this comes last because the shadow
		// keeps that state for the rest of the test.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("no network 网络不可用", request("https://www.app-service.example/tyjk/get/faq", false, 1));
	}
}
