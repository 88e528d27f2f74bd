/*
 * Moves a head view and one content view down together by mPullDownY, which touch handling sets
 * and onLayout applies. Touches step through INIT (idle or pulled less than the head's height),
 * RELEASE_TO_REFRESH (beyond it), REFRESHING (after release) and DONE (result shown), and the
 * delayed reset returns to INIT. Only child 1 is laid out as content.
 */
package com.garmevia.mobile.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevia.mobile.R;

/**
 * A pull-down-to-refresh container. It puts the refresh_head layout above its one content child,
 * which is meant to implement Pullable (canPullDown says when the pull may start; a content that
 * does not implement it may pull when it cannot scroll up). Pulling the content down past the
 * head's height and letting go calls OnRefreshListener.onRefresh; refreshFinish shows the result
 * and closes the head. Pulls only start while shouldPullDown is true.
 */
public class RefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh(RefreshLayout pullToRefreshLayout);
	}

	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	/** refreshFinish result: success */
	private static final int SUCCEED = 0;

	/** Finger distance divided by this is the pull distance. */
	private static final float RATIO = 2;
	/** ms the result stays shown before the head closes */
	private static final int DONE_DELAY = 1000;

	/**
	 * When false, new pulls neither start in onInterceptTouchEvent nor grow in onTouchEvent; a
	 * release while in RELEASE_TO_REFRESH still starts the refresh.
	 */
	public boolean shouldPullDown = true;

	private OnRefreshListener mListener;
	private int mState = INIT;
	private float mDownY;
	private float mPullDownY;
	private int mTouchSlop;

	private View mRefreshView;
	private View mPullIcon;
	private View mRefreshingIcon;
	private ImageView mStateIcon;
	private TextView mStateText;

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Added here before the XML children, which the inflater adds after the constructor
		// returns, so the head is index 0 and the content index 1.
		mRefreshView = LayoutInflater.from(context).inflate(R.layout.refresh_head, this, false);
		addView(mRefreshView);
		mPullIcon = mRefreshView.findViewById(R.id.pull_icon);
		mRefreshingIcon = mRefreshView.findViewById(R.id.refreshing_icon);
		mStateIcon = (ImageView) mRefreshView.findViewById(R.id.state_iv);
		mStateText = (TextView) mRefreshView.findViewById(R.id.state_tv);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Ends a refresh: 0 shows success, anything else failure; the head closes after DONE_DELAY.
	 * Does nothing when no refresh is running.
	 */
	public void refreshFinish(int refreshResult) {
		if (mState != REFRESHING) {
			return;
		}
		mRefreshingIcon.clearAnimation();
		mRefreshingIcon.setVisibility(View.GONE);
		mStateIcon.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			mStateIcon.setImageResource(R.drawable.refresh_succeed);
			mStateText.setText(R.string.refresh_succeed);
		} else {
			mStateIcon.setImageResource(R.drawable.refresh_failed);
			mStateText.setText(R.string.refresh_fail);
		}
		// DONE blocks new pulls until the delayed reset, since intercepting needs INIT and move
		// handling needs INIT or RELEASE_TO_REFRESH.
		mState = DONE;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				changeState(INIT);
				setPullDown(0);
			}
		}, DONE_DELAY);
	}

	private View getContent() {
		return getChildAt(1);
	}

	private boolean canPullDown() {
		View content = getContent();
		if (content instanceof Pullable) {
			return ((Pullable) content).canPullDown();
		}
		// Without Pullable, pulling is allowed only when the content cannot scroll up any further,
		// that is, when it is at its top.
		return !content.canScrollVertically(-1);
	}

	private void changeState(int state) {
		mState = state;
		switch (state) {
		case INIT:
			mStateIcon.setVisibility(View.GONE);
			mRefreshingIcon.clearAnimation();
			mRefreshingIcon.setVisibility(View.GONE);
			mPullIcon.clearAnimation();
			mPullIcon.setVisibility(View.VISIBLE);
			mStateText.setText(R.string.pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			mPullIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.reverse_anim));
			mStateText.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			mPullIcon.clearAnimation();
			mPullIcon.setVisibility(View.GONE);
			mRefreshingIcon.setVisibility(View.VISIBLE);
			mRefreshingIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotating));
			mStateText.setText(R.string.refreshing);
			break;
		}
	}

	private void setPullDown(float y) {
		// Clamping stops the head rising above its hidden spot when the finger goes above mDownY;
		// requestLayout makes onLayout apply the offset.
		mPullDownY = Math.max(0, y);
		requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			return false;
		}
		// A move is taken only beyond the slop: with a 16 px slop, a down at y 100 and a move to y
		// 120 gives 20, taken if canPullDown agrees.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && shouldPullDown && mState == INIT
				&& ev.getY() - mDownY > mTouchSlop && canPullDown();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// mPullDownY above 0 lets a pull in progress continue, and shrink back, even once the
			// content itself could scroll.
			if ((mState == INIT || mState == RELEASE_TO_REFRESH) && shouldPullDown
					&& (mPullDownY > 0 || canPullDown())) {
				// A finger 300 px below mDownY gives a 150 px pull; past a 120 px head that is
				// RELEASE_TO_REFRESH, and back at 200 px it is 100 px and INIT.
				setPullDown((ev.getY() - mDownY) / RATIO);
				int state = mPullDownY > mRefreshView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT;
				if (state != mState) {
					changeState(state);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past the threshold the head is held fully open and the listener called, staying
			// REFRESHING until refreshFinish; below it the head springs back to 0.
			if (mState == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				setPullDown(mRefreshView.getMeasuredHeight());
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (mState == INIT) {
				setPullDown(0);
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pull = (int) mPullDownY;
		// The head's bottom edge sits at the offset, so at 0 it lies wholly above this view's top
		// and out of sight.
		mRefreshView.layout(0, pull - mRefreshView.getMeasuredHeight(), mRefreshView.getMeasuredWidth(), pull);
		View content = getContent();
		content.layout(0, pull, content.getMeasuredWidth(), pull + content.getMeasuredHeight());
	}
}
