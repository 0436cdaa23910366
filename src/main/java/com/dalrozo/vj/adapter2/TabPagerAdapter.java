/*
 * Feeds a ViewPager from a fixed list of BaseFragment pages, one page per list entry, in list
 * order; FragmentPagerAdapter asks getItem only for pages it has not yet created.
 */
package com.dalrozo.vj.adapter2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalrozo.vj.activity.BaseFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

	private List<BaseFragment> fragments;

	public TabPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	
}
