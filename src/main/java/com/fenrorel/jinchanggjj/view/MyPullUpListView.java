/*
 * ListView that acts as its own scroll listener. When scrolling comes to rest and the last
 * position is visible, footer included, it calls the registered callback so the caller can load
 * more. initBottomView adds a footer row that cannot be selected.
 */
package com.fenrorel.jinchanggjj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fenrorel.jinchanggjj.R;

/**
 * 上拉加载更多的列表：滑动停在最后一行时回调scrollBottomState
 */
public class MyPullUpListView extends ListView implements AbsListView.OnScrollListener {
	private MyPullUpListViewCallBack callBack;

	public interface MyPullUpListViewCallBack {
		void scrollBottomState();
	}

	public MyPullUpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registering itself here means a later setOnScrollListener call from outside replaces
		// this listener and silences the callback.
		setOnScrollListener(this);
	}

	// 在列表底部加上“加载更多”，要在setAdapter之前调用
	public void initBottomView() {
		addFooterView(LayoutInflater.from(getContext()).inflate(R.layout.view_pull_up_footer, this, false), null, false);
	}

	public void setMyPullUpListViewCallBack(MyPullUpListViewCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so the callback fires once the footer row is reached. An
		// empty list never fires it, and neither does a fling that is still moving.
		if (scrollState == SCROLL_STATE_IDLE && callBack != null && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			callBack.scrollBottomState();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
