/*
 * Shows a grid of continent tiles. Tapping one of the first six slides a section down to reveal a
 * pager of that continent's games, and startGame takes a game and continent index and, for a valid
 * game, opens GameActivity. Tiles 0–2 open the upper pager by moving rlSelectionUpper and tiles
 * 3–5 open the lower pager by moving llSelectionLower. isUpperExpanded, isLowerExpanded and
 * selectedIndex record what is open, and onAnimate chains collapse, adapter swap and expand
 * through animation-end callbacks while the view tree stays disabled. Separately, a Timer keeps a
 * shuffled sequence of icon animations running only while nothing is expanded.
 */
package com.rennelin.geographiq.fragments;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rennelin.geographiq.R;
import com.rennelin.geographiq.activities.GameActivity;
import com.rennelin.geographiq.activities.SelectionActivity;
import com.rennelin.geographiq.adapters.GamesPageAdapter;
import com.rennelin.geographiq.animations.YoYo;
import com.rennelin.geographiq.interfaces.ActivityCallback;
import com.rennelin.geographiq.others.DottedLineView;
import com.rennelin.geographiq.others.TextViewPlus;
import com.rennelin.geographiq.utils.CustomLinearLayout;
import com.rennelin.geographiq.utils.GameData;
import com.rennelin.geographiq.utils.GameInfo;
import com.rennelin.geographiq.utils.GamePreference;
import com.rennelin.geographiq.utils.Logger;
import com.rennelin.geographiq.utils.ScreenManager;
import com.rennelin.geographiq.utils.SquareLinearLayout;
import com.rennelin.geographiq.utils.Utils;
import com.rennelin.geographiq.utils.WrapHeightViewPager;
import com.google.gson.Gson;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class SelectionFragment extends Fragment implements OnClickListener 
{		
		/**
		 * Only one pager is visible at a time, because onAdapterSelection hides the other before
		 * showing its own.
		 */
		private WrapHeightViewPager vpGamesUpper,vpGamesLower;
		private PageIndicator piGamesUpper,piGamesLower;

		/**
		 * llSelectionLower and rlSelectionUpper are the sections moved by translationY to open the
		 * lower and upper pagers, and llPagerUpper and llPagerLower supply the distance.
		 */
		private LinearLayout 		llSelectionLower;
		private RelativeLayout 	rlSelectionUpper,rlIndicator1,rlIndicator2;

		private CustomLinearLayout llPagerUpper,llPagerLower;
		
		/**
		 * Nine tiles. Entries 6 and 8 are given a null listener in setListeners, and entry 7 is
		 * the continent8 tile that starts continent index 6 directly.
		 */
		private SquareLinearLayout[] llContinents = new SquareLinearLayout[9];
	
		/**
		 * Entries 0–5 are the icons of the six pager continents, and entry 6 is the continent8
		 * icon. All seven take part in the idle animation.
		 */
		private ImageView 	 [] 	ivContinents = new ImageView[7];
		
		/**
		 * Only continents 0–5 have labels, which is why onAdapterSelection is never reached with
		 * index 6.
		 */
		private TextViewPlus 	[] 	tvContinents = new TextViewPlus[6];
		private DottedLineView [] 	dlHorizontal = new DottedLineView[9];
		private DottedLineView [] 	dlVertical = new DottedLineView[6];
	
		/**
		 * One adapter per continent index 0–6, built once in onCreateView from GameInfo.
		 */
		private GamesPageAdapter [] gamesAdapter = new GamesPageAdapter[7];

		private ActivityCallback notifier;
		private ScreenManager sm;
		
		private GamePreference pref;
		private boolean isLowerExpanded  = false;
		private boolean isUpperExpanded  = false;
		/**
		 * Index of the last tapped continent. onClick updates it only after onAnimate returns, so
		 * inside onAnimate it still holds the previous selection.
		 */
		private int selectedIndex = 0;
		/**
		 * Shared by both pagers. collapseLower may reuse the value left by the last expand instead
		 * of measuring again.
		 */
		private int expandHeight = 0;
		int ZOOM_DURATION = 400;
		int DELAY_DURATION = 800;
		/**
		 * True while the idle icon chain is running. Clearing it stops the chain at the next
		 * animation end.
		 */
		boolean animate=false;
		int int_Random;
		/**
		 * The icons still to be animated in the current shuffled round, taken from the front.
		 */
		List<Number> numbers = new ArrayList<Number>();
		/**
		 * Size of each refill in getRandomNotRepeat. It must be positive, or the refill is empty
		 * and get(0) throws.
		 */
		int max=0;
	Random random;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		rootView = inflater.inflate(R.layout.fragment_selection, container, false);

		pref = new GamePreference(getActivity().getApplicationContext());
		sm = new ScreenManager(getActivity());
		// Throws ClassCastException if the host activity does not implement ActivityCallback.
		notifier = (ActivityCallback) getActivity();
		notifier.updateActionBarHelpValue(pref.getRemainingHelp()+"");
		
		// This has to run first, because every later step uses the fields it fills.
		populateViews(rootView);
		vpGamesLower.setOffscreenPageLimit(2);
		vpGamesUpper.setOffscreenPageLimit(2);
		setListeners();
		// Starts the 250 ms timer that drives the idle icon animation.
		aminationForMain();
		
		// A stored game is offered through the information dialog with action 1 before anything is
		// tapped.
		if(pref.isGameSaved())
			sm.showDialogFragment(ScreenManager.Screen.INFORMATION_DIALOG, InformationDialogFragment.getArgumentsForAction(1));

		// This runs before the adapter loop, which asks the same GameInfo instance for each
		// continent's games.
		GameInfo.getInstance(getActivity().getApplicationContext()).readGame(getActivity());
		
		// initialize adapter
		for (int i = 0; i < gamesAdapter.length; i++)
			gamesAdapter[i] = new GamesPageAdapter(getActivity(),
					GameInfo.getInstance(getActivity().getApplicationContext()).getGames(i),this,i);
		
		return rootView;
	}
	
	/**
	 * Set in onCreateView and used by every enable/disable call, so it is null before the view
	 * exists.
	 */
	View rootView = null;
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Returning from GameActivity lands here, so a screen left disabled by a started game
		// takes taps again.
		enableDisableView(rootView, true);
	}
	
	private void setListeners() 
	{
		// This fragment is registered for all nine tiles, then entries 6 and 8 are passed again
		// with null.
		Utils.setOnClickListenerForView(this, llContinents);
		Utils.setOnClickListenerForView(null,llContinents[6],llContinents[8]);
	}

	private void populateViews(View rootView) 
	{
		// VIEW PAGER / INDICATORS
		vpGamesUpper = (WrapHeightViewPager) rootView.findViewById(R.id.vp_games1);
		vpGamesLower = (WrapHeightViewPager) rootView.findViewById(R.id.vp_games2);
		
		piGamesUpper = (PageIndicator) rootView.findViewById(R.id.pi_game1);
		piGamesLower = (PageIndicator) rootView.findViewById(R.id.pi_game2);
		
		// LAYOUT
		llPagerUpper = (CustomLinearLayout) 	rootView.findViewById(R.id.ll_pager_layout1);
		llPagerLower = (CustomLinearLayout) 	rootView.findViewById(R.id.ll_pager_layout2);
		
		llContinents[0] = (SquareLinearLayout) 	rootView.findViewById(R.id.ll_item_continent1);
		llContinents[1] = (SquareLinearLayout) 	rootView.findViewById(R.id.ll_item_continent2);
		llContinents[2] = (SquareLinearLayout) 	rootView.findViewById(R.id.ll_item_continent3);
		llContinents[3] = (SquareLinearLayout) 	rootView.findViewById(R.id.ll_item_continent4);
		llContinents[4] = (SquareLinearLayout) 	rootView.findViewById(R.id.ll_item_continent5);
		llContinents[5] = (SquareLinearLayout) 	rootView.findViewById(R.id.ll_item_continent6);
		
		llContinents[6] = (SquareLinearLayout) 	rootView.findViewById(R.id.ll_item_continent7);
		llContinents[7] = (SquareLinearLayout) 	rootView.findViewById(R.id.ll_item_continent8);
		llContinents[8] = (SquareLinearLayout) 	rootView.findViewById(R.id.ll_item_continent9);
		
		llSelectionLower =  (LinearLayout) 	rootView.findViewById(R.id.ll_selection_main3);
		rlSelectionUpper =  (RelativeLayout) 	rootView.findViewById(R.id.rl_selection_main2);
		
		rlIndicator1 	= (RelativeLayout)  rootView.findViewById(R.id.rl_game1_indicator);
		rlIndicator2 	= (RelativeLayout)  rootView.findViewById(R.id.rl_game2_indicator);
		
		tvContinents[0] = (TextViewPlus) 	rootView.findViewById(R.id.tv_item_continent1);
		tvContinents[1] = (TextViewPlus) 	rootView.findViewById(R.id.tv_item_continent2);
		tvContinents[2] = (TextViewPlus) 	rootView.findViewById(R.id.tv_item_continent3);
		tvContinents[3] = (TextViewPlus) 	rootView.findViewById(R.id.tv_item_continent4);
		tvContinents[4] = (TextViewPlus) 	rootView.findViewById(R.id.tv_item_continent5);
		tvContinents[5] = (TextViewPlus) 	rootView.findViewById(R.id.tv_item_continent6);
		
		ivContinents[0] = (ImageView) rootView.findViewById(R.id.iv_item_continent1);
		ivContinents[1] = (ImageView) rootView.findViewById(R.id.iv_item_continent2);
		ivContinents[2] = (ImageView) rootView.findViewById(R.id.iv_item_continent3);
		ivContinents[3] = (ImageView) rootView.findViewById(R.id.iv_item_continent4);
		ivContinents[4] = (ImageView) rootView.findViewById(R.id.iv_item_continent5);
		ivContinents[5] = (ImageView) rootView.findViewById(R.id.iv_item_continent6);
		ivContinents[6] = (ImageView) rootView.findViewById(R.id.iv_item_continent8);
		
		dlHorizontal[0] = (DottedLineView) rootView.findViewById(R.id.dl_selection_h1);
		dlHorizontal[1] = (DottedLineView) rootView.findViewById(R.id.dl_selection_h2);
		dlHorizontal[2] = (DottedLineView) rootView.findViewById(R.id.dl_selection_h3);
		dlHorizontal[3] = (DottedLineView) rootView.findViewById(R.id.dl_selection_h4);
		dlHorizontal[4] = (DottedLineView) rootView.findViewById(R.id.dl_selection_h5);
		dlHorizontal[5] = (DottedLineView) rootView.findViewById(R.id.dl_selection_h6);
		dlHorizontal[6] = (DottedLineView) rootView.findViewById(R.id.dl_selection_h7);
		dlHorizontal[7] = (DottedLineView) rootView.findViewById(R.id.dl_selection_h8);
		dlHorizontal[8] = (DottedLineView) rootView.findViewById(R.id.dl_selection_h9);
		
		dlVertical[0] = (DottedLineView) rootView.findViewById(R.id.dl_selection_v1);
		dlVertical[1] = (DottedLineView) rootView.findViewById(R.id.dl_selection_v2);
		dlVertical[2] = (DottedLineView) rootView.findViewById(R.id.dl_selection_v3);
		dlVertical[3] = (DottedLineView) rootView.findViewById(R.id.dl_selection_v4);
		dlVertical[4] = (DottedLineView) rootView.findViewById(R.id.dl_selection_v5);
		dlVertical[5] = (DottedLineView) rootView.findViewById(R.id.dl_selection_v6);
	}
	
	/**
	 * Continents 0–2 use the upper pager and 3–5 the lower one; any other value changes nothing.
	 */
	private void onAdapterSelection(int continentIndex) 
	{
		switch (continentIndex) 
		{
			case 0:
			case 1:
			case 2:
				// attach the views to UPPER POSITION 
				vpGamesLower.setVisibility(View.GONE);
				vpGamesUpper.setVisibility(View.VISIBLE);
				
				vpGamesUpper.setAdapter(gamesAdapter[continentIndex]);
				piGamesUpper.setViewPager(vpGamesUpper);

				// With a single page there is nothing to swipe, so the indicator row is hidden.
				if (vpGamesUpper.getAdapter().getCount() == 1)
					setVisibilityUpper(View.GONE);
				else
					setVisibilityUpper(View.VISIBLE);
				Utils.setTextColorForTextView(getResources().getColor(R.color.app_color_selected_state),tvContinents[continentIndex]);
				ivContinents[continentIndex].setColorFilter(getResources().getColor(R.color.app_color_selected_state));
				// requestLayout is posted so that it runs after the current message, once the new
				// adapter is attached.
				vpGamesUpper.post(new Runnable() 
				{
					@Override
					public void run() 
					{
						vpGamesUpper.requestLayout();
					}
				});
				break;
			case 3:
			case 4:
			case 5:
				// attach the views to LOWER POSITION 
				vpGamesUpper.setVisibility(View.GONE);
				vpGamesLower.setVisibility(View.VISIBLE);
				
				vpGamesLower.setAdapter(gamesAdapter[continentIndex]);
				piGamesLower.setViewPager(vpGamesLower);
				
				if (vpGamesLower.getAdapter().getCount() == 1)
					setVisibilityLower(View.GONE);
				else
					setVisibilityLower(View.VISIBLE);
				
				Utils.setTextColorForTextView(getResources().getColor(R.color.app_color_selected_state),tvContinents[continentIndex]);
				ivContinents[continentIndex].setColorFilter(getResources().getColor(R.color.app_color_selected_state));
				break;
		}
	}
	
	private void setVisibilityUpper(int visibility) 
	{
		rlIndicator1.setVisibility(visibility);
		((View) piGamesUpper).setVisibility(visibility);
	}
	
	private void setVisibilityLower(int visibility) 
	{
		rlIndicator2.setVisibility(visibility);
		((View) piGamesLower).setVisibility(visibility);
	}

	public void startGame(int gameIndex, int continentIndex) 
	{
		Logger.d("startGame continentIndex " + continentIndex);
		// The continent is stored in GameData before the game is checked, so it stays selected
		// even when no game starts.
		GameData.getInstance(getActivity().getApplicationContext()).selectContinent(continentIndex);
		// gameIndex must be a valid position in that continent's list, or get throws.
		if (GameInfo.getInstance(getActivity().getApplicationContext()).getGames(continentIndex).get(gameIndex).isGame()) 
		{
			if (GameInfo.getInstance(getActivity().getApplicationContext()).getGames(continentIndex).get(gameIndex).isValidGame())
			{
				((SelectionActivity) getActivity()).allowSelection(false);
				// Starting a new game discards any saved one before GameActivity opens.
				pref.deleteGame();
				GameData.getInstance(getActivity().getApplicationContext()).selectGame(gameIndex);
				moveToGame();
				return;
			} else
				Toast.makeText(getActivity(), "Not a valid game. Check XML data",Toast.LENGTH_SHORT).show();
		}
		// Nothing started, so the screen that a continent 8 tap disabled takes taps again.
		enableDisableView(rootView, true);
	}

	/**
	 * Each collapse does nothing unless its section is open. Passing null means the end of the
	 * collapse re-enables the screen.
	 */
	public void onBackPressed() 
	{
		collapseUpper(null ,selectedIndex);
		collapseLower(null ,selectedIndex);
	}
	
	/**
	 * Recurses depth-first through every descendant, so a whole subtree is switched with one call.
	 */
	public static void enableDisableView(View view, boolean enabled) 
	{
	    view.setEnabled(enabled);
	    if ( view instanceof ViewGroup ) 
	    {
	        ViewGroup group = (ViewGroup)view;
	        for ( int idx = 0 ; idx < group.getChildCount() ; idx++ ) 
	            enableDisableView(group.getChildAt(idx), enabled);
	        return ;
	    }
	}

	@Override
	public void onClick(View view) 
	{	
		// Disables everything until an animation ends or is cancelled, so taps cannot start
		// overlapping expand and collapse animations. When the tapped row has nothing to animate,
		// nothing re-enables it here; only onResume, a later animation end or a startGame that
		// starts nothing does.
		enableDisableView(rootView, false);
		switch (view.getId()) 
		{
			case R.id.ll_item_continent1:
				// onAnimate receives the old selectedIndex, which both decides toggle versus
				// switch and names the adapter whose animations are cancelled.
				onAnimate(0 ,true ,selectedIndex);
				selectedIndex = 0;
				break;
			case R.id.ll_item_continent2:
				onAnimate(1 ,true ,selectedIndex);
				selectedIndex = 1;
				break;
			case R.id.ll_item_continent3:
				onAnimate(2 ,true ,selectedIndex);
				selectedIndex = 2;
				break;
			case R.id.ll_item_continent4:
				onAnimate(3 ,false ,selectedIndex);
				selectedIndex = 3;
				break;
			case R.id.ll_item_continent5:
				onAnimate(4 ,false ,selectedIndex);
				selectedIndex = 4;
				break;
			case R.id.ll_item_continent6:
				onAnimate(5 ,false ,selectedIndex);
				selectedIndex = 5;
				break;
			case R.id.ll_item_continent8:
				// The continent8 tile collapses any open section, then starts game 0 of continent
				// 6 with no pager in between.
				if(((SelectionActivity) getActivity()).isSelectionAllowed())
				{
					onAnimate(6 ,true ,selectedIndex);

					startGame(0, 6);
					selectedIndex = 6;
				}
				break;
		}
	}
	
	private void onAnimate(final int index, boolean isUpper, int lastSelectedPosition) 
	{
		// Index 6 has no pager, so it only closes whatever is open. Each collapse with a null task
		// re-enables the screen at its end.
		if(index == 6 ) 
		{
			collapseLower(null, lastSelectedPosition);
			collapseUpper(null, lastSelectedPosition);
		} 
		else if (!isUpperExpanded && !isLowerExpanded) 
		{
			// With nothing open, the pager is filled at once and the expand waits only for the
			// short open() delay.
			if (isUpper) 
			{
				Logger.i("first time opening upper");
				vpGamesUpper.setCurrentItem(0);
				onAdapterSelection(index);
				Runnable taskAfterOpening = new Runnable()
				{
					@Override
					public void run() 
					{
						expandUpper(null);
					}
				};
				open(taskAfterOpening, rlSelectionUpper);
			} 
			else 
			{
				Logger.i("first time opening lower");
				vpGamesLower.setCurrentItem(0);
				onAdapterSelection(index);
				
				Runnable taskAfterOpening = new Runnable() 
				{
					@Override
					public void run() 
					{
						expandLower(null);
					}
				};
				// Both branches pass rlSelectionUpper, but open() moves nothing; the view only
				// carries the delay animation.
				open(taskAfterOpening, rlSelectionUpper);
			}
		} 
		else if (!isUpperExpanded && isLowerExpanded) 
		{
			// With the lower section open and an upper tile tapped, the lower section slides up
			// first, and its end callback swaps in the adapter and posts expandUpper.
			if (isUpper) 
			{
				Logger.i("lower open, clicking on upper row");
				Runnable taskAfterCollapsingLower = new Runnable() 
				{
					@Override
					public void run() 
					{
						vpGamesUpper.setCurrentItem(0);
						onAdapterSelection(index);

						Runnable taskAfterExpandingUpper = new Runnable() 
						{
							@Override
							public void run() 
							{
								expandUpper(null);
							}
						};
						// expandUpper is called with null, so the end of that expand re-enables
						// the screen.
						new Handler().post(taskAfterExpandingUpper);
					}
				};
				collapseLower(taskAfterCollapsingLower, lastSelectedPosition);
			} 
			else 
			{
				Logger.i("lower open, clicking on lower row");
				
				// Tapping the open continent again only closes it. A different continent on the
				// same row closes it, swaps the adapter and reopens.
				if (selectedIndex != index) 
				{
					Runnable taskAfterCollapsingLower = new Runnable() 
					{
						@Override
						public void run() 
						{
							vpGamesLower.setCurrentItem(0);
							onAdapterSelection(index);
							
							Runnable taskAfterExpandingLower = new Runnable() 
							{
								@Override
								public void run() 
								{
									expandLower(null);
								}
							};
							new Handler().post(taskAfterExpandingLower);
						}
					};
					collapseLower(taskAfterCollapsingLower, lastSelectedPosition);
				} 
				else 
					collapseLower(null, lastSelectedPosition);
			}
		} 
		else if (isUpperExpanded && !isLowerExpanded) 
		{
			if (isUpper) 
			{
				Logger.i("upper open, clicking on upper row");
				// Example: with continent 0 open, tapping 1 cancels adapter 0's animations, slides
				// back for 600 ms, attaches adapter 1, and expandUpper then starts adapter 1's
				// animations.
				if (selectedIndex != index) 
				{
					Runnable taskAfterCollapsingUpper = new Runnable() 
					{
						@Override
						public void run() 
						{
							vpGamesUpper.setCurrentItem(0);
							onAdapterSelection(index);
							Runnable taskAfterExpandingUpper = new Runnable() 
							{
								@Override
								public void run() 
								{
									expandUpper(null);
								}
							};
							new Handler().post(taskAfterExpandingUpper);
						}
					};
					collapseUpper(taskAfterCollapsingUpper ,lastSelectedPosition);
				} 
				else 
					collapseUpper(null ,lastSelectedPosition);
			} 
			else 
			{
				Logger.i("upper open, clicking on lower row");
				Runnable taskAfterCollapsingUpper = new Runnable() 
				{
					@Override
					public void run() 
					{
						vpGamesLower.setCurrentItem(0);
						onAdapterSelection(index);
						
						Runnable taskAfterExpandingLower = new Runnable() 
						{
							@Override
							public void run() 
							{
								expandLower(null);
							}
						};
						new Handler().post(taskAfterExpandingLower);
					}
				};
				collapseUpper(taskAfterCollapsingUpper ,lastSelectedPosition);
			}
		}
	}

	/**
	 * Animates translationY from 0 to 0, so the view does not move. The 10 ms animation only
	 * defers the task until its end callback.
	 */
	private void open(final Runnable animate, RelativeLayout object) 
	{
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(object, "translationY", 0.0F, 0.0F);
		objectAnimator.setDuration(10);
		objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		objectAnimator.addListener(new AnimatorListener() 
		{
			@Override
			public void onAnimationStart(Animator animation) 
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) 
			{
			}
			
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				animate.run();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) 
			{
			}
		});
		objectAnimator.start();
	}

	/**
	 * Slides rlSelectionUpper down by the pager layout's current height from getHeight. The call
	 * is ignored when the section is already open.
	 */
	private void expandUpper(Runnable taskAfterExpandingUpper) 
	{
		if (!isUpperExpanded) 
		{
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			llPagerUpper.measure(widthSpec, heightSpec);
			expandHeight = llPagerUpper.getHeight();
			startAnimation(rlSelectionUpper, "translationY",taskAfterExpandingUpper, 0.0F, expandHeight);
			// The flag is set when the slide starts, not when it ends, so state checks see the new
			// state at once.
			isUpperExpanded = true;
			// This runs from callbacks after onClick has stored the new selectedIndex, so the
			// newly tapped continent's adapter is animated.
			gamesAdapter[selectedIndex].startAnimations();
		}
	}
	
	private void expandLower(Runnable taskAfterExpandingLower) 
	{
		if (!isLowerExpanded) 
		{
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			llPagerLower.measure(widthSpec, heightSpec);
			expandHeight = llPagerLower.getHeight();
			startAnimation(llSelectionLower, "translationY",taskAfterExpandingLower, 0.0F, expandHeight);
			isLowerExpanded = true;
			gamesAdapter[selectedIndex].startAnimations();
		}
	}

	/**
	 * Mirrors expandUpper. It also resets every label to white and clears every icon tint, not
	 * only the selected one.
	 */
	private void collapseUpper(Runnable taskAfterCollapsingUpper, int lastSelectedPosition) 
	{
		if(isUpperExpanded) 
		{
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		llPagerUpper.measure(widthSpec, heightSpec);
		expandHeight = llPagerUpper.getHeight();
		startAnimation(rlSelectionUpper, "translationY",taskAfterCollapsingUpper, expandHeight, 0.0F);
		isUpperExpanded = false;
		Utils.setTextColorForTextView(getResources().getColor(R.color.app_color_white), tvContinents);
		Utils.clearColorForImageView(ivContinents);
		// lastSelectedPosition is the continent being closed, so its adapter's animations stop
		// even after selectedIndex has moved on.
		gamesAdapter[lastSelectedPosition].cancelAnimations();
		}
	}

	private void collapseLower(Runnable taskAfterCollapsingLower ,int lastSelectedPosition)
	{
		if(isLowerExpanded) 
		{
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			llPagerLower.measure(widthSpec, heightSpec);
	
			// expandHeight is replaced only when the measured height exceeds it. Example: 300 from
			// the last expand and a measured 280 keeps 300, while a measured 320 takes the current
			// getHeight.
			if (llPagerLower.getMeasuredHeight() > expandHeight)
				expandHeight = llPagerLower.getHeight();
			startAnimation(llSelectionLower, "translationY",taskAfterCollapsingLower, expandHeight, 0.0F);
			isLowerExpanded = false;
			Utils.setTextColorForTextView(getResources().getColor(R.color.app_color_white), tvContinents);
			Utils.clearColorForImageView(ivContinents);
			gamesAdapter[lastSelectedPosition].cancelAnimations();
		}
	}
	
	private void moveToGame()
	{
		Intent intent = new Intent(getActivity(), GameActivity.class);
		startActivity(intent);
	}
	
	/**
	 * With resume true, the saved JSON replaces the shared GameData instance. An empty or null save
	 * leaves the state as it is and opens nothing.
	 */
	public void onResumeGame(boolean resume) 
	{
		// Nothing here re-enables the view, because a resume leaves for GameActivity.
		if(resume) 
		{
			String json = pref.getSavedGame();
			if(!TextUtils.isEmpty(json)) 
			{
				GameData data = new Gson().fromJson(json, GameData.class);
				GameData.setInstance(data);
				moveToGame();
			}
		} 
		else
			pref.deleteGame();
	}
	
	/**
	 * Only values[0] and values[1] are used as start and end. Fewer than two values throws, and
	 * any extra values are ignored.
	 */
	public void startAnimation(Object object ,String propertyName ,
			final Runnable taskOnCompletion, float... values) 
	{
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(object, propertyName, values[0], values[1]);
        objectAnimator.setDuration(600);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.addListener(new AnimatorListener() 
        {
			@Override
			public void onAnimationCancel(Animator animation) 
			{
				// A cancelled slide always re-enables the screen, even when a follow-up task was
				// given.
				enableDisableView(rootView, true);
			}

			@Override
			public void onAnimationEnd(Animator animation) 
			{
				// A non-null task takes over re-enabling, so the last link of each chain passes
				// null.
				if(taskOnCompletion != null)
					taskOnCompletion.run();
				else
					enableDisableView(rootView, true);
			}

			@Override
			public void onAnimationRepeat(Animator animation) 
			{
			}

			@Override
			public void onAnimationStart(Animator animation) 
			{
			}
		});
        objectAnimator.start();
    }

	public boolean isExpanded() 
	{
		return isUpperExpanded || isLowerExpanded;
	}
	
	/**
	 * Cancelling the previous timer first keeps repeated calls from stacking timers.
	 */
	public void aminationForMain() 
	{
		// The Handler is bound to the calling thread's looper, so the timer thread only posts and
		// the animation work runs on that thread.
		final Handler handler = new Handler();
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() 
		{
			@Override
			public void run() 
			{
				handler.post(new Runnable() 
				{
					public void run() 
					{
						// Every 250 ms the idle chain is started if nothing is open and it is not
						// already running, and it is stopped while a section is open.
						if (isExpanded() == false) 
						{
							if (!animate)
								startAnimation();
						} 
						else 
							cancelAnimation();
					}
				});
			}
		};
		// The Timer runs on its own thread until onDestroyView or the next call cancels it.
		timer.schedule(doAsynchronousTask, 0, 250);
	}

	private Timer timer;

	@Override
	public void onDestroyView() 
	{
		// onCreateView always assigns the timer, so it is non-null here.
		timer.cancel();
		super.onDestroyView();
	}

	/**
	 * DELAY_DURATION and ZOOM_DURATION are passed to the YoYo builder for this one icon.
	 */
	public void amnimateditem(View target) 
	{
		YoYo.with().delay(DELAY_DURATION).duration(ZOOM_DURATION)
				.interpolate(new AccelerateDecelerateInterpolator())
				.withListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Each end starts the next icon while the flag holds, so the icons run one
						// after another rather than together.
						if (animate)
							animate();

					}

					@Override
					public void onAnimationCancel(Animator animation) {
						Toast.makeText(getActivity(), "canceled",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				}).playOn(target);

	}

	/**
	 * Replaces the list with 0 to count-1 in random order. Example: count 7 gives a permutation of
	 * 0–6.
	 */
	public List<Number> addNumberArray(int count) {
		numbers = new ArrayList<Number>();
		for (int i = 0; i < count; i++) {
			numbers.add(i);
		}
		Collections.shuffle(numbers);
		return numbers;
	}

	/**
	 * Hands out each index once per round, then refills. The last index of one round can equal the
	 * first of the next.
	 */
	public int getRandomNotRepeat() {

		if (numbers.size() == 0)
			addNumberArray(max);
		Number n = numbers.get(0);
		numbers.remove(0);
		return n.intValue();
	}

	public void cancelAnimation() {

		// Clearing the flag ends the chain at the next onAnimationEnd.
		animate = false;
		for (int i = 0; i < ivContinents.length; i++) {
			ivContinents[i].clearAnimation();
		}
	}

	public void startAnimation() {
		
		animate = true;
		max = 0;
		// max is 7, one for each icon, so every drawn index is a valid ivContinents position.
		max = ivContinents.length;
		addNumberArray(max);

		animate();
	}

	private void animate() {
		if (animate) {
			// The index comes from the shuffled round, so all seven icons animate before any
			// repeats within that round.
			int_Random = getRandomNotRepeat();

			if (int_Random % 2 == 0) {

				amnimateditem(ivContinents[int_Random]);
			} else {

				amnimateditem(ivContinents[int_Random]);
			}
		}
	}
}
