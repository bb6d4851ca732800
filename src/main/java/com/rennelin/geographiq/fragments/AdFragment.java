package com.rennelin.geographiq.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennelin.geographiq.R;

/**
 * A plain stand-in for the ad slot shown to players who have not upgraded; no ad service is
 * rebuilt.
 */
public class AdFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		return inflater.inflate(R.layout.fragment_ad, container, false);
	}
}
