/*
 * Declares a fragment subclass whose only member reports a null fragment name.
 */
package com.calvenia.app.fragment;

/**
 * 游戏Fragment
 */

public class GamesFragment extends BaseFragment {

	@Override
	public String getFragmentName() {
		return null;
	}
	

}
