/*
 * Base screen that fixes the setup order for subclasses: onCreate applies a theme looked up by
 * name, initializes PrefUtils, inflates the layout from getLayoutId, then calls initViews and then
 * initData, so views are bound before data code runs. It also owns one loading dialog that
 * subclasses show and hide around requests.
 */
package com.dalrozo.vj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrozo.vj.listener.ListenerRegistry;
import com.dalrozo.vj.utils.PrefUtils;
import com.dalrozo.vj.utils.ResourceUtil;

/**
 * 活动基类,请使用v4包而不是v13;
 * 
 */
@SuppressLint("NewApi")
public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener {

	public Activity activity;
	public boolean enabled = false;
	public abstract int getLayoutId();
	public abstract void initViews();
	public abstract void initData();
	private Dialog loadingDialog;
	/**
	 * Static, so one registry is shared by every activity instance.
	 */
	public static ListenerRegistry sharedListener = new ListenerRegistry();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so it applies to the inflated layout.
		setTheme(ResourceUtil.getStyleId(this, "vj_falemeTheme"));
		PrefUtils.init(this);
		setContentView(getLayoutId());
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		
	}

	public void showLoading() {
		// The dialog is built on first use and reused afterwards; a call while it is already
		// showing does nothing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, ResourceUtil.getStyleId(this, "vj_loading_dialog"));
			View view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "vj_dialog_layout"), null);
			loadingDialog.setContentView(view);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.show();

	}

	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog does not stay attached to a window being destroyed.
		hideLoading();
		super.onDestroy();
	}
	


}
