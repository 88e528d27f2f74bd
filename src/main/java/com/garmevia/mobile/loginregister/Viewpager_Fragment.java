package com.garmevia.mobile.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmevia.mobile.R;
import com.garmevia.mobile.main.MainActivity;

/**
 * 
 * ViewPager显示Fragment辅助类
 * 
 */
public class Viewpager_Fragment extends Fragment {

	int layoutId;
	int position;

	/**
	 * With this constructor position stays 0, so the third-page handling never applies.
	 */
	public Viewpager_Fragment(int layoutId) {
		this.layoutId = layoutId;
	}

	public Viewpager_Fragment(int layoutId, int position) {
		this.position = position;
		this.layoutId = layoutId;
	}

	/*
	 * Fragment在显示前会被调用
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(layoutId, container, false);

		// Position is zero-based, so 2 is the third page. That layout must contain btn_fly.
		if (position == 2) {// 第三页单独处理
			// 给按钮添加监听器
			view.findViewById(R.id.btn_fly).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent_login = new Intent(getActivity(),
							MainActivity.class);
					startActivity(intent_login);
					// Finishing the host activity keeps back navigation from returning to the
					// pager.
					getActivity().finish();
				}
			});

		}

		return view;
	}

}
