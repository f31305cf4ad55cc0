/*
 * Robolectric does not bring up an activity that another one starts, so start() builds the class
 * named in the intent's component and runs it through setup. The splash is driven with simulated
 * looper time, and the screen it started is built the same way. If that screen has the channel
 * list, the run waits for the list's adapter. Background work is then given a short mix of real
 * sleeps and looper time before the decor view is walked for its texts and drawn into a bitmap.
 */
package com.jalvaria.tianyan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does (README: mvn test -Dtest=LaunchApp), with the stand-in server up:
 * prints the screen that shows after the splash delay with its visible texts, and saves it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp
{
	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception
	{
		// The unchecked cast holds as long as the intent names an Activity subclass; a missing
		// class throws ClassNotFoundException.
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void texts(View view, StringBuilder out)
	{
		// Only TextViews that are shown and not empty are printed; Buttons count as TextViews. The
		// walk is depth-first, with a parent printed before its children.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
		{
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void launch() throws Exception
	{
		Server.start();
		Activity splash = start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		// Three seconds of looper time, not real time, are assumed to cover the splash delay
		// before it starts the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity shown = start(shadowOf(splash).getNextStartedActivity());
		ExpandableListView list = shown.findViewById(R.id.list);
		if (list != null)
		{
			Server.await("the channel list", () -> list.getExpandableListAdapter() != null);
		}
		// Forty rounds of a 50 ms real sleep plus 50 ms of looper time, about 2 s in all. This
		// lets background threads post results and the main looper run them.
		for (int i = 0; i < 40; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		View window = shown.getWindow().getDecorView();
		StringBuilder out = new StringBuilder("Showing: " + shown.getClass().getName() + "\n");
		texts(window, out);
		System.out.println(out);
		// The bitmap takes the decor view's laid-out size. The NATIVE graphics mode makes the
		// drawing produce real pixels, and PNG ignores the quality value of 100.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream png = new FileOutputStream("target/start.png"))
		{
			picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Saved target/start.png");
	}
}
