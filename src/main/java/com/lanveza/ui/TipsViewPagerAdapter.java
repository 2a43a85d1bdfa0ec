package com.lanveza.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * 
 *	Returns the tips fragment for each page, passing the position as its step type
 */
public class TipsViewPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Gives positions 0 to 11; Step40Fragment's last case, 11, is the finish page.
	 */
	private int COUNT = 12;	//number of tips pages

	public TipsViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		Bundle bundle = new Bundle();

		// Positions 3 and 4 use the two-tip layout; every other position uses Step40Fragment.
		if(position != 3 && position != 4){
			fragment = new Step40Fragment();	//использую одно для всех
		}else{
			fragment = new Step50Fragment();
		}

		// The raw position is passed as the step type, so moving pages changes which case each
		// fragment shows.
		bundle.putInt(Step40Fragment.KEY_STEP_TYPE, position);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public int getCount() {
		return COUNT;
	}
}
