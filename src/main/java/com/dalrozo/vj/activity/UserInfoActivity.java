/*
 * Collects a user's profile (WeChat ID, three spinner choices and at least one interest), sends it
 * through ApiClient.updateUserInfo, and returns result 2000 on success or 4000 when cancelled.
 * initViews binds the views, then initData builds the interest list, wraps it in a FlagTabAdapter
 * and wires every listener in bindListeners. Spinner and grid listeners write into shared fields
 * (ageNum, sexNum, numValue, selectedMap and the saved selection indices) that submitForm later
 * reads. On a configuration change the layout is inflated again and bindViews and bindListeners
 * run again, while the field values carry the form state across.
 */
package com.dalrozo.vj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.adapter.FlagTabAdapter;
import com.dalrozo.vj.model.ShareConfig;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.utils.ResourceUtil;
import com.dalrozo.vj.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

	private ApiClient api = new ApiClient();
	/**
	 * Built once in initInterests and shared with interestAdapter; each item's enabled flag marks
	 * it as selected, and the item at index i has note id i + 1.
	 */
	private ArrayList<ShareConfig> interestItems;
	private EditText wechatInput;
	private Spinner numSpinner;
	private Spinner ageSpinner;
	private Spinner sexSpinner;
	private MyGridView interestGrid;
	private RelativeLayout submitButton;
	private RelativeLayout cancelButton;
	private TextView titleView;
	private TextView searchView;
	private ImageView searchImage;
	private ScrollView scrollView;

	/**
	 * Bind views from XML resources
	 */
	private void bindViews() {
		// Views are looked up by resource name through ResourceUtil; this runs again after
		// setContentView in onConfigurationChanged, because the new view tree replaces every
		// reference held here.
		titleView = (TextView) findViewById(ResourceUtil.getViewId(this, "title"));
		wechatInput = (EditText) findViewById(ResourceUtil.getViewId(this, "wxhao"));
		numSpinner = (Spinner) findViewById(ResourceUtil.getViewId(this, "spnum"));
		ageSpinner = (Spinner) findViewById(ResourceUtil.getViewId(this, "spage"));
		sexSpinner = (Spinner) findViewById(ResourceUtil.getViewId(this, "spsex"));
		interestGrid = (MyGridView) findViewById(ResourceUtil
				.getViewId(this, "recyclerview"));
		submitButton = (RelativeLayout) findViewById(ResourceUtil.getViewId(this,
				"submit"));
		cancelButton = (RelativeLayout) findViewById(ResourceUtil.getViewId(this,
				"cancel"));
		searchView = (TextView) findViewById(ResourceUtil.getViewId(this, "search"));
		searchImage = (ImageView) findViewById(ResourceUtil.getViewId(this, "searchimg"));
		scrollView = (ScrollView) findViewById(ResourceUtil.getViewId(this, "scrollView"));
	}

	/**
	 * Form field values
	 */
	int ageNum = 1;
	/**
	 * Spinner values start at 1 and hold the selected position plus 1, so the first entry of each
	 * spinner is sent as "1".
	 */
	int sexNum = 1;
	int numValue = 1;
	/**
	 * selectedIds is a reusable buffer for the comma-joined ids; selectedMap holds the 1-based id
	 * of every selected interest as both key and value, so a key being present means that interest
	 * is selected.
	 */
	StringBuffer selectedIds = new StringBuffer();
	HashMap<Integer, Integer> selectedMap = new HashMap<Integer, Integer>();

	/**
	 * Saved state restored after a configuration change
	 */
	private String savedWechat;
	/**
	 * These are 0-based spinner positions recorded by the listeners and re-applied by
	 * bindListeners, which lets choices survive the view rebuild in onConfigurationChanged.
	 */
	private int ageSelection;
	private int numSelection;
	private int sexSelection;

	@Override
	public int getLayoutId() {
		return ResourceUtil.getLayoutId(this, "vj_activity_userinfo");
	}

	@Override
	public void initViews() {
		bindViews();
	}

	@Override
	public void initData() {
		// Order matters: the list must exist before the adapter wraps it, and the adapter must
		// exist before bindListeners attaches it to the grid.
		initInterests();
		interestAdapter = new FlagTabAdapter(
				UserInfoActivity.this, interestItems);
		bindListeners();
	}

	/**
	 * Utility method for displaying toast messages
	 * 
	 * @param context
	 *            the context
	 * @param message
	 *            the message to display
	 */
	private void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 提交个人资料
	 */
	private void submitForm() {
		// The WeChat ID is trimmed first, so input made only of spaces counts as empty and stops
		// the submit with a toast.
		String wechat = wechatInput.getText().toString().trim();
		String ids = "";

		if (TextUtils.isEmpty(wechat)) {
			showToast(this, "微信号不能为空");
			return;
		}

		if (selectedMap != null) {
			// The buffer is a field kept between submits, so it is emptied here; otherwise ids
			// from an earlier attempt would be sent again.
			selectedIds.setLength(0);
			Iterator<Integer> ite = selectedMap.keySet().iterator();
			while (ite.hasNext()) {
				Integer value = ite.next();
				selectedIds.append(value);
				selectedIds.append(",");
			}
			// The last character is always a trailing comma, which is cut off: ids 1 and 3 give
			// "1,3," and then "1,3", in the map's iteration order; an empty buffer means nothing
			// was chosen, so the submit stops.
			if (selectedIds.toString().length() > 0) {
				ids = selectedIds.toString().substring(0,
						selectedIds.toString().length() - 1);
			} else {
				showToast(this, "请选择兴趣");
				return;
			}
		}

		// The loading indicator stays up until one of the three callbacks below hides it.
		this.showLoading();
		// Sex, age and number are sent as strings of their 1-based values, and the last five text
		// fields are sent empty.
		api.updateUserInfo(this, "" + sexNum, "" + ageNum, "" + numValue,
				wechat, ids, "", "", "", "", "",
				new ApiClient.ApiCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject entity, boolean fromCache) {
						UserInfoActivity.this.hideLoading();
						showToast(UserInfoActivity.this, "个人资料完成");
						// Result code 2000 tells the caller the profile was saved; cancel uses
						// 4000 instead.
						UserInfoActivity.this.setResult(2000);
						UserInfoActivity.this.finish();
					}

					@Override
					public void onError(String code, String msg) {
						UserInfoActivity.this.hideLoading();
						// On a server error the selection is dropped, and clearInterests unmarks
						// the grid so that it matches the now empty map, so the user has to pick
						// interests again.
						selectedMap.clear();
						clearInterests();
						showToast(UserInfoActivity.this, "请重新提交");
					}

					@Override
					public void onFailure(HttpException cause, String error) {
						UserInfoActivity.this.hideLoading();
						selectedMap.clear();
						clearInterests();
						showToast(UserInfoActivity.this, "网络连接不稳定，请稍后再试");
					}
				});
	}

	private FlagTabAdapter interestAdapter;

	/**
	 * Shows the interests unselected, as selectedMap is after a failed submit
	 */
	private void clearInterests() {
		// Resets every item's enabled flag and pushes the list back to the adapter so the grid
		// redraws with nothing selected.
		for (ShareConfig item : interestItems) {
			item.setEnabled(false);
		}
		interestAdapter.setItems(interestItems);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the cancel button and consumed by returning true, so the caller
		// receives result 4000 and not the default result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void cancel() {
		// Result code 4000 marks a cancelled form.
		UserInfoActivity.this.setResult(4000);
		UserInfoActivity.this.finish();
	}

	/**
	 * Bind event listeners to views
	 */
	@SuppressLint("NewApi")
	private void bindListeners() {
		// Cancel button
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		// Submit button
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitForm();
			}
		});

		// Interest selection grid
		interestGrid.setAdapter(interestAdapter);
		// Tapping a cell toggles that interest: the map key position + 1 matches the item's note
		// id, so tapping the third cell adds or removes id 3.
		interestGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShareConfig item = interestItems.get(position);
				if (item.isEnabled()) {
					// Deselect
					selectedMap.remove(position + 1);
				} else {
					// Select
					selectedMap.put(position + 1, position + 1);
				}
				// The flag is flipped after the map update, because the branch above reads the old
				// value to decide between removing and adding.
				item.setEnabled(!item.isEnabled());
				// Sends the changed list to the adapter so the tapped cell shows its new state.
				interestAdapter.setItems(interestItems);
			}
		});
		// spnum spinner
		ArrayAdapter<CharSequence> numberAdapter = ArrayAdapter
				.createFromResource(this, ResourceUtil.getArrayId(this, "vj_spnum"),
						android.R.layout.simple_spinner_item);
		numberAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Listeners are attached before the adapters are set, so the selection reported when an
		// adapter fills the spinner is also recorded in the fields.
		numSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 becomes value 1; the selected label's text color is also set to the
				// vj_textblack color.
				numValue = position + 1;
				((TextView) view).setTextColor(getResources().getColor(
						ResourceUtil.getColorId(UserInfoActivity.this, "vj_textblack")));
				// Remembered so that bindListeners can select this entry again after a
				// configuration change.
				numSelection = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		// spage spinner
		ArrayAdapter<CharSequence> ageAdapter = ArrayAdapter
				.createFromResource(this, ResourceUtil.getArrayId(this, "vj_planets"),
						android.R.layout.simple_spinner_item);
		ageAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same mapping as the number spinner: position 2 gives ageNum 3.
				ageNum = position + 1;
				((TextView) view).setTextColor(getResources().getColor(
						ResourceUtil.getColorId(UserInfoActivity.this, "vj_textblack")));
				ageSelection = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Gender spinner
		ArrayAdapter<CharSequence> sexAdapter = ArrayAdapter
				.createFromResource(this, ResourceUtil.getArrayId(this, "vj_spsex"),
						android.R.layout.simple_spinner_item);
		sexAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				sexNum = position + 1;
				((TextView) view).setTextColor(getResources().getColor(
						ResourceUtil.getColorId(UserInfoActivity.this, "vj_textblack")));
				sexSelection = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Each spinner takes its entries from a string-array resource looked up by name through
		// ResourceUtil.
		ageSpinner.setAdapter(ageAdapter);
		numSpinner.setAdapter(numberAdapter);
		sexSpinner.setAdapter(sexAdapter);

		// Search text shows the scroll view
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search text makes the scroll view visible, and the search image below hides
				// it again.
				scrollView.setVisibility(View.VISIBLE);
			}
		});
		// Search image hides the scroll view
		searchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollView.setVisibility(View.GONE);
			}
		});

		// Restore form values if available
		wechatInput.setText(savedWechat);
		ageSpinner.setSelection(ageSelection);
		numSpinner.setSelection(numSelection);
		sexSpinner.setSelection(sexSelection);

		// Refresh the grid with the current items
		interestAdapter.setItems(interestItems);
	}

	/**
	 * Initialize the interest categories list
	 */
	private void initInterests() {
		// Builds 17 interests, all unselected, whose note ids "1" to "17" equal grid position + 1,
		// the key that the grid listener stores in selectedMap.
		interestItems = new ArrayList<>();
		ShareConfig interest1 = new ShareConfig();
		interest1.setEnabled(false);
		interest1.setNote("1");
		interest1.setLabel("教育");
		interestItems.add(interest1);

		ShareConfig interest2 = new ShareConfig();
		interest2.setEnabled(false);
		interest2.setNote("2");
		interest2.setLabel("旅游");
		interestItems.add(interest2);

		ShareConfig interest3 = new ShareConfig();
		interest3.setEnabled(false);
		interest3.setNote("3");
		interest3.setLabel("金融");
		interestItems.add(interest3);

		ShareConfig interest4 = new ShareConfig();
		interest4.setEnabled(false);
		interest4.setNote("4");
		interest4.setLabel("汽车");
		interestItems.add(interest4);

		ShareConfig interest5 = new ShareConfig();
		interest5.setEnabled(false);
		interest5.setNote("5");
		interest5.setLabel("房产");
		interestItems.add(interest5);

		ShareConfig interest6 = new ShareConfig();
		interest6.setEnabled(false);
		interest6.setNote("6");
		interest6.setLabel("家居");
		interestItems.add(interest6);

		ShareConfig interest7 = new ShareConfig();
		interest7.setEnabled(false);
		interest7.setNote("7");
		interest7.setLabel("服饰鞋帽");
		interestItems.add(interest7);

		ShareConfig interest8 = new ShareConfig();
		interest8.setEnabled(false);
		interest8.setNote("8");
		interest8.setLabel("餐饮美食");
		interestItems.add(interest8);

		ShareConfig interest9 = new ShareConfig();
		interest9.setEnabled(false);
		interest9.setNote("9");
		interest9.setLabel("生活服务");
		interestItems.add(interest9);

		ShareConfig interest10 = new ShareConfig();
		interest10.setEnabled(false);
		interest10.setNote("10");
		interest10.setLabel("商务服务");
		interestItems.add(interest10);

		ShareConfig interest11 = new ShareConfig();
		interest11.setEnabled(false);
		interest11.setNote("11");
		interest11.setLabel("美容");
		interestItems.add(interest11);

		ShareConfig interest12 = new ShareConfig();
		interest12.setEnabled(false);
		interest12.setNote("12");
		interest12.setLabel("互联网");
		interestItems.add(interest12);

		ShareConfig interest13 = new ShareConfig();
		interest13.setEnabled(false);
		interest13.setNote("13");
		interest13.setLabel("体育运动");
		interestItems.add(interest13);

		ShareConfig interest14 = new ShareConfig();
		interest14.setEnabled(false);
		interest14.setNote("14");
		interest14.setLabel("医疗健康");
		interestItems.add(interest14);

		ShareConfig interest15 = new ShareConfig();
		interest15.setEnabled(false);
		interest15.setNote("15");
		interest15.setLabel("孕产育儿");
		interestItems.add(interest15);

		ShareConfig interest16 = new ShareConfig();
		interest16.setEnabled(false);
		interest16.setNote("16");
		interest16.setLabel("游戏");
		interestItems.add(interest16);

		ShareConfig interest17 = new ShareConfig();
		interest17.setEnabled(false);
		interest17.setNote("17");
		interest17.setLabel("政法");
		interestItems.add(interest17);

	}

	/**
	 * Handle configuration changes
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The WeChat text is read before setContentView replaces the layout; the rebuilt listeners
		// then write it into the new input.
		savedWechat = wechatInput.getText().toString().trim();

		setContentView(ResourceUtil.getLayoutId(this, "vj_activity_userinfo"));
		bindViews();
		// interestItems and selectedMap are not rebuilt, so the chosen interests and their marks
		// carry over to the new grid.
		bindListeners();
	}
}
