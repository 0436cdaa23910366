/*
 * Lets the user redeem balance as phone credit for a number they type. initData starts loading the
 * credit amounts with type "3" and then reads the balance from the "curcash" extra. The loaded
 * amounts fill a grid whose chosen entry sets requiredAmount, with the first entry as the default.
 * Submit checks that a number is present and that the balance covers the amount, then calls
 * requestWithdraw with the same type code. A "1" result returns 3000 to the caller. A
 * configuration change inflates the layout again and restores the number, the grid and the
 * selection.
 */
package com.dalrozo.vj.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.adapter.TabAdapter;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.model.ProductInfo;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.utils.ResourceUtil;
import com.dalrozo.vj.view.MyGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TiXianPActivity extends BaseActivity {
	private TextView titleView;
	private EditText phoneInput;
	private TextView submitButton;
	private ApiClient apiClient;
	private ArrayList<ProductInfo> options;
	private MyGridView gridView;
	private TabAdapter adapter;
	/**
	 * Price of the selected entry. It stays null until options load, and while it is empty submit
	 * does nothing.
	 */
	private String requiredAmount;
	private String currentCash;
	private RelativeLayout backLayout;
	/**
	 * Null until the first configuration change; setText(null) then shows an empty field.
	 */
	private String savedPhone;
	/**
	 * Index applied again after a configuration change so the highlight and price carry over.
	 */
	private int selectedIndex = 0;

	@Override
	public int getLayoutId() {
		return ResourceUtil.getLayout(this, "vj_activity_tixianp");
	}

	@Override
	public void initViews() {
		bindViews();
	}

	private void bindViews() {
		titleView = (TextView) findViewById(ResourceUtil.getId(this, "title"));
		phoneInput = (EditText) findViewById(ResourceUtil.getId(this, "phonenum"));
		submitButton = (TextView) findViewById(ResourceUtil.getId(this, "submit"));
		gridView = (MyGridView) findViewById(ResourceUtil.getId(this, "recyclerview"));
		backLayout = (RelativeLayout)findViewById(ResourceUtil.getId(this, "back"));
	}

	@Override
	public void initData() {
		apiClient = new ApiClient();
		loadOptions();
		currentCash = getIntent().getStringExtra("curcash");
		bindData();
	}

	private void bindData() {
		titleView.setText("手机话费");
		phoneInput.setText(savedPhone);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A missing number is reported before the balance is looked at. The amounts are
				// compared as doubles, e.g. a balance of "3" against a price of "10" shows the
				// insufficient-balance toast.
				if (!TextUtils.isEmpty(requiredAmount)) {
					String phone = phoneInput.getText().toString().trim();
					if (TextUtils.isEmpty(phone)) {
						showToast(TiXianPActivity.this, "手机号不能为空");
					} else {
						double balance = Double.parseDouble(currentCash);
						double price = Double.parseDouble(requiredAmount);
						if (balance < price) {
							showToast(TiXianPActivity.this, "余额不足");
						} else {
							submitWithdraw(phone);
						}
					}
				}
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadOptions() {
		showLoading();
		apiClient.requestCartical(this, "3", new ApiClient.ApiCallback<JSONObject>() {
			@Override
			public void onError(String errorCode, String errorMessage) {
				hideLoading();
			}

			@Override
			public void onSuccess(JSONObject response, boolean complete) {
				hideLoading();
				// Only result "1" fills the grid; other results just close the loading indicator.
				if ("1".equals(response.optString("result"))) {
					// Any exception while building the list sets options to null, so a later
					// configuration change skips rebuilding the grid. An empty array fails at
					// get(0), and a missing "data" array fails at length().
					try {
						JSONArray productArray = response.optJSONArray("data");
						options = new ArrayList<ProductInfo>();
						for (int index = 0; index < productArray.length(); ++index) {
							ProductInfo product = new ProductInfo();
							product.parseJson(productArray.optJSONObject(index));
							options.add(product);
						}
						requiredAmount = options.get(0).getPrice();
					} catch (Exception e) {
						options = null;
						e.printStackTrace();
					}
					setupGrid();
				}
			}

			@Override
			public void onFailure(HttpException error, String message) {
				hideLoading();
			}
		});
	}

	/**
	 * Needs the adapter that setupGrid creates. It updates the amount the next submit checks and
	 * sends.
	 */
	private void selectOption(int position) {
		requiredAmount = options.get(position).getPrice();
		adapter.setSelected(position);
		selectedIndex = position;
	}

	private void setupGrid() {
		adapter = new TabAdapter(this, options);
		// The transparent selector leaves highlighting to the adapter's selected state.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				selectOption(position);
			}
		});
	}

	private void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	private void submitWithdraw(String phone) {
		// Disabled while the request is pending so repeated taps cannot send it twice. Each
		// failure path enables it again.
		submitButton.setEnabled(false);
		// The phone number goes in the first contact slot, and the slots the QQ and payout screens
		// use are sent empty.
		apiClient.requestWithdraw(this, "3", requiredAmount, phone, "", "", "", new ApiClient.ApiCallback<JSONObject>() {
			@Override
			public void onError(String errorCode, String errorMessage) {
				submitButton.setEnabled(true);
				showToast(TiXianPActivity.this, "提交失败");
			}

			@Override
			public void onSuccess(JSONObject response, boolean complete) {
				// Only result "1" counts as success. This screen then reports 3000 to its caller
				// and closes.
				if (response.optString("result").equals("1")) {
					setResult(3000);
					showToast(TiXianPActivity.this, "提交成功");
					finish();
				} else {
					submitButton.setEnabled(true);
					showToast(TiXianPActivity.this, "提交失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String message) {
				submitButton.setEnabled(true);
				showToast(TiXianPActivity.this, "网络连接不稳定，请稍后再试");
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// keep the typed input across the layout reload
		savedPhone = phoneInput.getText().toString().trim();
		setContentView(ResourceUtil.getLayout(this, "vj_activity_tixianp"));
		bindViews();
		bindData();
		// Skipped if options never loaded. setupGrid must come first, because selectOption writes
		// through the new adapter.
		if (options != null) {
			setupGrid();
			selectOption(selectedIndex);
		}
	}
}
