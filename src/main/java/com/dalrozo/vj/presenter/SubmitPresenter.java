package com.dalrozo.vj.presenter;

import android.content.Context;

import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.contract.SubmitContract;

import org.json.JSONObject;

public class SubmitPresenter implements SubmitContract.SubmitCallback {
	private SubmitContract.SubmitView view;

	public SubmitPresenter(SubmitContract.SubmitView view) {
		this.view = view;
	}

	@Override
	public void submit(Context context, String username,
			String password, String userarea2, String Captcha) {
		view.showLoading();
		new ApiClient().withdraw(context, username,
				password, userarea2, Captcha, new ApiClient.ApiCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject result, boolean needUpdate) {
						int i = result.optInt("result");
						if (Integer.valueOf(i)==1) {
							view.hideLoading();
							view.onSubmitSuccess();
						}else{
							String mag= result.optString("msg");
							view.showError(mag);
							view.hideLoading();
						}
					}

					@Override
					public void onFailure(HttpException e, String content) {
						view.showError(e.getMessage());
						view.hideLoading();
					}

					@Override
					public void onError(String code, String message) {
						view.showError(message);
						view.hideLoading();
					}
				});
	}

}
