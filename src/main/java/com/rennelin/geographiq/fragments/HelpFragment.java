package com.rennelin.geographiq.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennelin.geographiq.R;
import com.rennelin.geographiq.interfaces.ActivityCallback;

/**
 * The how-to-play screen. The host closes it on back and on its action-bar button, which shows
 * the back icon while this view lives.
 */
public class HelpFragment extends Fragment {
	ActivityCallback notifier;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_help, container, false);
		// The host activity must implement ActivityCallback, or this cast throws
		// ClassCastException.
		notifier = (ActivityCallback) getActivity();
		notifier.setBackIcon(true);
		return view;
	}

	@Override
	public void onDestroyView() {
		// This undoes the setBackIcon(true) from onCreateView, so the host's icon is reset
		// whenever the view goes.
		notifier.setBackIcon(false);
		super.onDestroyView();
	}
}
