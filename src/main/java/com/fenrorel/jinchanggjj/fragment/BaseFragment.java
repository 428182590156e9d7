/*
 * Builds a fragment's view in two steps. The framework's onCreateView stores the inflater and
 * container and creates a loading ProgressDialog. It then calls the onCreateView(Bundle) hook,
 * where a subclass is expected to call setContentView. Whatever view that call left in
 * mContentView is returned to the framework.
 */
package com.fenrorel.jinchanggjj.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：子类在onCreateView(Bundle)里调用setContentView设置布局
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected ProgressDialog mProgressDialog;
	private LayoutInflater mInflater;
	private ViewGroup mContainer;
	private View mContentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mContainer = container;
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage("加载中...");
		onCreateView(savedInstanceState);
		return mContentView;
	}

	public void onCreateView(Bundle savedInstanceState) {
	}

	public void setContentView(Fragment fragment, int layoutId) {
		mContentView = mInflater.inflate(layoutId, mContainer, false);
	}

	/**
	 * Only works after setContentView has run in the hook; before that mContentView is null.
	 */
	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}
}
