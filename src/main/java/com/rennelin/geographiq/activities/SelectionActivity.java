/*
 * Hosts the selection screen: it builds a custom action bar holding a help counter and a menu
 * button, and uses a ScreenManager to stack the menu and selection fragments (plus the help screen
 * on the first launch). It also binds the in-app billing service. Once connected, background tasks
 * read past purchases, store them in GamePreference and report them to RestClient. While the
 * activity is resumed, local broadcasts refresh the help counter. Fragments reach the drawer,
 * purchases and the counter through the ActivityCallback methods. In onCreate, init must run
 * before any fragment is added, because it creates pref and sm.
 */
package com.rennelin.geographiq.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.rennelin.geographiq.R;
import com.rennelin.geographiq.fragments.InformationDialogFragment;
import com.rennelin.geographiq.fragments.SelectionFragment;
import com.rennelin.geographiq.interfaces.ActivityCallback;
import com.rennelin.geographiq.others.BillingUtil;
import com.rennelin.geographiq.others.GameSoundPool;
import com.rennelin.geographiq.others.SocialUtil;
import com.rennelin.geographiq.others.TextViewPlus;
import com.rennelin.geographiq.utils.GamePreference;
import com.rennelin.geographiq.utils.Logger;
import com.rennelin.geographiq.utils.RestClient;
import com.rennelin.geographiq.utils.ScreenManager;
import com.rennelin.geographiq.utils.ScreenManager.Screen;
import com.rennelin.geographiq.utils.Utils;
import com.facebook.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements ActivityCallback so hosted fragments can drive the drawer, the action bar and
 * billing, and listens for clicks on the action bar menu button.
 */
