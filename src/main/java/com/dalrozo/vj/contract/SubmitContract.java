/*
 * Pairs a submit action carrying user name, phone, company name and money, all as strings, with a
 * view that shows loading, errors and success.
 */
package com.dalrozo.vj.contract;

import android.content.Context;

import com.dalrozo.vj.callback.Callback;

public interface SubmitContract {
	public interface SubmitCallback {
		public void submit(Context context, String userName,
				String phone, String companyName, String money);
	}
	public interface SubmitView extends Callback<SubmitCallback>{
		public void showLoading();
		public void hideLoading();
		public void showError(String errorMsg);
		public void onSubmitSuccess();
	}

}
