package com.renraro.version.doxue.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of MainActivityViewPager: one fragment per page, in the order of the list given.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentList;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	/**
	 * Keeps each page's view: the course tabs build their list and ask for the next page again
	 * whenever their view is created, so a page that left the pager would come back showing the
	 * wrong page of courses.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
