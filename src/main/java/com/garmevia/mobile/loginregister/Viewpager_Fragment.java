/*
 * Shows one ViewPager page by inflating the layout id it was built with. Only position 2 also
 * wires btn_fly to open MainActivity and finish the host activity. layoutId and position are
 * written in onSaveInstanceState and read back in onCreate. That lets a page rebuilt through the
 * no-argument constructor inflate the same layout.
 */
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

	/**
	 * Must hold a valid layout resource by onCreateView; it is 0 after the no-argument constructor
	 * unless state restores it.
	 */
	int layoutId;
	int position;

	/**
	 * The system recreates a page with this one (rotation, process restore); onCreate takes layoutId and
	 * position back from the state the page saved.
	 */
	public Viewpager_Fragment() {
	}

	/**
	 * Leaves position at 0, so such a page never gets the btn_fly handling.
	 */
	public Viewpager_Fragment(int layoutId) {
		this.layoutId = layoutId;
	}

	public Viewpager_Fragment(int layoutId, int position) {
		this.position = position;
		this.layoutId = layoutId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is null on first creation, and the values set by the constructor are kept.
		if (savedInstanceState != null) {
			layoutId = savedInstanceState.getInt("layoutId");
			position = savedInstanceState.getInt("position");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("layoutId", layoutId);
		outState.putInt("position", position);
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

		// The layout given for position 2 must contain R.id.btn_fly, since the listener is
		// attached without a null check.
		if (position == 2) {// 第三页单独处理
			// 给按钮添加监听器
			view.findViewById(R.id.btn_fly).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(),
							MainActivity.class);
					startActivity(intent);
					// Finishing the host removes the guide pages, so back from MainActivity does
					// not return to them.
					getActivity().finish();
				}
			});

		}

		return view;
	}

}
