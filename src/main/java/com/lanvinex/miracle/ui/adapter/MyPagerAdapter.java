/*
 * Supplies the pages of a tabbed pager. The page count and titles come from a list of maps, one
 * per tab. The fragment for each position comes from a fixed switch: 0 builds moments, 1 post
 * cards and 2 the job list. All pages are built from the one args Bundle held by the adapter, and
 * each gets its own MypagerMiracleOnScrollListener.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.fragment.center.MyPagerJobListFragment;
import com.lanvinex.miracle.fragment.center.MyPagerMomentFragment;
import com.lanvinex.miracle.fragment.center.MyPagerPostCardFragment;
import com.lanvinex.miracle.view.MypagerMiracleOnScrollListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * 个人中心Tab adapter
 */
public class MyPagerAdapter extends FragmentStatePagerAdapter{

	private Context context;

	private ArrayList<Map<String, Object>> tabs;
	private Bundle args;
	
	@SuppressWarnings("unused")
	private MyPagerAdapter(FragmentManager fm,Context context) {
		super(fm);
	}
	
	public MyPagerAdapter(FragmentManager fm, ArrayList<Map<String, Object>> tabs, Bundle args) {
		super(fm);
		this.tabs = tabs;
		this.args = args;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Each tab map must hold a non-null "title" value; a missing one makes toString throw a
		// NullPointerException.
		return tabs.get(position).get("title").toString();
	}

	@Override
	public Fragment getItem(int position) {
		SubBasicFragment fragment = null;
		// The Bundle is created once and kept, so every page is built from the same args instance.
		if (args == null)
		{
			args = new Bundle();
		}

		switch (position) {

			case 0:
				fragment = MyPagerMomentFragment.getInstance(args,new MypagerMiracleOnScrollListener());
				break;
			case 1:
				if (args == null)
				{
					args = new Bundle();
				}
				// The post-card page is flagged as the user's own when no "rcuserid" key is
				// present; the flag is written into the shared args Bundle.
				args.putBoolean("is_my_post_card", !args.containsKey("rcuserid"));
				fragment = MyPagerPostCardFragment.getInstance(args, new MypagerMiracleOnScrollListener());
				break;
			case 2:
				fragment = MyPagerJobListFragment.newInstance(args, new MypagerMiracleOnScrollListener());
				break;
		}
		// Positions other than 0 to 2 leave fragment null, so a tab list longer than three yields
		// null pages.
		if (fragment == null){
			return null;
		}
		return fragment;
	}

	@Override
	public int getCount() {

		// A null tab list gives zero pages.
		return tabs != null ? tabs.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged, so
		// all pages are rebuilt through getItem.
		return POSITION_NONE;
	}
}
