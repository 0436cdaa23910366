/*
 * Gives fragments a fixed setup order: onAttach keeps the host activity, then onCreateView
 * inflates the subclass layout without attaching it and runs initView, initData and loadData in
 * that order before returning the root. findView searches only that root, so it works only from
 * initView onward.
 */
package com.dalrozo.vj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 碎片基类,与BaseActivity一样使用v4包
 */
public abstract class BaseFragment extends Fragment {

	protected Activity activity;
	private View rootView;

	protected abstract int getLayoutId();
	protected abstract void initView();
	protected abstract void initData();
	protected abstract void loadData();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutId(), container, false);
		initView();
		initData();
		loadData();
		return rootView;
	}

	// 只在本碎片的根视图中查找,两个页面都有id为submit的视图
	protected View findView(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * The cast throws ClassCastException when the host activity is not a BaseActivity.
	 */
	protected void showActivityLoading() {
		((BaseActivity) activity).showLoading();
	}

	protected void hideActivityLoading() {
		((BaseActivity) activity).hideLoading();
	}
}
