/*
 * Opens the information dialog through ScreenManager for each of its five actions, on an activity
 * that implements ActivityCallback and records each callback as text. For every action and every
 * accept or decline button, it checks the first line of the message, that only action 2 shows a
 * heading, which callback the button makes, and that the dialog is gone afterwards.
 */
package com.rennelin.geographiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rennelin.geographiq.fragments.InformationDialogFragment;
import com.rennelin.geographiq.interfaces.ActivityCallback;
import com.rennelin.geographiq.utils.ScreenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationDialogTest {

	/** Records the callbacks the dialog makes. */
	public static class Recorder extends Activity implements ActivityCallback {
		/**
		 * Callbacks append, so two calls from one click would show up as one joined string.
		 */
		String calls = "";

		public void onHelpMe(boolean useHelp) { calls += "help " + useHelp; }
		public void onPurchaseRequest() { calls += "purchase"; }
		public void onResumeGame(boolean resume) { calls += "resume " + resume; }
		public void onUpgradeRequest() { calls += "upgrade"; }
		public void init(Bundle savedInstanceState) {}
		public void initView() {}
		public void onMenuAction(int position, boolean isSettings) {}
		public void onSuccessfullFacebookPost() {}
		public void updateActionBarHeader(String title) {}
		public void updateActionBarHelpValue(String count) {}
		public void setBackIcon(boolean enable) {}
		public void changeFont() {}
		public void toggleMenu() {}
	}

	/**
	 * The expected first line of the message for each action, indexed by action - 1.
	 */
	private static final int[] MESSAGES = { R.string.info_resume_game, R.string.info_upgrade_extra,
			R.string.info_purchase_offers, R.string.summary_post_text, R.string.info_resume_help_initial };
	/**
	 * Expected calls for each action: index 0 for the accept buttons, index 1 for decline. An
	 * empty string means the button only closes the dialog.
	 */
	private static final String[][] CALLS = { { "resume true", "resume false" }, { "upgrade", "" }, { "purchase", "" },
			{ "", "" }, { "help true", "help false" } };
	/**
	 * Each side has a text button and an image button, and both must act alike.
	 */
	private static final int[] BUTTONS = { R.id.tv_information_accept, R.id.tv_information_accept_img,
			R.id.tv_information_decline, R.id.tv_information_decline_img };

	@Test
	public void eachActionShowsItsTextsAndButtonsCallBackAndClose() {
		Recorder host = Robolectric.buildActivity(Recorder.class).setup().get();
		for (int action = 1; action <= 5; action++) {
			for (int button : BUTTONS) {
				// A new dialog is opened for every button because each click dismisses it.
				new ScreenManager(host).showDialogFragment(ScreenManager.Screen.INFORMATION_DIALOG,
						InformationDialogFragment.getArgumentsForAction(action));
				// Idling lets the fragment transaction commit so that the dialog's view exists.
				shadowOf(Looper.getMainLooper()).idle();
				Fragment dialog = host.getFragmentManager().findFragmentByTag("DialogFragment");
				View view = dialog.getView();
				String message = ((TextView) view.findViewById(R.id.tv_information_message)).getText().toString();
				// Only the first line is compared, since the message may go on after a newline.
				assertEquals(host.getString(MESSAGES[action - 1]), message.split("\n")[0]);
				TextView heading = (TextView) view.findViewById(R.id.tv_information_heading);
				assertEquals(action == 2 ? View.VISIBLE : View.GONE, heading.getVisibility());
				assertEquals(action == 2 ? host.getString(R.string.info_pro_version) : "", heading.getText().toString());

				host.calls = "";
				view.findViewById(button).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				// The message names the action and the button so a failure shows which pair broke.
				// For example, action 5 with the decline image button expects "help false".
				assertEquals(action + "/" + button, CALLS[action - 1][button == BUTTONS[0] || button == BUTTONS[1] ? 0 : 1],
						host.calls);
				assertNull(host.getFragmentManager().findFragmentByTag("DialogFragment"));
			}
		}
	}
}
