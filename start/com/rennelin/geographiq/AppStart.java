package com.rennelin.geographiq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.rennelin.geographiq.activities.SelectionActivity;
import com.rennelin.geographiq.activities.SplashActivity;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app in its host, Robolectric, as a device would: the store's billing service (a stand-in) is
 * present and the game's server stand-in listens on the port of R.string.app_base_url; the launcher
 * intent starts SplashActivity, which runs to its end and opens the selection screen. Each screen
 * reached is written as a PNG under target/screens. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		GameServer server = GameServer.start(
				Integer.parseInt(Host.app().getString(R.string.app_base_url).replaceAll(".*:", "")));
		try {
			Host.reset();

			Intent launcher = Host.app().getPackageManager()
					.getLaunchIntentForPackage(Host.app().getPackageName());
			Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
			Host.run(500);
			write(splash, "splash");
			// 4.5 s in all lets the splash finish; sooner, next would be null.
			Host.run(4000);

			Intent next = shadowOf(splash).getNextStartedActivity();
			SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class, next).setup().get();
			Host.run(2000);
			write(selection, "selection-help");
			// Back closes the help shown at first launch, so the last shot is the bare screen.
			selection.onBackPressed();
			Host.run(1000);
			write(selection, "selection");
		} finally {
			// Stopping in finally frees the port even when a step fails.
			server.stop();
		}
	}

	private static void write(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must be laid out: a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + name + ": " + file.getPath());
	}
}
