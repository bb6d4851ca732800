package com.rennelin.geographiq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;
import com.rennelin.geographiq.activities.SelectionActivity;
import com.rennelin.geographiq.activities.SplashActivity;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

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
		// Frames follow the looper clock, as on a device, so the screens' endless animations keep time.
		ShadowChoreographer.setPaused(true);
		GameServer server = GameServer.start(
				Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.app_base_url).replaceAll(".*:", "")));
		try {
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName("com.android.vending", "BillingService"), new BillingServiceStandIn(RuntimeEnvironment.getApplication()));

			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
			run(Duration.ofMillis(500));
			write(splash, "splash");
			run(Duration.ofSeconds(4));

			Intent next = shadowOf(splash).getNextStartedActivity();
			SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class, next).setup().get();
			run(Duration.ofSeconds(2));
			write(selection, "selection-help");
			selection.onBackPressed();
			run(Duration.ofSeconds(1));
			write(selection, "selection");
		} finally {
			server.stop();
		}
	}

	/** Lets the main looper's clock and the app's background work go on for the given time. */
	private static void run(Duration time) throws InterruptedException {
		for (long t = 0; t < time.toMillis(); t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private static void write(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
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
