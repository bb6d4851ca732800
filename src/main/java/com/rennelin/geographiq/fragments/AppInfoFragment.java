/*
 * Shows a screen with the app's version name and makes the host activity, which must implement
 * ActivityCallback, show its back icon while this view exists. Pressing the home item pops the
 * fragment back stack, and tearing down the view turns the back icon off again.
 */
package com.rennelin.geographiq.fragments;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennelin.geographiq.R;
import com.rennelin.geographiq.interfaces.ActivityCallback;
import com.rennelin.geographiq.utils.Utils;

public class AppInfoFragment extends Fragment {
	ActivityCallback notifier;
	TextView tvVersion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onOptionsItemSelected is never called, so the home item could not pop the
		// back stack.
		setHasOptionsMenu(true);
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getActionBar().show();
		View view = inflater.inflate(R.layout.fragment_appinfo, container, false);
		getActivity().invalidateOptionsMenu();
		// Throws ClassCastException if the activity does not implement ActivityCallback;
		// onDestroyView relies on this field being set here.
		notifier = (ActivityCallback)getActivity();
		tvVersion = (TextView) view.findViewById(R.id.tv_apppinfo_version);
		tvVersion.setText(Utils.getVersionName(getActivity()));
		notifier.setBackIcon(true);
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (android.R.id.home == item.getItemId()){
			getActivity().getFragmentManager().popBackStack();
			result = true;
		}
		return result;
	}
	@Override
	public void onDestroyView() {
		notifier.setBackIcon(false);
		super.onDestroyView();
	}
	
	
}
