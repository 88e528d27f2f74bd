// Stand-in for the AMap search SDK (com.amap.api.services.route.RouteSearch): without the maker's route
// cloud, a walking route is one path straight from the start to the target, answered with code 0 on
// the main thread (posted, as the real search answers later).
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int code);

		void onDriveRouteSearched(DriveRouteResult result, int code);

		void onWalkRouteSearched(WalkRouteResult result, int code);
	}

	public static class FromAndTo {
		private final LatLonPoint mFrom;
		private final LatLonPoint mTo;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			mFrom = from;
			mTo = to;
		}

		public LatLonPoint getFrom() {
			return mFrom;
		}

		public LatLonPoint getTo() {
			return mTo;
		}
	}

	public static class WalkRouteQuery {
		private final FromAndTo mFromAndTo;
		private final int mMode;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			mFromAndTo = fromAndTo;
			mMode = mode;
		}

		public FromAndTo getFromAndTo() {
			return mFromAndTo;
		}
	}

	private OnRouteSearchListener mListener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		mListener = listener;
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		final LatLonPoint from = query.getFromAndTo().getFrom();
		final LatLonPoint to = query.getFromAndTo().getTo();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<LatLonPoint> line = new ArrayList<LatLonPoint>();
				line.add(from);
				line.add(to);
				List<WalkPath> paths = new ArrayList<WalkPath>();
				paths.add(new WalkPath(line));
				mListener.onWalkRouteSearched(new WalkRouteResult(paths, from, to), 0);
			}
		});
	}
}
