/*
 * Vertical LinearLayout that puts a header TextView above its content and hides it with a negative
 * top margin. onInterceptTouchEvent takes over a downward drag only when the content, the child at
 * index 1, cannot scroll up. onTouchEvent then moves the header by half the drag and switches
 * between the pull and release states. On lift it either starts a refresh through the listener or
 * hides the header again. It stays refreshing, ignoring touches, until finishRefresh is called.
 */
package com.fenrorel.jinchanggjj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorel.jinchanggjj.R;

/**
 * 下拉刷新容器：内容（第一个子View）在顶部时往下拉，拉过头部高度后松手回调onRefresh，
 * 刷新完成后调用finishRefresh收起头部
 */
public class RefreshableView extends LinearLayout {
	/**
	 * STATE_RELEASE means the header has been pulled fully into view, so lifting the finger now
	 * starts a refresh.
	 */
	private static final int STATE_PULL = 0, STATE_RELEASE = 1, STATE_REFRESHING = 2;
	private TextView header;
	private int headerHeight;
	private int touchSlop;
	private float downY;
	private int state = STATE_PULL;
	private RefreshListener refreshListener;

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflating with this as the root but not attached gives the header LinearLayout
		// parameters, which setHeaderTop casts to.
		header = (TextView) LayoutInflater.from(context).inflate(R.layout.view_refresh_header, this, false);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.refresh_header_height);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		addView(header, 0);
		setHeaderTop(-headerHeight);
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void finishRefresh() {
		state = STATE_PULL;
		header.setText("下拉刷新");
		setHeaderTop(-headerHeight);
	}

	private void setHeaderTop(int top) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = top;
		header.setLayoutParams(params);
	}

	// 内容已滑到顶部时才能下拉
	private boolean isContentTop() {
		// Index 1 because the header was inserted at index 0 in the constructor.
		View content = getChildAt(1);
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Stored here because, once the drag is intercepted, onTouchEvent receives only the
			// following moves and not this down event.
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Takes over only a downward move beyond the touch slop, while the content is at its
			// top and no refresh is running.
			return state != STATE_REFRESHING && ev.getY() - downY > touchSlop && isContentTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false while refreshing drops the gesture, so the header cannot be dragged
		// again until finishRefresh resets the state.
		if (state == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Halving the drag adds resistance. A 300 px pull moves the header 150 px; with a 120
			// px header that reaches headerHeight and switches to release. An upward drag clamps
			// to 0.
			int distance = (int) Math.max(0, (ev.getY() - downY) / 2);
			state = distance >= headerHeight ? STATE_RELEASE : STATE_PULL;
			header.setText(state == STATE_RELEASE ? "松开立即刷新" : "下拉刷新");
			setHeaderTop(distance - headerHeight);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is handled like a lift, so a gesture taken away by a parent can still
			// start a refresh if it was in release.
			if (state == STATE_RELEASE) {
				state = STATE_REFRESHING;
				header.setText("正在刷新...");
				setHeaderTop(0);
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else {
				setHeaderTop(-headerHeight);
			}
			break;
		}
		return true;
	}
}
