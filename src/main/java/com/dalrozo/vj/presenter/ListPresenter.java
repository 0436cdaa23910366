/*
 * Loads a page of cash-log records through ApiClient and hands a parsed UserTaskResponse to a
 * LoadView; the constructor registers the presenter with the view through onResult so the view can
 * call load.
 */
package com.dalrozo.vj.presenter;

import android.content.Context;

import com.dalrozo.vj.model.UserTaskResponse;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.contract.LoadContract;

import org.json.JSONObject;

public class ListPresenter implements LoadContract.LoadCallback {
	private LoadContract.LoadView<UserTaskResponse> view;
	/**
	 * Each request asks for 30 records; page and size both go out as strings.
	 */
	private String pageSize="30";
	public ListPresenter(LoadContract.LoadView<UserTaskResponse> view) {
		this.view = view;
		this.view.onResult(this);
	}

	@Override
	public void load(Context mContext, int page) {
		new ApiClient().requestCashLog(mContext, page+"", pageSize,
				new ApiClient.ApiCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject result, boolean needUpdate) {
						UserTaskResponse userTaskResponse=new UserTaskResponse();
						userTaskResponse.parseJson(result);
						// The reply is always parsed, but data reaches the view only when result
						// is "1"; onLoadFinished follows on success, failure and error alike.
						if (result.optString("result").equals("1")) {
							view.showData(userTaskResponse);
						}
						view.onLoadFinished();
					}

					@Override
					public void onFailure(HttpException e, String content) {
						view.onLoadFinished();
					}

					@Override
					public void onError(String code, String message) {
						view.onLoadFinished();
					}
				});
	}

}
