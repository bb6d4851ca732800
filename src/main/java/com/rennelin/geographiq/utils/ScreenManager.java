package com.rennelin.geographiq.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.rennelin.geographiq.R;
import com.rennelin.geographiq.fragments.AdFragment;
import com.rennelin.geographiq.fragments.AppInfoFragment;
import com.rennelin.geographiq.fragments.GameFragment;
import com.rennelin.geographiq.fragments.HelpFragment;
import com.rennelin.geographiq.fragments.InformationDialogFragment;
import com.rennelin.geographiq.fragments.MenuFragment;
import com.rennelin.geographiq.fragments.SelectionFragment;
import com.rennelin.geographiq.fragments.SummaryFragment;

/**
 * Central class for dealing with Fragments. Keeps the dirty work outside the main code.
 * 
 */
public class ScreenManager {

	/**
	 * Each constant's name is used as the tag for fragments and back stack entries, so renaming
	 * one changes how existing fragments are found.
	 */
	public static enum Screen {
		SELECTION, GAME, SUMMARY, MENU, INFORMATION_DIALOG, HELP, ADS, APP_INFO
	}

	// constants for sharing with dialog fragments
	public static String ACTION_KEY = "action_key";
	public static String X_KEY = "x_key";
	public static String Y_KEY = "y_key";
	public static String KEY_GRAVITY = "key_gravity";

	private Activity activity;
	private FragmentManager manager;

	/**
	 * The FragmentManager is captured once here, and every transaction below goes through it
	 * unless stated otherwise.
	 */
	public ScreenManager(Activity activity) {
		this.activity = activity;
		this.manager = activity.getFragmentManager();
	}

	@Override
	protected void finalize() throws Throwable {
		// Dropping the references lets the activity be collected even if this object lingers.
		activity = null;
		manager = null;
		super.finalize();
	}

	// --------------------------------------- GET FRAGMENTS --------------------------------------

	private Fragment getFragment(Screen screen) {
		// Stays null for INFORMATION_DIALOG, which has no plain fragment; pass that screen only to
		// the dialog methods.
		Fragment newFragment = null;
		switch (screen) {
		case SELECTION:
			newFragment = new SelectionFragment();
			break;
		case GAME:
			newFragment = new GameFragment();
			break;
		case SUMMARY:
			newFragment = new SummaryFragment();
			break;
		case MENU:
			newFragment = new MenuFragment();
			break;
		case HELP:
			newFragment = new HelpFragment();
			break;
		case ADS:
			newFragment = new AdFragment();
			break;
		case APP_INFO:
			newFragment = new AppInfoFragment();
			break;
		default:
			break;
		}

		return newFragment;
	}

	private DialogFragment getDialogFragment(Screen screen) {
		// Only INFORMATION_DIALOG yields a dialog. Callers use the result without a null check, so
		// every other screen must not be passed here.
		DialogFragment newFragment = null;
		switch (screen) {
		case INFORMATION_DIALOG:
			newFragment = new InformationDialogFragment();
			break;
		default:
			break;
		}
		return newFragment;
	}

	// container view id for each screen; the root view unless stated otherwise
	private int getLayout(Screen screen) {
		// MENU goes into the navigation drawer and ADS into the ad frame, so replacing one of them
		// leaves the root view untouched.
		int layout = R.id.ll_root_view;
		switch (screen) {
		case MENU:
			layout = R.id.navigation_drawer;
			break;
		case ADS:
			layout = R.id.fl_game_ad;
			break;
		default:
			break;
		}
		return layout;
	}

	// ------------------------------------- DIALOG HANDLING --------------------------------------

	/**
	 * Creates and shows the dialog fragment for the given screen, tagged with the screen name.
	 */
	public void showDialogFragment(Screen screen) {
		DialogFragment fragment = getDialogFragment(screen);
		// The dialog is tagged with the screen name, so getOldFragment and isExisting can find it.
		fragment.show(manager, screen.toString());
	}

