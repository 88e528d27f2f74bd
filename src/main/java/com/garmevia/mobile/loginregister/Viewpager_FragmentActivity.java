package com.garmevia.mobile.loginregister;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.garmevia.mobile.R;

/**
 * 引导页: the launcher. Shows the three guide pages in vPager, one Viewpager_Fragment each, and marks
 * the current page among the dots in ll; btn_fly on the last page opens MainActivity.
 */
public class Viewpager_FragmentActivity extends FragmentActivity {

	int[] layouts = { R.layout.viewpager01, R.layout.viewpager02, R.layout.viewpager03 };
	LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		ll = (LinearLayout) findViewById(R.id.ll);
		ViewPager vPager = (ViewPager) findViewById(R.id.vPager);
		vPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return new Viewpager_Fragment(layouts[position], position);
			}

			@Override
			public int getCount() {
				return layouts.length;
			}
		});
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setDot(position);
			}
		});
		setDot(0);
	}

	private void setDot(int position) {
		for (int i = 0; i < ll.getChildCount(); i++) {
			ll.getChildAt(i).setSelected(i == position);
		}
	}
}
