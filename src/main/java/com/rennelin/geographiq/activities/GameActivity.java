/*
 * Hosts the game screens. On creation it builds a custom action bar, creates the screen manager,
 * the preferences and the sounds, binds the in-app billing service, then stacks the menu screen
 * with either the summary or the game screen, depending on whether the stored game is over.
 * Purchase state flows through it: when the billing service connects, owned products are queried;
 * finished purchases arrive in onActivityResult; and local broadcasts later refresh the help
 * counter and switch between ad and premium features. The fields sm and pref are set in init and
 * used by most other methods. On destroy, an unfinished game is serialized to preferences.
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
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.rennelin.geographiq.R;
import com.rennelin.geographiq.fragments.GameFragment;
import com.rennelin.geographiq.fragments.InformationDialogFragment;
import com.rennelin.geographiq.interfaces.ActivityCallback;
import com.rennelin.geographiq.others.BillingUtil;
import com.rennelin.geographiq.others.GameSoundPool;
import com.rennelin.geographiq.others.SocialUtil;
import com.rennelin.geographiq.others.TextViewPlus;
import com.rennelin.geographiq.utils.GameData;
import com.rennelin.geographiq.utils.GamePreference;
import com.rennelin.geographiq.utils.Logger;
import com.rennelin.geographiq.utils.RestClient;
import com.rennelin.geographiq.utils.ScreenManager;
import com.rennelin.geographiq.utils.ScreenManager.Screen;
import com.rennelin.geographiq.utils.Utils;
import com.facebook.AppEventsLogger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GameActivity extends Activity implements ActivityCallback, OnClickListener {
	/**
	 * Adds, removes and looks up fragments keyed by Screen; created in init, so it is null until
	 * init runs.
	 */
	private ScreenManager sm;
	private DrawerLayout mDrawerLayout;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; checkAccount and the two
	 * history lookups do nothing while it is null.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Shown while a purchase is synced and dismissed when the onPurchase broadcast arrives.
	 */
	private ProgressDialog dialog = null;
	private GamePreference pref;
	/**
	 * tvActionBarCredit shows the remaining help count; ivActionBarMenu holds text that switches
	 * between a menu glyph and a back glyph in setBackIcon.
	 */
	private TextViewPlus tvActionBarCredit, tvActionBarTitle, ivActionBarMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		addCustomActionBar();
		initView();
		// Creates sm and pref, so it must run before the fragment calls below and before
		// updateActionBarHelpValue, which read them.
		init(savedInstanceState);
		Bundle bun = new Bundle();
		bun.putBoolean("homemenu", true);
		sm.addFragment(Screen.MENU, bun);
		// A finished game puts the summary over the menu; otherwise the game screen goes on top of
		// it.
		if (GameData.getInstance(getApplicationContext()).isGameOver()) {
			sm.addFragment(Screen.SUMMARY, null);
		} else {
			sm.addFragment(Screen.GAME);
		}
		availFeatures();
		updateActionBarHelpValue(pref.getRemainingHelp() + "");
	}

	/**
	 * add features according to premium user or not
	 */
	private void availFeatures() {
		// The isExisting checks keep the ads fragment from being removed when it is absent or
		// added a second time; premium users also get the game screen's rotation cancelled if that
		// screen exists.
		if (pref.isPremiumUser()) {
			if (sm.isExisting(Screen.ADS))
				sm.removeFragment(Screen.ADS);
			GameFragment frag = (GameFragment) sm.getOldFragment(Screen.GAME);
			if (frag != null) {
				frag.cancelRotation();
			}
		} else {
			if (!sm.isExisting(Screen.ADS))
				sm.addFragment(Screen.ADS);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes overlays in priority order: app info, then help, then the drawer. Only when
		// none is open does the activity finish, removing the ads screen first and playing the
		// reverse slide animation.
		if (sm.isExisting(Screen.APP_INFO)) {
			sm.removeFragment(Screen.APP_INFO);
		} else if (sm.isExisting(Screen.HELP)) {
			sm.removeFragment(Screen.HELP);
		} else if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawers();
		} else {
			if (sm.isExisting(Screen.ADS))
				sm.removeFragment(Screen.ADS);
			super.onBackPressed();
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
		}
	}

	@SuppressLint("InflateParams")
	private void addCustomActionBar() {
		// A transparent icon keeps the home slot empty while DISPLAY_SHOW_HOME stays set below.
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		LayoutInflater myinflater = (LayoutInflater) getActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View myView = myinflater.inflate(R.layout.action_bar_view, null, false);
		tvActionBarCredit = (TextViewPlus) myView.findViewById(R.id.tv_action_bar_help);
		FrameLayout frameLayoutActionBarCredit = (FrameLayout) myView.findViewById(R.id.fl_badge);
		tvActionBarTitle = (TextViewPlus) myView.findViewById(R.id.tv_action_bar_title);
		ivActionBarMenu = (TextViewPlus) myView.findViewById(R.id.iv_action_bar_menu);
		View view = myView.findViewById(R.id.v_badge);
		// Rotate a element 45 degrees.
		view.setRotation(45);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		// The custom view fills the action bar height and is placed at the end side.
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.END;
		ivActionBarMenu.setOnClickListener(this);
		getActionBar().setCustomView(myView, layoutParams);
		frameLayoutActionBarCredit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the help badge opens the information dialog with action 3 for premium
				// users and 2 otherwise, the same choice settings item 4 makes in onMenuAction.
				if (pref.isPremiumUser()) {
					sm.showDialogFragment(Screen.INFORMATION_DIALOG, InformationDialogFragment.getArgumentsForAction(3));
				} else {
					sm.showDialogFragment(Screen.INFORMATION_DIALOG, InformationDialogFragment.getArgumentsForAction(2));
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// The game is saved before teardown; receivers, the billing binding and view drawables are
		// released after.
		onGameExit();
		super.onDestroy();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
		BillingUtil.unbindServices(GameActivity.this, mServiceConn, mService);
		Utils.unbindDrawables(findViewById(R.id.ll_root_view));
		System.gc();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
				// A RESULT_OK purchase carries a JSON string whose productId decides which record
				// is stored; the progress dialog stays up until the onPurchase broadcast dismisses
				// it.
				String purchaseResult = data.getStringExtra("INAPP_PURCHASE_DATA");
				try {
					String sku = new JSONObject(purchaseResult).getString("productId");
					Logger.i("You have bought the " + sku + ". Excellent choice, adventurer!");
					dialog = sm.getProgress(null, "Syncing...", false);
					dialog.show();
					// The upgrade SKU is stored both under its SKU key and as the general purchase
					// info, the help SKU only under its key; any other SKU is only sent to the
					// server.
					if (sku.equals(getString(R.string.app_sku_upgrade))) {
						pref.setPurchaseInfo(getString(R.string.app_sku_upgrade), purchaseResult);
						pref.setPurchaseInfo(purchaseResult);
					} else if (sku.equals(getString(R.string.app_sku_help))) {
						pref.setPurchaseInfo(getString(R.string.app_sku_help), purchaseResult);
					}
					RestClient.getInstance(getApplicationContext()).onPurchase(mService, purchaseResult);
				} catch (Exception e) {
					Logger.e("Failed to parse purchase data.", e);
				}
			}
		}
	}

	/**
	 * Every update path rereads the help count from pref instead of the intent. onPurchase also
	 * closes the sync dialog and reapplies premium features; onUsedHelp and onCheckAccount are
	 * received but change nothing here.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.rennelin.geographiq.onPurchase")) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				updateActionBarHelpValue(pref.getRemainingHelp() + "");
				availFeatures();
			} else if (intent.getAction().equals("com.rennelin.geographiq.onDetails")) {
				updateActionBarHelpValue(pref.getRemainingHelp() + "");
			} else if (intent.getAction().equals("com.rennelin.geographiq.onUsedHelp")) {
			} else if (intent.getAction().equals("com.rennelin.geographiq.onBonusHelp")) {
				updateActionBarHelpValue(pref.getRemainingHelp() + "");
			} else if (intent.getAction().equals("com.rennelin.geographiq.onCheckAccount")) {

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registration lives between onResume and onPause, so broadcasts sent while the activity
		// is paused are not received.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter("com.rennelin.geographiq.onBonusHelp"));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter("com.rennelin.geographiq.onDetails"));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter("com.rennelin.geographiq.onPurchase"));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter("com.rennelin.geographiq.onUsedHelp"));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter("com.rennelin.geographiq.onCheckAccount"));
		// Paired with deactivateApp in onPause so that Facebook app events track the foreground
		// time.
		AppEventsLogger.activateApp(this);
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void toggleMenu() {
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawers();
		} else {
			mDrawerLayout.openDrawer(GravityCompat.START);
		}
	}

	@Override
	public void onSuccessfullFacebookPost() {
		Logger.i("onSuccessfullFacebookPost called");
		// Premium users get their bonus through RestClient, others get 5 helps added locally. The
		// post is then consumed and the remaining posts toasted, and onBackPressed closes the top
		// overlay or drawer, or finishes the activity if none is open.
		if (pref.isPremiumUser()) {
			RestClient.getInstance(getApplicationContext()).onBonusHelp();
		} else
			pref.updateLocalHelp(5);
		pref.consumePost();
		informBalancePost();
		updateActionBarHelpValue(pref.getRemainingHelp() + "");
		onBackPressed();
	}

	private void informBalancePost() {
		int posts = pref.getRemainingPost();
		// With zero posts left, no toast is shown.
		if (posts > 0) {
			Toast.makeText(this, "You have " + posts + " posts left to claim", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void initView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	}

	@Override
	public void setBackIcon(boolean enable) {
		// Back mode shows the back glyph and locks the drawer closed so it cannot be swiped open;
		// menu mode restores the menu glyph and unlocks it.
		if (enable) {
			ivActionBarMenu.setText(getResources().getString(R.string.android_back));
			((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			ivActionBarMenu.setText(getResources().getString(R.string.android_menu));
			((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	@Override
	public void init(Bundle savedInstanceState) {
		sm = new ScreenManager(GameActivity.this);
		pref = new GamePreference(getApplicationContext());
		GameSoundPool.initSounds(getApplicationContext());
		// On each connection checkAccount runs again, so owned purchases are reread every time the
		// service binds.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				runOnUiThread(new Runnable() {
					public void run() {
						checkAccount();
					}
				});
			}
		};
		BillingUtil.bindServices(GameActivity.this, mServiceConn);
	}

	@Override
	public void updateActionBarHelpValue(String message) {
		tvActionBarCredit.setText(message);
	}

	@Override
	public void onMenuAction(int position, boolean isSettings) {
		if (isSettings) {
			switch (position) {
			case 4:
				if (pref.isPremiumUser()) {
					sm.showDialogFragment(Screen.INFORMATION_DIALOG, InformationDialogFragment.getArgumentsForAction(3));
				} else {
					sm.showDialogFragment(Screen.INFORMATION_DIALOG, InformationDialogFragment.getArgumentsForAction(2));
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
			case 3:
				SocialUtil.openFacebookPage(this, getResources().getString(R.string.app_facebook_page_id));
				break;
			case 4:
				SocialUtil.openTwitterPage(this, getResources().getString(R.string.app_twitter_page_id));
				break;
			case 5:
				SocialUtil.startActivityVideo(GameActivity.this, getString(R.string.url_youtube));
				break;
			case 6:
				SocialUtil.sendEmail(this, getResources().getString(R.string.email_to), getResources().getString(R.string.email_text), getResources().getString(R.string.email_subject));
				break;
			case 7:
				sm.addFragment(Screen.APP_INFO);
				break;
			}
		}
		toggleMenu();
	}

	@Override
	public void onClick(View v) {
		// While help or app info is open, the menu glyph acts as back and closes that screen;
		// otherwise it opens or closes the drawer.
		switch (v.getId()) {
		case R.id.iv_action_bar_menu:
			if (sm.isExisting(Screen.HELP)) {
				sm.removeFragment(Screen.HELP);
			} else if (sm.isExisting(Screen.APP_INFO)) {
				sm.removeFragment(Screen.APP_INFO);
			} else {
				toggleMenu();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void updateActionBarHeader(String gameTitle) {
		tvActionBarTitle.setText(gameTitle);
	}

	@Override
	public void changeFont() {
		Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_roboto_bold));
		tvActionBarTitle.setTypeface(tf);
	}

	@Override
	public void onResumeGame(boolean resume) {
	}

	private void onGameExit() {
		// An unfinished current game is serialized whole from the GameData singleton with Gson;
		// otherwise the stored game is overwritten with an empty string.
		if (GameData.getInstance(getApplicationContext()).getCurrentGame() != null && GameData.getInstance(getApplicationContext()).isGameUnfinished()) {
			String json = new Gson().toJson(GameData.getInstance(getApplicationContext()));
			new GamePreference(getApplicationContext()).saveGame(json);
		} else {
			new GamePreference(getApplicationContext()).saveGame("");
		}
	}

	@Override
	public void onUpgradeRequest() {
		try {
			// A completed purchase comes back through onActivityResult. In the already-bought case
			// the upgrade is instead restored from purchase history, and any exception is only
			// printed.
			int response = BillingUtil.buyInAppItem(mService, GameActivity.this, getString(R.string.app_sku_upgrade), "developerPayload");
			if (response == 7) {
				// item already bought
				getUpgradeHistory();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPurchaseRequest() {
		// Help can only be bought once a user id is stored; without one, the request does nothing.
		if (pref.haveUserId()) {
			try {
				int response = BillingUtil.buyInAppItem(mService, GameActivity.this, getString(R.string.app_sku_help), "developerPayload");
				if (response == 7) {
					// item already bought
					getHelpHistory();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onHelpMe(boolean useHelp) {
		// Records that the 50/50 info was shown, then starts the help option on the game screen if
		// that screen exists.
		if (useHelp) {
			pref.set5050InfoShown(true);
			GameFragment frag = (GameFragment) sm.getOldFragment(Screen.GAME);
			if (frag != null) {
				frag.initiateHelpOption();
			}
		}
	}

	/**
	 * Looks up the owned upgrade on a pool thread. The item and data lists are parallel, so the
	 * index found in INAPP_PURCHASE_ITEM_LIST picks the matching JSON in INAPP_PURCHASE_DATA_LIST;
	 * for example, items [help, upgrade] give index 1 and the second data entry.
	 */
	private void checkAccount() {
		if (mService != null) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					HashMap<String, ArrayList<String>> purchasedData = BillingUtil.purchasedInAppProducts(mService, GameActivity.this);
					Logger.i("purchasedData " + purchasedData.toString());
					int index = purchasedData.get("INAPP_PURCHASE_ITEM_LIST").indexOf(getString(R.string.app_sku_upgrade));
					return (index != -1) ? purchasedData.get("INAPP_PURCHASE_DATA_LIST").get(index) : "";
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// A found upgrade is saved as purchase info, and help details are requested
					// from the server when pref reports no user id. An empty result resets the
					// freebies, clears the purchase info and refreshes the counter.
					if (!result.isEmpty()) {
						if (!pref.haveUserId())
							RestClient.getInstance(getApplicationContext()).getHelpDetails(result, pref.getUserId());
						pref.setPurchaseInfo(result);
					} else {
						pref.loadHelpFreebies();
						pref.loadPostFreebies();
						pref.setPurchaseInfo("");
						updateActionBarHelpValue(pref.getRemainingHelp() + "");
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else
			Logger.w("mService is null");
	}

	/**
	 * Uses the same parallel-list lookup for the help SKU; a found record is stored and sent to
	 * the server, as a fresh purchase would be in onActivityResult.
	 */
	private void getHelpHistory() {
		if (mService != null) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					HashMap<String, ArrayList<String>> purchasedData = BillingUtil.purchasedInAppProducts(mService, GameActivity.this);
					Logger.i("purchasedData " + purchasedData.toString());
					int index = purchasedData.get("INAPP_PURCHASE_ITEM_LIST").indexOf(getString(R.string.app_sku_help));
					return (index != -1) ? purchasedData.get("INAPP_PURCHASE_DATA_LIST").get(index) : "";
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					Logger.i("help from history " + result);
					if (!result.isEmpty()) {
						pref.setPurchaseInfo(getString(R.string.app_sku_help), result);
						RestClient.getInstance(getApplicationContext()).onPurchase(mService, result);
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else
			Logger.w("mService is null");
	}

	/**
	 * The upgrade counterpart stores the record under its SKU key and as general purchase info,
	 * matching onActivityResult, then sends it to the server.
	 */
	private void getUpgradeHistory() {
		if (mService != null) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					HashMap<String, ArrayList<String>> purchasedData = BillingUtil.purchasedInAppProducts(mService, GameActivity.this);
					Logger.i("purchasedData " + purchasedData.toString());
					int index = purchasedData.get("INAPP_PURCHASE_ITEM_LIST").indexOf(getString(R.string.app_sku_upgrade));
					return (index != -1) ? purchasedData.get("INAPP_PURCHASE_DATA_LIST").get(index) : "";
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					Logger.i("upgrade from history " + result);
					if (!result.isEmpty()) {
						pref.setPurchaseInfo(getString(R.string.app_sku_upgrade), result);
						pref.setPurchaseInfo(result);
						RestClient.getInstance(getApplicationContext()).onPurchase(mService, result);
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else
			Logger.w("mService is null");
	}
}
