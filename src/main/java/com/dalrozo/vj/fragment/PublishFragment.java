/*
 * Form for submitting a contact name, phone, product or company name and an amount, handed to a
 * SubmitPresenter that reports back through the SubmitContract.SubmitView methods below. initData
 * creates the presenter with this fragment as its view; onResult can later swap it through
 * setPresenter. Clicks validate the fields in a fixed order and stop at the first failure with a
 * toast, so only a fully valid form reaches presenter.submit. Loading, errors and success are
 * shown at the activity level, and success closes the activity.
 */
package com.dalrozo.vj.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.activity.BaseFragment;
import com.dalrozo.vj.contract.SubmitContract;
import com.dalrozo.vj.presenter.SubmitPresenter;
import com.dalrozo.vj.utils.ResourceUtil;

public class PublishFragment extends BaseFragment implements SubmitContract.SubmitView{

	private EditText etUsername,etUserphone,etCompanyName,etMoney;
	private TextView submitButton;
	private SubmitContract.SubmitCallback presenter;

	@Override
	protected void loadData() {

	}

	@Override
	protected void initView() {
		etUsername = (EditText) findView(ResourceUtil.getViewId(activity, "et_username"));
		etUserphone = (EditText) findView(ResourceUtil.getViewId(activity, "et_userphone"));
		etCompanyName = (EditText) findView(ResourceUtil.getViewId(activity, "et_companyname"));
		etMoney = (EditText) findView(ResourceUtil.getViewId(activity, "et_money"));
		submitButton = (TextView) findView(ResourceUtil.getViewId(activity, "submit"));
	}

	@Override
	protected void initData() {
		// Built here rather than in initView, so the presenter exists before any click can reach
		// it.
		presenter = new SubmitPresenter(this);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These empty checks read untrimmed text, while the values sent to the presenter
				// are trimmed.
				if (TextUtils.isEmpty(etUsername.getText().toString())) {
					Toast.makeText(activity, "联系人姓名不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (TextUtils.isEmpty(etUserphone.getText().toString())) {
					Toast.makeText(activity, "联系人手机号码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
			
				if (TextUtils.isEmpty(etCompanyName.getText().toString())) {
					Toast.makeText(activity, "投放的产品或公司名称不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (TextUtils.isEmpty(etMoney.getText().toString())){
					Toast.makeText(activity, "投放金额不能为空", Toast.LENGTH_SHORT).show();
					return;
				}

				// The amount must parse as a double and be at least 1000: 1000 is submitted, while
				// 999.5 only shows a toast.
				if(Double.parseDouble(etMoney.getText().toString().trim()) >= 1000){
					presenter.submit(activity, etUsername.getText().toString().trim(), etUserphone.getText().toString().trim(), etCompanyName.getText().toString().trim(), etMoney.getText().toString().trim());
				}else{
					Toast.makeText(activity, "投放金额需要大于1000", Toast.LENGTH_SHORT).show();
				}
				
				
			}

		});
	}


	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(activity, "vj_fragment_mypublish");
	}

	public void setPresenter(SubmitContract.SubmitCallback presenter) {
		this.presenter = presenter;
	}

	@Override
	public void showLoading() {
		showActivityLoading();
	}

	@Override
	public void hideLoading() {
		hideActivityLoading();
	}

	@Override
	public void showError(String error) {
		Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSubmitSuccess() {
		activity.finish();
	}

	/**
	 * Replaces the presenter created in initData with the one delivered here.
	 */
	@Override
	public void onResult(SubmitContract.SubmitCallback result) {
		setPresenter(result);
	}
}
