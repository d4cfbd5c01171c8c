/*
 * Hosts one fragment whose class is named by the EXTRA_TARGET extra, adding it to the content
 * container on first creation only.
 */
package com.lanvinex.miracle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMFragmentActivity;

public class PostCardActivity extends BaseUMFragmentActivity {

	public static final String EXTRA_TARGET = "target";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_card_activity);

		// 处理Intent
		if (savedInstanceState == null) {
			// After a recreate, the fragment manager restores the fragment already added, so
			// adding it again would create a second copy.
			showFragment();
		}
	}

	/**
	 * 按Intent中的类名创建并显示Fragment
	 */
	private void showFragment() {
		Intent intent = getIntent();
		if (intent != null) {
			try {
				// The name must be a full class name of a Fragment with a public no-argument
				// constructor. A class that cannot be found or created is only logged, which
				// leaves the container empty.
				Fragment fragment = (Fragment) Class
						.forName(intent.getStringExtra(EXTRA_TARGET))
						.newInstance();
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.add(R.id.fm_post_card_content, fragment);
				fragmentTransaction.commit();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
