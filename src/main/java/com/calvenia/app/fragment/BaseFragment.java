package com.calvenia.app.fragment;

import android.support.v4.app.Fragment;

/**
 * Common superclass of the app's fragments. Each subclass names itself through getFragmentName,
 * a tag only; the hosts add, show and hide them through the support FragmentManager.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * A name for the fragment, for logging; may be null.
	 */
	public abstract String getFragmentName();
}
