/*
 * Sends a publish request with the user's name, phone, company and money, and drives the
 * SubmitView's loading, error and success states from the reply.
 */
package com.dalrozo.vj.presenter;

import android.content.Context;

import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.contract.SubmitContract;

import org.json.JSONObject;

public class SubmitPresenter implements SubmitContract.SubmitCallback {
	private SubmitContract.SubmitView view;

	public SubmitPresenter(SubmitContract.SubmitView view) {
		// Unlike ListPresenter, it does not hand itself to the view through onResult.
		this.view = view;
	}

	@Override
	public void submit(Context context, String userName,
			String phone, String companyName, String money) {
		// Loading is shown before the request, and each callback path below hides it again.
		view.showLoading();
		new ApiClient().publishNeed(context, userName,
				phone, companyName, money, new ApiClient.ApiCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject result, boolean needUpdate) {
						// optInt gives 0 when result is missing or not a number, so such replies
						// take the error branch with msg, or an empty string.
						int i = result.optInt("result");
						if (i==1) {
							view.hideLoading();
							view.onSubmitSuccess();
						}else{
							String msg= result.optString("msg");
							view.showError(msg);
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
