/*
 * Two-tab screen explaining user levels: one tab holds a list filled from the server, the other a
 * scrolling experience explanation. initViews binds views, initData creates the ApiClient, starts
 * the level request and draws the tabs; the success callback stores levelData and attaches it to
 * the list. showLevelTab and levelData live in fields so onConfigurationChanged can inflate the
 * layout again and restore the same tab and list.
 */
package com.dalrozo.vj.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrozo.vj.adapter.LevelAdapter;
import com.dalrozo.vj.model.RecordList;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.utils.ResourceUtil;

import org.json.JSONObject;

/**
 * 用户等级说明
 * 
 */
@SuppressLint("NewApi")
public class LevelExplainActivity extends BaseActivity{
	private TextView levelExplainTab;
	private TextView experienceTab;
	private ScrollView experienceScroll;
	private LinearLayout levelLayout;
	private RelativeLayout backLayout;
	private TextView titleView;
	private boolean showLevelTab = true; //等级标签选中
	private ListView levelList;
	private LevelAdapter levelAdapter;
	private RecordList levelData;
	private ApiClient api;
	/**
	 * 绑定元素
	 */
	private void bindViews(){
		titleView = (TextView) findViewById(ResourceUtil.getId(this, "title"));
		levelExplainTab = (TextView) findViewById(ResourceUtil.getId(this, "level_explain"));
		experienceTab   = (TextView) findViewById(ResourceUtil.getId(this, "experience_explain"));
		backLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "back"));
		levelList = (ListView) findViewById(ResourceUtil.getId(this, "listview"));
		experienceScroll =(ScrollView) findViewById(ResourceUtil.getId(this, "empirical_value"));
		levelLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "level_value"));
	}

	@Override
	public int getLayoutId() {
		return ResourceUtil.getLayoutId(this, "vj_activity_levelexplain");
	}
	
	@Override
	public void initViews() {
		bindViews();
	}
	
	@Override
	public void initData() {
		api = new ApiClient();
		loadLevelData();
		updateTabs();
	}
	/**
	 * Applies showLevelTab to visibility and tab backgrounds and installs the click listeners; all
	 * of this must be redone on each new layout, since freshly inflated views carry neither that
	 * state nor the listeners.
	 */
	private void updateTabs() {
		titleView.setText("用户等级说明");
		if (showLevelTab) {// 默认
			levelLayout.setVisibility(View.VISIBLE);
			experienceScroll.setVisibility(View.GONE);
			levelExplainTab.setBackgroundResource(ResourceUtil.getDrawableId(this, "vj_level_white"));
			experienceTab.setBackgroundResource(ResourceUtil.getDrawableId(this, "vj_level_gray"));
			
		} else {
			levelLayout.setVisibility(View.GONE);
			experienceScroll.setVisibility(View.VISIBLE);
			levelExplainTab.setBackgroundResource(ResourceUtil.getDrawableId(this, "vj_level_gray"));
			experienceTab.setBackgroundResource(ResourceUtil.getDrawableId(this, "vj_level_white"));
		}
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//标签页切换
		levelExplainTab.setOnClickListener(new View.OnClickListener() {
			// Tab clicks repeat the visibility and background steps of updateTabs and also update
			// showLevelTab, so a later re-inflation restores the tab last chosen; styling changes
			// have to be made in both places.
			public void onClick(View arg0) {
				showLevelTab = true;
				levelLayout.setVisibility(View.VISIBLE);
				experienceScroll.setVisibility(View.GONE);
				levelExplainTab.setBackgroundResource(ResourceUtil.getDrawableId(LevelExplainActivity.this, "vj_level_white"));
				experienceTab.setBackgroundResource(ResourceUtil.getDrawableId(LevelExplainActivity.this, "vj_level_gray"));
			}
		});
		experienceTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showLevelTab = false;
				levelLayout.setVisibility(View.GONE);
				experienceScroll.setVisibility(View.VISIBLE);
				levelExplainTab.setBackgroundResource(ResourceUtil.getDrawableId(LevelExplainActivity.this, "vj_level_gray"));
				experienceTab.setBackgroundResource(ResourceUtil.getDrawableId(LevelExplainActivity.this, "vj_level_white"));
			}
		});
	}

	/**
	 * Every callback hides the dialog; only onSuccess builds levelData, so after an error or
	 * failure it stays null and the list stays empty.
	 */
	private void loadLevelData() {
	    showLoading();
	    api.requestUserLevel(this, new ApiClient.ApiCallback<JSONObject>() {

            @Override
            public void onError(String code, String msg) {
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject t, boolean LocalCache) {
                hideLoading();
                // Stored in a field before binding so onConfigurationChanged can rebind the same
                // data without a new request.
                levelData = new RecordList();
                levelData.parseJson(t);
                bindLevelList();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                hideLoading();
                
            }
        });
	}
	@SuppressWarnings("deprecation")
	private void bindLevelList() {
	    // A new adapter over the same records each time, since the ListView may be a freshly
	    // inflated one.
	    levelAdapter = new LevelAdapter(this, levelData.getRecords());
	    levelList.setSelector(new ColorDrawable(Color.TRANSPARENT));
	    levelList.setAdapter(levelAdapter);
	}
	//横竖屏切换时会调用
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called instead of recreating the activity only when the activity is declared to handle
        // the change itself; the layout is inflated again by name, so every view must be bound
        // anew.
        setContentView(ResourceUtil.getLayoutId(this, "vj_activity_levelexplain"));
        bindViews();
        updateTabs();
        // Null while the request is still pending or after it failed.
        if (levelData != null) {
            bindLevelList();
        }
        
    }
}
