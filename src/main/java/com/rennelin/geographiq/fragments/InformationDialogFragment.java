/*
 * Builds a modal, untitled dialog whose texts, accept-button colours and behaviour are picked by
 * an integer action code from the fragment arguments. The window can also be placed by optional x,
 * y or gravity values. Every accept or decline tap, on either the text or its image, goes to
 * onClick. onClick reports the choice to the ActivityCallback host according to the same action
 * code, then dismisses the dialog. getArgumentsForAction builds the argument bundle with only the
 * action set.
 */
package com.rennelin.geographiq.fragments;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.rennelin.geographiq.R;
import com.rennelin.geographiq.interfaces.ActivityCallback;
import com.rennelin.geographiq.others.TextViewPlus;
import com.rennelin.geographiq.utils.ScreenManager;

public class InformationDialogFragment extends DialogFragment implements OnClickListener{
	private ActivityCallback notifier;
	private TextViewPlus tvpClose,tvpNext,tvpCloseImg,tvpNextImg,tvpInformation,tvpSub,tvpSmiley,tvpHeading;
	/**
	 * Sentinels for "not given": action 0 matches no case and leaves the layout's default texts,
	 * -1 for x or y skips positioning, and 0 for gravity skips setGravity.
	 */
	private int action=0,x=-1,y=-1,gravity=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Outside taps do not close the dialog, so it closes through a button tap, which always
		// dismisses it.
		getDialog().setCanceledOnTouchOutside(false);
		
		View view=inflater.inflate(R.layout.fragment_information,container, false);
		tvpClose=(TextViewPlus) view.findViewById(R.id.tv_information_decline);
		tvpNext= (TextViewPlus) view.findViewById(R.id.tv_information_accept);
		tvpCloseImg=(TextViewPlus) view.findViewById(R.id.tv_information_decline_img);
		tvpNextImg= (TextViewPlus) view.findViewById(R.id.tv_information_accept_img);
		tvpInformation=(TextViewPlus) view.findViewById(R.id.tv_information_message);
		tvpSub=(TextViewPlus) view.findViewById(R.id.tv_information_sub);
		tvpSmiley=(TextViewPlus) view.findViewById(R.id.tv_information_smiley);
		tvpHeading=(TextViewPlus) view.findViewById(R.id.tv_information_heading);
		
		notifier=(ActivityCallback) getActivity();
		
		// Each key is read only when present, so a null or partial bundle keeps the field defaults
		// above.
		Bundle extras=getArguments();
		if(extras!=null&&extras.containsKey(ScreenManager.ACTION_KEY)){
			action=extras.getInt(ScreenManager.ACTION_KEY);
		}
		if(extras!=null&&extras.containsKey(ScreenManager.X_KEY)){
			x=extras.getInt(ScreenManager.X_KEY);
		}
		if(extras!=null&&extras.containsKey(ScreenManager.Y_KEY)){
			y=extras.getInt(ScreenManager.Y_KEY);
		}
		if(extras!=null&&extras.containsKey(ScreenManager.KEY_GRAVITY)){
			gravity=extras.getInt(ScreenManager.KEY_GRAVITY);
		}
		
