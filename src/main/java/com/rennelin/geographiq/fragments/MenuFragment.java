/*
 * Builds a side menu that switches between a title mode and an expanded settings mode.
 * onCreateView inflates the layout, looks up every view, routes clicks to this fragment and sets
 * the audio image from GamePreference. onClick forwards item taps to the host activity through
 * ActivityCallback with an item number and the current mode. It then flips the mode when item 2 is
 * tapped, or closes settings mode on any other tap. Each mode change in onClick calls
 * setSettingsOpen to restyle the views and then changeTitles to swap the texts and sizes.
 */
package com.rennelin.geographiq.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rennelin.geographiq.R;
import com.rennelin.geographiq.interfaces.ActivityCallback;
import com.rennelin.geographiq.others.DottedLineView;
import com.rennelin.geographiq.others.TextViewPlus;
import com.rennelin.geographiq.utils.GamePreference;
import com.rennelin.geographiq.utils.Utils;

/**
 * The host activity must implement ActivityCallback, and the fragment's arguments must be set,
 * because onCreateView casts the activity and reads the "homemenu" flag from getArguments().
 */
public class MenuFragment extends Fragment implements OnClickListener {

	private View mView;
	/**
	 * The only mode state: false from construction, changed only through setSettingsOpen.
	 */
	private boolean isSettingsOpen;
	private LinearLayout llVerticalStripDummy;
	/**
	 * Text-based base items that setSettingsOpen recolours by mode; item 7 is the ImageView logo
	 * declared below.
	 */
	private TextViewPlus ivSettingsBase1, ivSettingsBase2, ivSettingsBase3,
			ivSettingsBase4, ivSettingsBase5, ivSettingsBase6,ivSettingsBase8;
	private TextViewPlus ivSettingsSub1, ivSettingsSub2, ivSettingsSub3,
			ivSettingsSub4, ivSettingsSub5, ivSettingsSub6;
	private TextViewPlus tvSettingsSub1, tvSettingsSub2, tvSettingsSub3,
			tvSettingsSub4, tvSettingsSub5, tvSettingsSub6, tvSettingsSub7,tvSettingsSub8;
	/**
	 * swSettingsSub3 shows and toggles the stored audio flag and takes the place of the item-3
	 * label while settings mode is open.
	 */
	private ImageView swSettingsSub3, ivSettingsBase7;
	private GamePreference pref;
	private ActivityCallback notifier;
	RelativeLayout rl_settings_left;
	LinearLayout gapLine1,gapLine2,gapLine3,gapLine4,gapLine5,ll_icon1,ll_icon2,
						ll_icon3,ll_icon4,linearLayoutsub8,linearLayoutBase8;
	DottedLineView fullLine1,fullLine2,fullLine3,fullLine4,fullLine5;
	

	public MenuFragment() {
		isSettingsOpen = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_navigation_drawer, container,
				false);
		pref = new GamePreference(getActivity().getApplicationContext());
		// Throws ClassCastException here if the host activity does not implement ActivityCallback.
		notifier = (ActivityCallback) getActivity();
		// Must run before the listener and text-size calls below, which read the fields it fills.
		initializeView();
		// ivSettingsBase8 and swSettingsSub3 are not registered here; the audio image gets its own
		// listener below. Base-item taps reach the default branch of onClick, which only closes an
		// open settings mode.
		Utils.setOnClickListenerForView(this, ivSettingsBase1, ivSettingsBase2,
				ivSettingsBase3, ivSettingsBase4, ivSettingsBase5,
				ivSettingsBase6, ivSettingsBase7);
		Utils.setOnClickListenerForView(this, ivSettingsSub1, ivSettingsSub2,
				ivSettingsSub3, ivSettingsSub4, ivSettingsSub5, ivSettingsSub6);
		Utils.setOnClickListenerForView(this, tvSettingsSub1, tvSettingsSub2,
				tvSettingsSub3, tvSettingsSub4, tvSettingsSub5, tvSettingsSub6,
				tvSettingsSub7,tvSettingsSub8);

		// getDimension returns a float in pixels, which is truncated to int here.
		Utils.setTextSizeForTextView(((int) getActivity().getResources()
				.getDimension(R.dimen.menu_text)), tvSettingsSub1,
				tvSettingsSub2, tvSettingsSub3, tvSettingsSub4,
				tvSettingsSub5, tvSettingsSub6, tvSettingsSub7,tvSettingsSub8);

		if (pref.isAudioEnabled()) {
			swSettingsSub3.setImageResource(R.drawable.on);
		} else {
			swSettingsSub3.setImageResource(R.drawable.off);
		}

