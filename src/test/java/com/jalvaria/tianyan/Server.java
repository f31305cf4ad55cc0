/*
 * Helper shared by the test classes: start launches AppServer.java as a child java process with
 * the data folder, store folder, keystore (the server.keystore property or target/server.p12) and
 * password, and returns only after the process prints its ready line. await pumps the main looper
 * until a condition holds or 20 seconds pass, and cleanStorage deletes the two folders under
 * /sdcard that the channel screens write.
 */
package com.jalvaria.tianyan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvaria.tianyan.util.DataCleanManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Brings up the stand-in server (stubs/server) once per test JVM, and waits on the app's threads. */
public final class Server
{
	private Server()
	{
	}

	public static synchronized void start() throws Exception
	{
		// A system property is JVM-wide, so the check holds across every test class that calls
		// start, even if this class is loaded more than once.
		if (System.getProperty("app.server.started") != null)
		{
			return;
		}
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=true", "stubs/server/AppServer.java", "stubs/server/data", "target/server-store",
				System.getProperty("server.keystore", "target/server.p12"), "changeit").redirectErrorStream(true)
				.start();
		// Ends the child process when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		String line;
		// Echoes the server's output until the ready line; readLine gives null if the process
		// exited first.
		while ((line = out.readLine()) != null && !line.contains("app server ready"))
		{
			System.out.println("[server] " + line);
		}
		if (line == null)
		{
			// The message carries whether the process ended within 5 seconds.
			throw new IllegalStateException("stand-in server did not start: " + process.waitFor(5, TimeUnit.SECONDS));
		}
		// Keeps draining the child's output after start returns, so the child cannot block on a
		// full pipe.
		new Thread(() -> out.lines().forEach(l -> System.out.println("[server] " + l))).start();
		System.setProperty("app.server.started", "true");
	}

	/** Runs the main looper until the condition holds, while the app's network threads work. */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException
	{
		// 20 seconds exceeds the 15-second request timeout that RequestTest waits for.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			// Runs the tasks that the network threads posted to the main looper, so their
			// callbacks execute before the condition is checked; polls every 20 ms.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Removes what the channel screens left on the device's storage. */
	public static void cleanStorage()
	{
		DataCleanManager.deleteFile(new File("/sdcard/tianyan"));
		DataCleanManager.deleteFile(new File("/sdcard/tydown"));
	}
}
