/*
 * Turns vertical drags on the list into one of two pulls: growing the header's visible height at
 * the top, or widening the footer's bottom margin at the end. On release it either starts a
 * refresh or load, or springs back. Both pulls share mLastY, and each is blocked by its own
 * refreshing or loading flag, so a started refresh or load ignores further pulls until the owner
 * calls the matching stop method. HeaderView keeps the header's height and state display;
 * XListView holds the footer views itself.
 */
package com.garmevia.mobile.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevia.mobile.R;

/**
 * A ListView with a pull-to-refresh header (layout xlistview_header) and a pull-up load-more
 * footer (layout xlistview_footer). Pulling the header down past its height and letting go calls
 * onRefresh, pulling the last row up past PULL_LOAD_MORE_DELTA and letting go calls onLoadMore;
 * stopRefresh and stopLoadMore end them. Header and footer are not selectable, so item clicks
 * only come from the adapter's rows.
 */
public class XListView extends ListView {

	/**
	 * Both callbacks run from onTouchEvent when the gesture ends. The list then stays refreshing
	 * or loading until stopRefresh or stopLoadMore is called.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Finger distance divided by this is the pull distance. */
	private static final float OFFSET_RATIO = 1.8f;
	/** px the footer must be pulled up to load more */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * Public so the owner can reach HeaderView.setTime.
	 */
	public HeaderView mHeaderView;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	/**
	 * The footer content's bottom margin in px, never negative. A nonzero value means a pull-up is
	 * under way, and the release branch reads it to decide whether to load.
	 */
	private int mFooterPull;

	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * -1 means no gesture is being tracked. The first event of a gesture sets it, so a MOVE seen
	 * without a DOWN measures a delta of 0 instead of one from a stale position.
	 */
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new HeaderView(context);
		addHeaderView(mHeaderView, null, false);

		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		addFooterView(mFooterView, null, false);
		// Load-more starts off, with its content GONE. Pull-refresh, by contrast, defaults to on.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the header's space. Pulls are stopped by the flag in onTouchEvent, not
		// by this visibility.
		mHeaderView.mContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Clears a leftover loading flag, which would otherwise block every pull-up.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterPull(0);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		// The guard makes stray or repeated calls harmless. The header collapses straight to 0,
		// with no animation.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(HeaderView.STATE_NORMAL);
			mHeaderView.setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterPull(0);
		}
	}

	private void setFooterPull(int pull) {
		// Clamped because a downward move can drive the pull below zero: pull 30 followed by a 90
		// px move down gives 30 - 90/1.8 = -20, which is stored as 0.
		mFooterPull = Math.max(0, pull);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = mFooterPull;
		mFooterContent.setLayoutParams(lp);
		mFooterProgress.setVisibility(mPullLoading ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(mPullLoading ? View.INVISIBLE : View.VISIBLE);
		// The hint turns to ready only above 50 px, the same strict threshold the release branch
		// uses to start a load.
		mFooterHint.setText(mFooterPull > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moved down, since raw Y grows downward.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header pull is checked first and works only with row 0 visible. It continues an
			// open header or starts on a downward move, adding the delta divided by 1.8, e.g. 90
			// px down adds 50 px.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				mHeaderView.setVisibleHeight((int) (mHeaderView.getVisibleHeight() + deltaY / OFFSET_RATIO));
				mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
						? HeaderView.STATE_READY : HeaderView.STATE_NORMAL);
				// Pins the list to its first row so it does not scroll away under the growing
				// header. Returning true keeps ListView from also scrolling on this move.
				setSelection(0);
				return true;
			}
			// getCount includes the header and footer, so getCount()-1 is the footer itself.
			// Subtracting a negative (upward) delta widens the margin.
			if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				setFooterPull((int) (mFooterPull - deltaY / OFFSET_RATIO));
				return true;
			}
			break;
		default:
			// up or cancel: a pull past the header's height refreshes, a shorter one goes back
			mLastY = -1;
			// While refreshing, the header stays open at its content height, so this guard keeps a
			// later release from firing onRefresh again or collapsing it.
			if (!mPullRefreshing && mHeaderView.getVisibleHeight() > 0) {
				if (mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
					mPullRefreshing = true;
					mHeaderView.setState(HeaderView.STATE_REFRESHING);
					// Settles at exactly the content height: a release at 140 px with content 100
					// px leaves the header at 100 px while the refresh runs.
					mHeaderView.setVisibleHeight(mHeaderView.getContentHeight());
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					mHeaderView.setVisibleHeight(0);
				}
			}
			if (mFooterPull > 0) {
				// mPullLoading is set before setFooterPull(0), so that call shows the progress bar
				// instead of the hint. A short pull only resets the margin.
				if (mFooterPull > PULL_LOAD_MORE_DELTA) {
					mPullLoading = true;
					if (mListener != null) {
						mListener.onLoadMore();
					}
				}
				setFooterPull(0);
			}
			break;
		}
		// Releases and unconsumed moves still reach ListView, so normal scrolling, flinging and
		// item clicks keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * The pull-to-refresh header: its visible height grows with the pull, its arrow and hint follow
	 * the state, and it shows the last refresh time.
	 */
	public static class HeaderView extends LinearLayout {
		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_REFRESHING = 2;

		private View mContainer;
		private View mContent;
		private ImageView mArrow;
		private View mProgress;
		private TextView mHint;
		private TextView mTime;

		HeaderView(Context context) {
			super(context);
			mContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
			// The container starts at height 0, so the header is collapsed. Its layout params
			// height is what getVisibleHeight reads and setVisibleHeight writes.
			addView(mContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			mContent = mContainer.findViewById(R.id.xlistview_header_content);
			mArrow = (ImageView) mContainer.findViewById(R.id.xlistview_header_arrow);
			mProgress = mContainer.findViewById(R.id.xlistview_header_progressbar);
			mHint = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
			mTime = (TextView) mContainer.findViewById(R.id.xlistview_header_time);
		}

		/** Shows the time of the last refresh. */
		public void setTime(String time) {
			mTime.setText(time);
		}

		void setState(int state) {
			mArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
			// The arrow flips while a release would refresh, and is hidden during a refresh with
			// the progress bar in its place.
			mArrow.setRotation(state == STATE_READY ? 180 : 0);
			mProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
			if (state == STATE_READY) {
				mHint.setText(R.string.xlistview_header_hint_ready);
			} else if (state == STATE_REFRESHING) {
				mHint.setText(R.string.xlistview_header_hint_loading);
			} else {
				mHint.setText(R.string.xlistview_header_hint_normal);
			}
		}

		int getContentHeight() {
			// Reads the layout params height, not the measured height, so it relies on the layout
			// giving the content a fixed pixel height; wrap_content or match_parent are negative
			// constants there.
			return mContent.getLayoutParams().height;
		}

		int getVisibleHeight() {
			return mContainer.getLayoutParams().height;
		}

		void setVisibleHeight(int height) {
			ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
			// Clamped at 0 for the same reason as the footer: a downward move can drive the sum
			// negative.
			lp.height = Math.max(0, height);
			mContainer.setLayoutParams(lp);
		}
	}
}