		switch (action) {
		case 1: // resume game
			tvpInformation.setText(getString(R.string.info_resume_game));
			tvpInformation.setGravity(Gravity.CENTER);
			tvpNext.setText(getString(R.string.info_action_yes));
			tvpNextImg.setText(getString(R.string.info_action_yes_image));
			tvpClose.setText(getString(R.string.info_action_no));
			tvpCloseImg.setText(getString(R.string.info_action_no_thanks_image));
			tvpSub.setVisibility(View.GONE);
			break;
		case 2: // pro version upgrade
			tvpHeading.setText(getString(R.string.info_pro_version));
			// The heading variant appends a smiley line beside each information line, giving three
			// of each: extra features, ads and spinning.
			tvpSmiley.setText(getString(R.string.info_smiley));
			tvpInformation.setText(getString(R.string.info_upgrade_extra));
			tvpSmiley.append("\n"+getString(R.string.info_smiley));
			tvpInformation.append("\n"+getString(R.string.info_upgrade_ads));
			tvpSmiley.append("\n"+getString(R.string.info_smiley));
			tvpInformation.append("\n"+getString(R.string.info_upgrade_spinning));
			tvpInformation.setGravity(Gravity.START);
			tvpNext.setText(getString(R.string.info_action_purchase));
			tvpNextImg.setText(getString(R.string.info_action_yes_image));
			tvpClose.setText(getString(R.string.info_action_no_thanks));
			tvpCloseImg.setText(getString(R.string.info_action_no_thanks_image));
			tvpSub.setText(getString(R.string.info_upgrade));
			tvpSub.setVisibility(View.VISIBLE);
			tvpHeading.setVisibility(View.VISIBLE);
			break;
		case 3: // purchase offers
			tvpSmiley.setText(getString(R.string.info_smiley));
			tvpInformation.setText(getString(R.string.info_purchase_offers));
			tvpNext.setText(getString(R.string.info_action_purchase));
			tvpNextImg.setText(getString(R.string.info_action_yes_image));
			tvpClose.setText(getString(R.string.info_action_no_thanks));
			tvpCloseImg.setText(getString(R.string.info_action_no_thanks_image));
			tvpSub.setText(getString(R.string.info_purchase));
			tvpSub.setVisibility(View.VISIBLE);
			break;
		case 4: // summary post
			tvpInformation.setText(getString(R.string.summary_post_text));
			tvpNext.setText(getString(R.string.summary_post_accept));
			tvpNextImg.setText(getString(R.string.summary_post_accept_image));
			tvpClose.setText(getString(R.string.info_action_no_thanks));
			tvpCloseImg.setText(getString(R.string.info_action_no_thanks_image));
			// Unlike cases 1, 2, 3 and 5, this case does not set tvpSub's visibility, so it stays
			// as the layout defines it.
			tvpSub.setText(getString(R.string.summary_post_text2));
			tvpSub.setTextSize(18f);
			break;
		case 5: // resume help
			tvpInformation.setText(getString(R.string.info_resume_help_initial));
			tvpInformation.setGravity(Gravity.CENTER);
			tvpNext.setText(getString(R.string.info_action_yes));
			tvpNextImg.setText(getString(R.string.info_action_yes_image));
			tvpClose.setText(getString(R.string.info_action_no));
			tvpCloseImg.setText(getString(R.string.info_action_no_thanks_image));
			tvpSub.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Only the summary-post action gets the blue accept style; every other code, including the
		// default 0, gets green.
		if(action==4){
			tvpNext.setBackgroundResource(R.drawable.info_dialog_blue_bg);
			tvpNextImg.setTextColor(getResources().getColor(R.color.info_dialog_blue));
		}else{
			tvpNext.setBackgroundResource(R.drawable.info_dialog_green_bg);
			tvpNextImg.setTextColor(getResources().getColor(R.color.info_dialog_green));
		}
		
		tvpClose.setOnClickListener(this);
		tvpNext.setOnClickListener(this);
		tvpCloseImg.setOnClickListener(this);
		tvpNextImg.setOnClickListener(this);
		// Any given coordinate switches the window gravity to START|TOP, so x and y count from the
		// top-left corner. For example x=40 with no y moves the dialog 40 pixels from the left
		// edge and leaves y at its current value.
		if(x!=-1&&y!=-1){
			WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
		    wmlp.gravity=Gravity.START|Gravity.TOP;
		    wmlp.x = x;   //x position
		    wmlp.y = y;   //y position
		}else if(x!=-1){
			WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
		    wmlp.gravity=Gravity.START|Gravity.TOP;
		    wmlp.x = x;   //x position
		}
		else if(y!=-1){
			WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
			wmlp.gravity=Gravity.START|Gravity.TOP;
		    wmlp.y = y;   //y position
		}
		// Runs after the coordinate block, so a nonzero gravity replaces the START|TOP gravity set
		// there.
		if(gravity!=0){
			getDialog().getWindow().setGravity(gravity);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// The text and the image of each button share one handler, so they behave identically.
		switch (v.getId()) {
		case R.id.tv_information_decline_img:
		case R.id.tv_information_decline:
			// Decline is reported only for actions 1 and 5; for other codes the tap just closes
			// the dialog.
			switch (action) {
			case 1:
				notifier.onResumeGame(false);
				break;
			case 5:
				notifier.onHelpMe(false);
			default:
				break;
			}
			break;
		case R.id.tv_information_accept_img:
		case R.id.tv_information_accept:
			// Accept reports for actions 1, 2, 3 and 5; action 4 sends nothing and only dismisses.
			switch (action) {
			case 2:
				notifier.onUpgradeRequest();
				break;
			case 3:
				notifier.onPurchaseRequest();
				break;
			case 1:
				notifier.onResumeGame(true);
				break;
		    case 5:
				notifier.onHelpMe(true);
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Reached for every click, handled or not. The allowing-state-loss variant lets the
		// dismissal go through even after the activity has saved its state.
		dismissAllowingStateLoss();
	}
	
	/**
	 * Sets only the action key; callers wanting X_KEY, Y_KEY or KEY_GRAVITY must add them to the
	 * returned bundle before passing it to setArguments.
	 */
	public static Bundle getArgumentsForAction(int action){
		Bundle args=new Bundle();
		args.putInt(ScreenManager.ACTION_KEY, action);
		return args;
	}

}