public class SelectionActivity extends Activity implements ActivityCallback,
		View.OnClickListener {
	/** Menu drawer layout */
	private DrawerLayout mDrawerLayout;

	/** Textview: custom action bar text view */
	private TextViewPlus tvActionBarCredit, ivActionBarMenu;
	/**
	 * Preference wrapper created in init; it holds the remaining help count, premium status,
	 * freebies, user id and stored purchase data.
	 */
	private GamePreference pref;
	private ScreenManager sm;
	/**
	 * Billing binder, set in onServiceConnected and cleared on disconnect. It is null until the
	 * asynchronous bind completes, so each history lookup checks it first.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * True for 3000 ms after a back press that had nothing else to close; a second press inside
	 * that window finishes the activity.
	 */
	private boolean mExitApp = false;
	/**
	 * Syncing dialog shown after a purchase result and dismissed when the onPurchase broadcast
	 * arrives.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Reset to true on every resume and read through isSelectionAllowed.
	 */
	private boolean allowSelection = true;

	@Override
	protected void onStart() {
		super.onStart();
		Logger.i("SelectionActivity onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.i("SelectionActivity onStop");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Logger.i("SelectionActivity onRestoreInstanceState");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i("SelectionActivity onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_selection);

		addCustomActionBar();

		initView();

		init(savedInstanceState);
		// The menu fragment is told it is not the home menu.
		Bundle bundle = new Bundle();
		bundle.putBoolean("homemenu", false);
		sm.addFragment(Screen.MENU, bundle);

		// The help flag is set before the help screen is added on top of the selection screen, so
		// help appears only on the first launch; later launches add just the selection screen.
		if (pref.isHelpShown()) {
			sm.addFragment(Screen.SELECTION);
		} else {
			pref.setHelpShown(true);
			sm.addFragment(Screen.SELECTION);
			sm.addFragment(Screen.HELP);
		}

	}

	/**
	 * Looks up the upgrade SKU in the purchased item list and returns the entry at the same index
	 * of the data list, or an empty string. The two lists are read as parallel: for items [help,
	 * upgrade], index 1 picks the second data entry.
	 */
	private void checkAccount() {
		if (mService != null) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					HashMap<String, ArrayList<String>> purchasedData = BillingUtil
							.purchasedInAppProducts(mService,
									SelectionActivity.this);

					int index = purchasedData.get(
							"INAPP_PURCHASE_ITEM_LIST").indexOf(
							getString(R.string.app_sku_upgrade));
					return index != -1 ? purchasedData.get(
							"INAPP_PURCHASE_DATA_LIST").get(index)
							: "";
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// A found upgrade is stored as the purchase info, and help details are
					// requested only when no user id is saved yet. With no upgrade, freebies are
					// reloaded, the purchase info is cleared and the counter is redrawn.
					if (!result.isEmpty()) {
						if (!pref.haveUserId())
							RestClient.getInstance(getApplicationContext())
									.getHelpDetails(result, pref.getUserId());

						pref.setPurchaseInfo(result);
					} else {
						pref.loadHelpFreebies();
						pref.loadPostFreebies();
						pref.setPurchaseInfo("");
						updateActionBarHelpValue(String
								.valueOf(pref.getRemainingHelp()));
					}

				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Logger.w("mService is null");
		}
	}

	/**
	 * Same parallel-list lookup as checkAccount, but for the help SKU. A found purchase is stored
	 * under the help SKU key and sent to RestClient.onPurchase; an empty result changes nothing.
	 */
	private void getHelpHistory() {
		if (mService != null) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					HashMap<String, ArrayList<String>> purchasedData = BillingUtil
							.purchasedInAppProducts(mService,
									SelectionActivity.this);
					Logger.i("getHelpHistory purchasedData "
							+ purchasedData.toString());
					int index = purchasedData.get(
							"INAPP_PURCHASE_ITEM_LIST").indexOf(
							getString(R.string.app_sku_help));
					return index != -1 ? purchasedData.get(
							"INAPP_PURCHASE_DATA_LIST").get(index)
							: "";
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					Logger.i("getHelpHistory help from history " + result);
					if (!result.isEmpty()) {
						pref.setPurchaseInfo(
								getString(R.string.app_sku_help), result);
						RestClient.getInstance(getApplicationContext())
								.onPurchase(mService, result);
					}

				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Logger.w("mService is null");
		}
	}

	/**
	 * Reads the upgrade purchase, stores it under the SKU key and as the general purchase info,
	 * then reports it to RestClient. On a first-time launch it chains getHelpHistory from
	 * onPostExecute, so the help query starts only after this one finishes.
	 */
	private void getUpgradeHistory() {
		if (mService != null) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					HashMap<String, ArrayList<String>> purchasedData = BillingUtil
							.purchasedInAppProducts(mService,
									SelectionActivity.this);
					Logger.i("getUpgradeHistory purchasedData "
							+ purchasedData.toString());
					int index = purchasedData.get(
							"INAPP_PURCHASE_ITEM_LIST").indexOf(
							getString(R.string.app_sku_upgrade));
					return index != -1 ? purchasedData.get(
							"INAPP_PURCHASE_DATA_LIST").get(index)
							: "";
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);

					Logger.i("getUpgradeHistory upgrade from history " + result);
					if (!result.isEmpty()) {
						pref.setPurchaseInfo(
								getString(R.string.app_sku_upgrade), result);
						pref.setPurchaseInfo(result);
						RestClient.getInstance(getApplicationContext())
								.onPurchase(mService, result);
					}

					// These are the extras of the launching intent, despite the name; "firsttime"
					// defaults to false when absent.
					Bundle savedInstanceState = getIntent().getExtras();
					if (savedInstanceState != null) {
						boolean first = savedInstanceState
								.getBoolean("firsttime");

						if (first) {
							Logger.i("FirstTime Application open call on getHelpHistory");
							getHelpHistory();
						}
					}

				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Logger.w("mService is null");
		}
	}

	/**
	 * Swaps the button glyph between back and menu. The drawer is locked closed while the back
	 * glyph shows, so it cannot be swiped open, and unlocked again with the menu glyph.
	 */
	@Override
	public void setBackIcon(boolean enable) {
		if (enable) {
			ivActionBarMenu.setText(getResources().getString(
					R.string.android_back));
			DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			ivActionBarMenu.setText(getResources().getString(
					R.string.android_menu));
			DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerLayout
					.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	@Override
	public void init(Bundle savedInstanceState) {
		pref = new GamePreference(getApplicationContext());
		sm = new ScreenManager(this);
		GameSoundPool.initSounds(getApplicationContext());

		// On every connection checkAccount runs; on a first-time launch the upgrade and then the
		// help history are also read.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Bundle savedInstanceState = getIntent().getExtras();
						if (savedInstanceState != null) {
							boolean first = savedInstanceState
									.getBoolean("firsttime");

							if (first) {
								Logger.i("FirstTime Application open call on Purchase");
								getUpgradeHistory();
							}
						}
						checkAccount();
					};
				});

			}
		};
		// Binding is asynchronous, so mService stays null until onServiceConnected runs; purchase
		// requests made before then pass a null service.
		BillingUtil.bindServices(this, mServiceConn);

	}

	@Override
	public void initView() {
		/** Drawer layout initialization */
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

	}

	/**
	 * Replaces the title area with action_bar_view aligned to the end. A transparent drawable
	 * keeps the home option enabled while hiding its icon.
	 */
	@SuppressLint("InflateParams")
	private void addCustomActionBar() {

		getActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));

		LayoutInflater inflator = (LayoutInflater) getActionBar()
				.getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because setCustomView supplies the layout params.
		View v = inflator.inflate(R.layout.action_bar_view, null);
		tvActionBarCredit = (TextViewPlus) v
				.findViewById(R.id.tv_action_bar_help);

		FrameLayout frameLayoutActionBarCredit = (FrameLayout) v
				.findViewById(R.id.fl_badge);

		ivActionBarMenu = (TextViewPlus) v
				.findViewById(R.id.iv_action_bar_menu);
		View badge = v.findViewById(R.id.v_badge);
		// The badge view is drawn rotated by 45 degrees.
		badge.setRotation(45);
		getActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.END;
		this.ivActionBarMenu.setOnClickListener(this);

		getActionBar().setCustomView(v, layoutParams);

		// Tapping the help badge opens the information dialog with action 3 for premium users and
		// 2 otherwise, the same as settings item 4 in onMenuAction.
		frameLayoutActionBarCredit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pref.isPremiumUser()) {
					sm.showDialogFragment(Screen.INFORMATION_DIALOG,
							InformationDialogFragment
									.getArgumentsForAction(3));
				} else {
					sm.showDialogFragment(Screen.INFORMATION_DIALOG,
							InformationDialogFragment
									.getArgumentsForAction(2));

				}

			}
		});

	}

	/**
	 * Back button press then ask confirmation to exit or not
	 */

	@Override
	public void onBackPressed() {
		// Back closes the topmost layer in a fixed order: app info, help, the drawer, then an
		// expanded selection fragment. Only after all of these does the double-press exit apply.
		if (sm.isExisting(Screen.APP_INFO)) {
			sm.removeFragment(Screen.APP_INFO);
		} else if (sm.isExisting(Screen.HELP)) {
			sm.removeFragment(Screen.HELP);
		} else if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawers();
		} else {
			SelectionFragment frag = (SelectionFragment) sm
					.getOldFragment(Screen.SELECTION);
			if (frag != null && frag.isExpanded()) {
				frag.onBackPressed();
			} else {
				if (mExitApp) {
					super.onBackPressed();
				} else {
					Toast.makeText(this, "Press back again to exit",
							Toast.LENGTH_SHORT).show();
					mExitApp = true;
					// Runs on the main thread and clears the flag after 3000 ms, so a later single
					// press shows the toast again.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mExitApp = false;
						}
					}, 3000);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the receiver and the billing binding, then unbinds drawables under the root
		// view.
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(receiver);
		BillingUtil.unbindServices(this, mServiceConn, mService);
		Utils.unbindDrawables(findViewById(R.id.ll_root_view));
		System.gc();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1001 with RESULT_OK is handled. The productId in the returned JSON
		// picks the storage key: the upgrade SKU is saved under its key and as the general
		// purchase info, the help SKU only under its key, and other products store nothing but are
		// still sent to RestClient.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				String purchaseData = data
						.getStringExtra("INAPP_PURCHASE_DATA");
				Logger.i("purchaseData " + purchaseData);
				try {
					// If parsing fails here, the catch logs it before any dialog is shown.
					String sku = new JSONObject(purchaseData).getString("productId");
					Logger.i("You have bought the " + sku
							+ ". Excellent choice, adventurer!");
					dialog = sm.getProgress(null, "Syncing...", false);
					dialog.show();

					if (sku.equals(getString(R.string.app_sku_upgrade))) {
						pref.setPurchaseInfo(getString(R.string.app_sku_upgrade), purchaseData);
						pref.setPurchaseInfo(purchaseData);
					} else if (sku.equals(getString(R.string.app_sku_help))) {
						pref.setPurchaseInfo(getString(R.string.app_sku_help), purchaseData);
					}

					RestClient.getInstance(getApplicationContext()).onPurchase(
							mService, purchaseData);

				} catch (Exception e) {
					Logger.e("Failed to parse purchase data.", e);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		allowSelection(true);
		// The count is redrawn on each resume because it may have changed while paused.
		updateActionBarHelpValue(String.valueOf(pref.getRemainingHelp()));

		// A single receiver is registered for five actions and unregistered in onPause, so
		// broadcasts are handled only in the foreground.
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(
						receiver,
						new IntentFilter("com.rennelin.geographiq.onBonusHelp"));
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(
						receiver,
						new IntentFilter("com.rennelin.geographiq.onDetails"));

		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(
						receiver,
						new IntentFilter("com.rennelin.geographiq.onPurchase"));

		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(
						receiver,
						new IntentFilter("com.rennelin.geographiq.onUsedHelp"));

		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(
						receiver,
						new IntentFilter("com.rennelin.geographiq.onCheckAccount"));

		AppEventsLogger.activateApp(this);

	}

	/**
	 * Dispatches on the action string. onPurchase dismisses the syncing dialog and refreshes the
	 * counter; onDetails and onBonusHelp only refresh it; onUsedHelp and onCheckAccount do
	 * nothing.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.rennelin.geographiq.onPurchase")) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				updateActionBarHelpValue(String.valueOf(pref
						.getRemainingHelp()));

			} else if (intent.getAction().equals(
					"com.rennelin.geographiq.onDetails")) {

				updateActionBarHelpValue(String.valueOf(pref
						.getRemainingHelp()));

			} else if (intent.getAction().equals(
					"com.rennelin.geographiq.onUsedHelp")) {

			} else if (intent.getAction().equals(
					"com.rennelin.geographiq.onBonusHelp")) {

				updateActionBarHelpValue(String.valueOf(pref
						.getRemainingHelp()));
			} else if (intent.getAction().equals(
					"com.rennelin.geographiq.onCheckAccount")) {

			}
		}

	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(receiver);
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	/**
	 * Open or close the menu drawer
	 */
	@Override
	public void toggleMenu() {
		// The drawer sits on the START edge, and that edge is checked both to open it and to
		// decide whether to close it.
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawers();
		} else {
			mDrawerLayout.openDrawer(Gravity.START);
		}
	}

	/**
	 * The post reward goes through RestClient for premium users; everyone else gets 5 helps added
	 * locally. In both cases one post is consumed, the remaining posts are announced and the
	 * counter is redrawn from pref.
	 */
	@Override
	public void onSuccessfullFacebookPost() {
		Logger.i("onSuccessfullFacebookPost called");
		if (pref.isPremiumUser())
			RestClient.getInstance(getApplicationContext()).onBonusHelp();
		else
			pref.updateLocalHelp(5);
		pref.consumePost();
		informBalancePost();
		updateActionBarHelpValue(String.valueOf(pref.getRemainingHelp()));
	}

	private void informBalancePost() {
		// A toast appears only while at least one post is left; at zero it stays silent.
		int left = pref.getRemainingPost();

		if (left > 0)
			Toast.makeText(this, "You have " + left + " posts left to claim",
					Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_action_bar_menu:

			// While help or app info is showing, the menu button acts as back. It checks help
			// first, the reverse of onBackPressed.
			if (sm.isExisting(Screen.HELP)) {
				sm.removeFragment(Screen.HELP);
			} else if (sm.isExisting(Screen.APP_INFO)) {
				sm.removeFragment(Screen.APP_INFO);
			} else {
				toggleMenu();
			}
			break;
		}
	}

	@Override
	public void updateActionBarHelpValue(String value) {
		tvActionBarCredit.setText(value);
	}

	@Override
	public void updateActionBarHeader(String header) {

	}

	@Override
	public void changeFont() {
	}

	/**
	 * isSettings selects which position table applies. Unlisted positions do nothing, but
	 * toggleMenu runs after every call and so closes the open drawer.
	 */
	@Override
	public void onMenuAction(int position, boolean isSettings) {
		if (isSettings) {

			switch (position) {

			case 4:
				if (pref.isPremiumUser()) {
					sm.showDialogFragment(Screen.INFORMATION_DIALOG,
							InformationDialogFragment
									.getArgumentsForAction(3));
				} else {
					sm.showDialogFragment(Screen.INFORMATION_DIALOG,
							InformationDialogFragment
									.getArgumentsForAction(2));
				}

				break;

			case 6:
				SocialUtil.rateApplication(this);
				break;
			}
		} else {

			switch (position) {
			case 1:
				sm.addFragment(Screen.HELP);
				break;
			case 7:
				sm.addFragment(Screen.APP_INFO);
				break;
			case 3:
				SocialUtil.openFacebookPage(this, getResources().getString(R.string.app_facebook_page_id));
				break;
			case 4:
				SocialUtil.openTwitterPage(this, getResources()
						.getString(R.string.app_twitter_page_id));
				break;
			case 5:
				SocialUtil.startActivityVideo(this,
						getString(R.string.url_youtube));
				break;
			case 6:
				SocialUtil.sendEmail(this,
						getResources().getString(R.string.email_to),
						getResources().getString(R.string.email_text),
						getResources().getString(R.string.email_subject));
				break;
			}
		}
		toggleMenu();
	}

	/**
	 * Forwarded only when the selection fragment exists.
	 */
	@Override
	public void onResumeGame(boolean resume) {
		SelectionFragment frag = (SelectionFragment) sm
				.getOldFragment(Screen.SELECTION);
		if (frag != null)
			frag.onResumeGame(resume);
	}

	@Override
	public void onUpgradeRequest() {
		try {
			// A return code of 7 makes the activity re-read the upgrade purchase through
			// getUpgradeHistory instead. All exceptions are printed and swallowed.
			int code = BillingUtil.buyInAppItem(mService, this,
					getString(R.string.app_sku_upgrade),
					"developerPayload");
			Logger.i("onUpgradeRequest result : " + code);
			
			if(code == 7)
				getUpgradeHistory();
	
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPurchaseRequest() {
		// A help purchase starts only when a user id is stored; without one the request is
		// silently ignored.
		if (pref.haveUserId()) {
			
			try {
				// As in onUpgradeRequest, code 7 leads to getHelpHistory reading the existing help
				// purchase.
				int code = BillingUtil.buyInAppItem(mService, this,
						getString(R.string.app_sku_help),
						"developerPayload");
				Logger.i("onPurchaseRequest result : " + code);
				
				if(code == 7)
					getHelpHistory();
		
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onHelpMe(boolean useHelp) {

	}

	/**
	 * The flag is set here and reset by onResume; nothing in this class reads it except
	 * isSelectionAllowed.
	 */
	public void allowSelection(boolean value) {
		allowSelection = value;
	}
	public boolean isSelectionAllowed() {
		return allowSelection;
	}
}