	/**
	 * Creates a new Bundle that contains the given x and y values that are delivered to the dialog
	 * that is shown at X and Y position on the screen. See {@link ScreenManager#X_KEY} and
	 * {@link ScreenManager#Y_KEY} for the keys.
	 * 
	 * @param screen
	 * @param x
	 * @param y
	 */
	public void showDialogFragment(Screen screen, int x, int y) {
		Bundle args = new Bundle();
		args.putInt(X_KEY, x);
		args.putInt(Y_KEY, y);
		// A fresh Bundle is always built here, so the dialog always receives both coordinates.
		showDialogFragment(screen, args);
	}

	/**
	 * Creates and displays a dialog fragment given the Screen enum object with the arguments
	 * provided by the Bundle parameter.
	 * 
	 * @param screen
	 * @param args
	 */
	public void showDialogFragment(Screen screen, Bundle args) {
		DialogFragment fragment = getDialogFragment(screen);
		// With null args the dialog keeps no arguments at all, so the dialog must cope with
		// getArguments() being null.
		if (args != null) {
			fragment.setArguments(args);
		}
		// The dialog is added with the fixed tag "DialogFragment" rather than the screen name, so
		// getOldFragment and isExisting will not find it. Committing with state loss allowed
		// avoids the exception after onSaveInstanceState, but the dialog can be lost when the
		// activity is restored.
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		ft.add(fragment, "DialogFragment");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Creates a new fragment and adds the given X and Y parameters to the arguments, if any, in a
	 * key that can be delivered to the fragment. Please see {@link ScreenManager#X_KEY} and
	 * {@link ScreenManager#Y_KEY} respectively.
	 * 
	 * @param screen
	 * @param args
	 * @param x
	 * @param y
	 */
	public void showDialogFragment(Screen screen, Bundle args, int x, int y) {
		DialogFragment fragment = getDialogFragment(screen);
		// X and Y are written only when a Bundle is supplied. With null args the coordinates are
		// dropped and the dialog gets no arguments.
		if (args != null) {
			args.putInt(X_KEY, x);
			args.putInt(Y_KEY, y);
			fragment.setArguments(args);
		}
		fragment.show(manager, screen.toString());
	}

	// --------------------------------- FRAGMENT ADDING METHODS ----------------------------------
	/**
	 * Adds the specified screen on the UI.
	 * 
	 * @param screen
	 */
	public void addFragment(Screen screen) {
		Fragment fragment = getFragment(screen);
		// The fragment is added on top of whatever the container already holds, with no back stack
		// entry, so Back will not remove it.
		manager.beginTransaction().add(getLayout(screen), fragment, screen.toString()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}

	/**
	 * Adds the specified screen on the UI and places the transaction on the back stack.
	 * 
	 * @param screen
	 */
	public void addFragmentWithStack(Screen screen) {
		Fragment fragment = getFragment(screen);
		// The back stack entry is named after the screen, so a pop undoes this add and removes the
		// fragment again.
		manager.beginTransaction().add(getLayout(screen), fragment, screen.toString()).addToBackStack(screen.toString()).commit();
	}

	/**
	 * Adds the specified screen on the UI and possibly places the specified arguments to the
	 * fragment arguments.
	 * 
	 * @param screen
	 * @param args
	 */
	public void addFragment(Screen screen, Bundle args) {
		Fragment fragment = getFragment(screen);
		if (args != null) {
			fragment.setArguments(args);
		}
		manager.beginTransaction().add(getLayout(screen), fragment, screen.toString()).commit();
	}

	/**
	 * Adds the specified screen on the UI and possibly places the specified arguments to the
	 * fragment arguments. The transaction is added to the back stack so that a back stack pop
	 * will undo it.
	 * 
	 * @param screen
	 * @param args
	 */
	public void addFragmentWithStack(Screen screen, Bundle args) {
		Fragment fragment = getFragment(screen);
		if (args != null) {
			fragment.setArguments(args);
		}
		manager.beginTransaction().add(getLayout(screen), fragment, screen.toString()).addToBackStack(screen.toString()).commit();
	}

	/**
	 * Replace and add to backstack a fragment.
	 */
	public void replaceFragmentWithStack(Screen screen) {
		Fragment fragment = getFragment(screen);
		// Popping this entry restores the fragments that the replace removed.
		manager.beginTransaction().replace(getLayout(screen), fragment, screen.toString()).addToBackStack(screen.toString()).commit();
	}

	/**
	 * Replaces a fragment.
	 */
	public void replaceFragment(Screen screen) {
		Fragment fragment = getFragment(screen);
		// Without a back stack entry the replaced fragments are gone for good, and Back leaves
		// this screen.
		manager.beginTransaction().replace(getLayout(screen), fragment, screen.toString()).commit();
	}

	/**
	 * Pops the topmost fragment on the stack
	 */
	public void popBackStack() {
		// The pop is asynchronous; the fragments change only after the manager runs its pending
		// transactions.
		manager.popBackStack();
	}

	/**
	 * Replaces the specified fragment with the provided arguments.
	 * 
	 * @param screen
	 * @param args
	 */
	public void replaceFragment(Screen screen, Bundle args) {
		Fragment fragment = getFragment(screen);
		if (args != null) {
			fragment.setArguments(args);
		}
		manager.beginTransaction().replace(getLayout(screen), fragment, screen.toString()).commit();
	}

	/**
	 * Replace the existing fragment and place it in history.
	 * 
	 * @param screen
	 * @param args
	 */
	public void replaceFragmentWithStack(Screen screen, Bundle args) {
		Fragment fragment = getFragment(screen);
		if (args != null) {
			fragment.setArguments(args);
		}
		manager.beginTransaction().replace(getLayout(screen), fragment, screen.toString()).addToBackStack(screen.toString()).commit();
	}

	// ------------------------------- FRAGMENT REMOVE METHODS --------------------------------

	/**
	 * Gets the Fragment in the container for reference comparison.
	 * 
	 * @param screen
	 *            The Screen enumerator object
	 * @return The currently existing fragment, or null if there is none.
	 */
	public Fragment getOldFragment(Screen screen) {
		// The lookup is by the screen-name tag, so it only finds fragments added through the
		// methods that tag them that way.
		return manager.findFragmentByTag(screen.toString());
	}

	/**
	 * Removes the old fragment from the activity.
	 * 
	 * @param screen
	 */
	public void removeFragment(Screen screen) {
		Fragment fragment = getOldFragment(screen);
		// If nothing carries the tag, nothing is committed.
		if (fragment != null) {
			manager.beginTransaction().remove(fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
		}
	}

	/**
	 * Removes the fragment and adds to the backstack.
	 */
	public void removeFragmentWithStack(Screen screen) {
		Fragment existingFragment = getOldFragment(screen);
		if (existingFragment != null) {
			// Popping this entry puts the removed fragment back.
			manager.beginTransaction().remove(existingFragment).addToBackStack(screen.toString()).commit();
		}
	}

	/**
	 * Checks if the fragment is currently in the container view.
	 * 
	 * @param screen
	 *            The fragment.
	 * @return True if the item is in the container, false otherwise.
	 */
	public boolean isExisting(Screen screen) {
		return (getOldFragment(screen) != null);
	}

	// ------------------------------ SERVICE HELPER METHODS --------------------------------
	/**
	 * Returns a progress dialog
	 * 
	 * @param title
	 *            The title of the progress dialog.
	 * @param text
	 *            The message for the progress dialog.
	 * @param isCancelable
	 *            If true, allows the progress dialog to be cancelable by the user.
	 * @return A progress dialog. Do not forget to call show() from the given activity.
	 */
	public ProgressDialog getProgress(String title, String text, boolean isCancelable) {
		// The dialog is built on the activity but not shown. The caller must call show(), and must
		// dismiss it before the activity goes away.
		ProgressDialog dialog = new ProgressDialog(activity);
		if (title != null) {
			dialog.setTitle(title);
		}

		if (text != null) {
			dialog.setMessage(text);
		}

		dialog.setCancelable(isCancelable);
		return dialog;
	}

	/**
	 * Shows a long toast on the screen.
	 * 
	 * @param message
	 *            The message to show.
	 */
	public void showToastLong(String message) {
		// The activity is used as the context, so this must run on the UI thread while the
		// activity is alive.
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows a short toast on the screen.
	 * 
	 * @param message
	 *            The message to show.
	 */
	public void showToastShort(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