		swSettingsSub3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inverts the stored flag: enabled becomes false and disabled becomes true. The
				// new value is then saved and drawn. This listener bypasses onClick, so toggling
				// audio leaves settings mode open.
				boolean isChecked = false;
				if (pref.isAudioEnabled())
					isChecked = false;
				else
					isChecked = true;

				pref.setAudioEnabled(isChecked);
				if (isChecked)
					swSettingsSub3.setImageResource(R.drawable.on);
				else
					swSettingsSub3.setImageResource(R.drawable.off);
			}
		});

		// Matches the closed mode at start: the label is shown and the audio image is hidden until
		// setSettingsOpen(true).
		swSettingsSub3.setVisibility(View.GONE);
		tvSettingsSub3.setVisibility(View.VISIBLE);
		// Bundle.getBoolean returns false for a missing key, which hides row 8; a null Bundle
		// would throw here.
		homeOption(getArguments().getBoolean("homemenu"));

		// Return the current view
		return mView;
	}

	/**
	 * Initialize all the views.
	 */
	private void initializeView() {
		// Each cast must match the view type in the layout, or it throws ClassCastException; an id
		// missing from the layout leaves its field null.
		llVerticalStripDummy = (LinearLayout) mView
				.findViewById(R.id.ll_menu_vertical_strip_dummy);
		ivSettingsBase8  =  (TextViewPlus)mView.findViewById(R.id.iv_menu_item_base8);
		ivSettingsBase1 = (TextViewPlus) mView
				.findViewById(R.id.iv_menu_item_base1);
		ivSettingsBase2 = (TextViewPlus) mView
				.findViewById(R.id.iv_menu_item_base2);
		ivSettingsBase3 = (TextViewPlus) mView
				.findViewById(R.id.iv_menu_item_base3);
		ivSettingsBase4 = (TextViewPlus) mView
				.findViewById(R.id.iv_menu_item_base4);
		ivSettingsBase5 = (TextViewPlus) mView
				.findViewById(R.id.iv_menu_item_base5);
		ivSettingsBase6 = (TextViewPlus) mView
				.findViewById(R.id.iv_menu_item_base6);
		ivSettingsBase7 = (ImageView) mView
				.findViewById(R.id.iv_menu_item_base7);

		ivSettingsSub1 = (TextViewPlus) mView
				.findViewById(R.id.iv_menu_item_sub1);
		ivSettingsSub2 = (TextViewPlus) mView
				.findViewById(R.id.iv_menu_item_sub2);
		ivSettingsSub3 = (TextViewPlus) mView
				.findViewById(R.id.iv_menu_item_sub3);
		ivSettingsSub4 = (TextViewPlus) mView
				.findViewById(R.id.iv_menu_item_sub4);
		ivSettingsSub5 = (TextViewPlus) mView
				.findViewById(R.id.iv_menu_item_sub5);
		ivSettingsSub6 = (TextViewPlus) mView
				.findViewById(R.id.iv_menu_item_sub6);

		tvSettingsSub1 = (TextViewPlus) mView
				.findViewById(R.id.tv_menu_item_sub1);
		tvSettingsSub2 = (TextViewPlus) mView
				.findViewById(R.id.tv_menu_item_sub2);
		tvSettingsSub3 = (TextViewPlus) mView
				.findViewById(R.id.tv_menu_item_sub3);
		swSettingsSub3 = (ImageView) mView
				.findViewById(R.id.sw_menu_item_sub3);
		tvSettingsSub4 = (TextViewPlus) mView
				.findViewById(R.id.tv_menu_item_sub4);
		tvSettingsSub5 = (TextViewPlus) mView
				.findViewById(R.id.tv_menu_item_sub5);
		tvSettingsSub6 = (TextViewPlus) mView
				.findViewById(R.id.tv_menu_item_sub6);
		tvSettingsSub7 = (TextViewPlus) mView
				.findViewById(R.id.tv_menu_item_sub7);	
		tvSettingsSub8   = (TextViewPlus) mView
				.findViewById(R.id.tv_menu_item_sub8);	
		rl_settings_left = (RelativeLayout) mView
				.findViewById(R.id.rl_settings_left);
		gapLine1 = (LinearLayout) mView.findViewById(R.id.ll_menu_gap_line1);
		gapLine2 = (LinearLayout) mView.findViewById(R.id.ll_menu_gap_line2);
		gapLine3 = (LinearLayout) mView.findViewById(R.id.ll_menu_gap_line3);
		gapLine4 = (LinearLayout) mView.findViewById(R.id.ll_menu_gap_line4);
		gapLine5 = (LinearLayout) mView.findViewById(R.id.ll_menu_gap_line5);
		
		fullLine1 = (DottedLineView) mView.findViewById(R.id.ll_menu_full_line1);
		fullLine2 = (DottedLineView) mView.findViewById(R.id.ll_menu_full_line2);
		fullLine3 = (DottedLineView) mView.findViewById(R.id.ll_menu_full_line3);
		fullLine4 = (DottedLineView) mView.findViewById(R.id.ll_menu_full_line4);
		fullLine5 = (DottedLineView) mView.findViewById(R.id.ll_menu_full_line5);	
		
		// The four icon fields map to icon ids 3 to 6, so the field number is two less than the id
		// number.
		ll_icon1 = (LinearLayout) mView.findViewById(R.id.ll_menu_item_icon3);
		ll_icon2 = (LinearLayout) mView.findViewById(R.id.ll_menu_item_icon4);
		ll_icon3 = (LinearLayout) mView.findViewById(R.id.ll_menu_item_icon5);
		ll_icon4 = (LinearLayout) mView.findViewById(R.id.ll_menu_item_icon6);

		this.linearLayoutsub8 = (LinearLayout)mView.findViewById(R.id.lyt_menu_item_sub8);
		this.linearLayoutBase8 = (LinearLayout)mView.findViewById(R.id.lyt_menu_item_base8);
		
	}

	/**
	 * Opening gives the item-2 views and the strip a dark background. It shows the gap lines and
	 * icons in place of the full dotted lines, paints the other base texts yellow and swaps in the
	 * coloured logo. It also shows the audio image in place of the item-3 label. Closing reverses
	 * each of these steps.
	 */
	@SuppressLint("ResourceAsColor")
	private void setSettingsOpen(boolean value) {
		isSettingsOpen = value;
		if (isSettingsOpen) {
			Utils.setBackgroundResourceForView(R.color.menu_bg_dark,
					ivSettingsBase2, ivSettingsSub2, tvSettingsSub2,
					llVerticalStripDummy, rl_settings_left);

			Utils.setVisibilityForView(View.VISIBLE,gapLine1,gapLine2,gapLine3,gapLine4,gapLine5,ll_icon1,
					ll_icon2,ll_icon3,ll_icon4);
			Utils.setVisibilityForView(View.GONE,fullLine1,fullLine2,fullLine3,fullLine4,fullLine5);
			
			Utils.setTextColorForTextView(getActivity().getResources().getColor(
					R.color.app_color_yellow), ivSettingsBase1,
					ivSettingsBase3, ivSettingsBase4, ivSettingsBase5,
					ivSettingsBase6,ivSettingsBase8);
			ivSettingsBase7.setImageResource(R.drawable.rennelin_logo_coloured);

			swSettingsSub3.setVisibility(View.VISIBLE);
			tvSettingsSub3.setVisibility(View.GONE);
			// INVISIBLE keeps the row's space in the layout, unlike GONE, so the rows below do not
			// shift.
			tvSettingsSub8.setVisibility(View.INVISIBLE);
		} else {
			Utils.setBackgroundResourceForView(R.color.menu_bg,
					ivSettingsBase2, ivSettingsSub2, tvSettingsSub2,
					llVerticalStripDummy, rl_settings_left);
			Utils.setVisibilityForView(View.GONE,gapLine1,gapLine2,gapLine3,gapLine4,gapLine5,ll_icon1,
					ll_icon2,ll_icon3,ll_icon4);
			Utils.setVisibilityForView(View.VISIBLE,fullLine1,fullLine2,fullLine3,fullLine4,fullLine5);
			Utils.setTextColorForTextView(getActivity().getResources().getColor(
					R.color.app_color_white), ivSettingsBase1,
					ivSettingsBase3, ivSettingsBase4, ivSettingsBase5,
					ivSettingsBase6,ivSettingsBase8);
			ivSettingsBase7.setImageResource(R.drawable.rennelin_logo);

			// On close the audio image becomes INVISIBLE and keeps its space, whereas onCreateView
			// starts it as GONE.
			swSettingsSub3.setVisibility(View.INVISIBLE);
			tvSettingsSub3.setVisibility(View.VISIBLE);
			tvSettingsSub8.setVisibility(View.VISIBLE);
		}
	}

	private boolean isSettingsOpen() {
		return isSettingsOpen;
	}

	@Override
	public void onClick(View v) {

		// Dispatches the action. Item 8 finishes the activity. Items 1 and 3 to 7 pass their
		// number and the mode as it stands before the toggle below, so the host can tell a title
		// tap from a settings tap. Item 2 is not forwarded.
		switch (v.getId()) {
		case R.id.tv_menu_item_sub8:
			getActivity().finish();
			// Called right after finish so the slide animations apply to this exit.
			getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			break;
		case R.id.tv_menu_item_sub1:
			notifier.onMenuAction(1, isSettingsOpen());
			break;
		case R.id.tv_menu_item_sub3:
			notifier.onMenuAction(3, isSettingsOpen());
			break;
		case R.id.tv_menu_item_sub4:
			notifier.onMenuAction(4, isSettingsOpen());
			break;
		case R.id.tv_menu_item_sub5:
			notifier.onMenuAction(5, isSettingsOpen());
			break;
		case R.id.tv_menu_item_sub6:
			notifier.onMenuAction(6, isSettingsOpen());
			break;
		case R.id.tv_menu_item_sub7:
			notifier.onMenuAction(7, isSettingsOpen());
			break;
		}

		// Runs after dispatch. Example: closed mode, tap item 2, the mode opens and the titles
		// become the menu_sub strings; tap item 2 again and it closes. Any other id, including
		// item 8 and the base items, closes an open mode and does nothing when the mode is already
		// closed.
		switch (v.getId()) {
		case R.id.iv_menu_item_base2:
		case R.id.iv_menu_item_sub2:
		case R.id.tv_menu_item_sub2:
			setSettingsOpen(!isSettingsOpen());
			changeTitles(isSettingsOpen());
			break;

		default:
			if (isSettingsOpen()) {
				setSettingsOpen(false);
				changeTitles(isSettingsOpen());
			}
			break;
		}
	}

	/**
	 * Reads the isSettingsOpen field, which equals the argument at every call in onClick. In
	 * settings mode item 2 keeps the menu_text size and every other label, item 8 included,
	 * shrinks to menu_subtext. Closing restores the title strings and menu_text for all eight.
	 * Item 8's text is never changed here, only its size.
	 */
	private void changeTitles(boolean settingsOpen) {
		if (isSettingsOpen) {
			tvSettingsSub1.setText(getActivity().getResources().getString(
					R.string.menu_sub_1));
			tvSettingsSub2.setText(getActivity().getResources().getString(
					R.string.menu_sub_2));
			tvSettingsSub3.setText(getActivity().getResources().getString(
					R.string.menu_sub_3));
			tvSettingsSub4.setText(getTextForPurchase());
			tvSettingsSub5.setText(getActivity().getResources().getString(
					R.string.menu_sub_5));
			tvSettingsSub6.setText(getActivity().getResources().getString(
					R.string.menu_sub_6));
			tvSettingsSub7.setText(getActivity().getResources().getString(
					R.string.menu_sub_7));
			Utils.setTextSizeForTextView(
					(int) getActivity().getResources().getDimension(
							R.dimen.menu_text), tvSettingsSub2);
			Utils.setTextSizeForTextView(
					(int) getActivity().getResources().getDimension(
							R.dimen.menu_subtext), tvSettingsSub8,tvSettingsSub1, tvSettingsSub3,
					tvSettingsSub4, tvSettingsSub5, tvSettingsSub6,
					tvSettingsSub7);
		} else {
			tvSettingsSub1.setText(getActivity().getResources().getString(
					R.string.menu_title_1));
			tvSettingsSub2.setText(getActivity().getResources().getString(
					R.string.menu_title_2));
			tvSettingsSub3.setText(getActivity().getResources().getString(
					R.string.menu_title_3));
			tvSettingsSub4.setText(getActivity().getResources().getString(
					R.string.menu_title_4));
			tvSettingsSub5.setText(getActivity().getResources().getString(
					R.string.menu_title_5));
			tvSettingsSub6.setText(getActivity().getResources().getString(
					R.string.menu_title_6));
			tvSettingsSub7.setText(getActivity().getResources().getString(
					R.string.menu_title_7));
			Utils.setTextSizeForTextView(
					(int) getActivity().getResources().getDimension(
							R.dimen.menu_text), tvSettingsSub8,tvSettingsSub1, tvSettingsSub2,
					tvSettingsSub3, tvSettingsSub4, tvSettingsSub5,
					tvSettingsSub6, tvSettingsSub7);
		}
	}
	
	/**
	 * Premium users get the inverse item-4 string; all other users get the plain one.
	 */
	private CharSequence getTextForPurchase() {
		return pref.isPremiumUser()?
				getActivity().getResources().getString(
						R.string.menu_sub_4_inverse):
				getActivity().getResources().getString(
						R.string.menu_sub_4);
	}

	/**
	 * True shows both row-8 layouts and false removes them with GONE. The fields it uses are set
	 * in initializeView, so any call must come after onCreateView. A null argument throws when it
	 * is unboxed.
	 */
	public void homeOption(Boolean visibility){
		if(visibility )
		{
			this.linearLayoutsub8.setVisibility( View.VISIBLE);
			this.linearLayoutBase8.setVisibility(View.VISIBLE);
		}
		else
		{
			this.linearLayoutsub8.setVisibility( View.GONE);
			this.linearLayoutBase8.setVisibility(View.GONE);
		}
	}
}
