/*
 * Feedback screen that sends the text typed into one input to ApiClient.submitFeedback when the
 * submit view is tapped. initView must run before initData, because the click listener reads the
 * input field that initView finds. A loading indicator is shown before the request and hidden
 * again in each of the three callbacks. Success closes the host activity, and both failure paths
 * leave the screen open so the user can retry.
 */
package com.dalrozo.vj.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.activity.BaseFragment;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.utils.ResourceUtil;

import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment {

	private TextView submitButton;
	private EditText feedbackInput;

	@Override
	protected void loadData() {

	}

	@Override
	protected void initView() {
		submitButton = (TextView) findView(ResourceUtil.getViewId(activity, "submit"));
		feedbackInput = (EditText) findView(ResourceUtil.getViewId(activity, "et"));
	}

	@Override
	protected void initData() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed before the empty check, so input that is only whitespace is rejected
				// with a toast and never sent.
				String feedback = feedbackInput.getText().toString().trim();
				if (feedback.isEmpty()) {
					Toast.makeText(activity, "反馈不能为空", Toast.LENGTH_SHORT).show();
				} else {
					showActivityLoading();
					new ApiClient().submitFeedback(activity, feedback, new ApiClient.ApiCallback<JSONObject>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							hideActivityLoading();
							Toast.makeText(activity, "反馈失败，请重新反馈", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(String errorCode, String errorMessage) {
							hideActivityLoading();
							Toast.makeText(activity, "反馈失败，请重新反馈", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(final JSONObject response, boolean needRefresh) {
							hideActivityLoading();
							// The activity is finished before the success toast is shown.
							activity.finish();
							Toast.makeText(activity, "反馈成功", Toast.LENGTH_SHORT).show();

						}
					});
				}
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(activity, "vj_fragment_needback");
	}
}
