package com.rennelin.geographiq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.rennelin.geographiq.activities.SelectionActivity;
import com.rennelin.geographiq.utils.GameData;
import com.rennelin.geographiq.utils.GameInfo;
import com.rennelin.geographiq.utils.RestClient;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The host's part that the start and the tests share: the store's billing service (the stand-in)
 * registered for the bind intent, a clean app state, and time for the main looper and the app's
 * background work.
 */
public final class Host {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The app's singletons outlive a test in Robolectric's sandbox: start each test without them. Frames
	 * follow the looper clock, so the game grid's endless pulse cannot run the clock away.
	 */
	public static BillingServiceStandIn reset() throws Exception {
		ShadowChoreographer.setPaused(true);
		// The singletons without a setter are cleared through their private static "instance"
		// field; renaming that field breaks the reset.
		GameData.setInstance(null);
		for (Class<?> type : new Class<?>[] { GameInfo.class, RestClient.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		BillingServiceStandIn store = new BillingServiceStandIn(app());
		// A bind to the vending package's BillingService component reaches this store object, so
		// the app's billing runs against it.
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "BillingService"), store);
		return store;
	}

	/** The selection screen as the splash opens it. */
	public static SelectionActivity selection() throws InterruptedException {
		// The "firsttime" extra makes the screen run its first-launch path.
		Intent intent = new Intent(app(), SelectionActivity.class).putExtra("firsttime", true);
		SelectionActivity activity = Robolectric.buildActivity(SelectionActivity.class, intent).setup().get();
		run(500);
		return activity;
	}

	/** Lets the main looper's clock and the app's background threads go on for the given time. */
	public static void run(long millis) throws InterruptedException {
		// Steps of 100 ms, rounding up: run(150) advances 200 ms. idleFor moves only the looper
		// clock, so the short real sleep gives background threads time too.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		// Runs whatever background threads posted during the last step.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
