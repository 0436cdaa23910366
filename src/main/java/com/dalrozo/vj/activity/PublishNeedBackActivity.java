/*
 * Hosts two fragment pages in a ViewPager, feedback at index 0 and publish at index 1, with two
 * tab labels above them. Tab clicks move the pager, and page changes restyle the tabs and set the
 * title, so either route keeps the highlight, the title and the page in step. Styling always
 * resets both tabs first and then highlights one.
 */
package com.dalrozo.vj.activity;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.vj.adapter2.TabPagerAdapter;
import com.dalrozo.vj.fragment.FeedbackFragment;
import com.dalrozo.vj.fragment.PublishFragment;
import com.dalrozo.vj.utils.ResourceUtil;

import java.util.ArrayList;

public class PublishNeedBackActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return ResourceUtil.getLayout(this, "vj_activity_publishneedback");
	}

	private RelativeLayout backLayout;
	private TextView tvTitle, tvNeedBack, tvMyPublish;
	private ViewPager viewPager;
	private BaseFragment needBackFragment, publishFragment;
	private TabPagerAdapter pagerAdapter;// 适配器
	private ArrayList<BaseFragment> pages;

	@Override
	public void initViews() {
		backLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "back"));
		tvTitle = (TextView) findViewById(ResourceUtil.getId(this, "title"));
		viewPager = (ViewPager) findViewById(ResourceUtil.getId(this,
				"viewpager"));
		tvNeedBack = (TextView) findViewById(ResourceUtil.getId(this,
				"needback"));
		tvMyPublish = (TextView) findViewById(ResourceUtil.getId(this,
				"mypublish"));
	}

	@Override
	public void initData() {
		tvTitle.setText("意见反馈");
		// The order of adding sets the page indices that the listener and the tab clicks assume: 0
		// is feedback, 1 is publish.
		pages = new ArrayList<BaseFragment>();
		needBackFragment = new FeedbackFragment();
		publishFragment = new PublishFragment();
		pages.add(needBackFragment);
		pages.add(publishFragment);

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Any index other than 0 is treated as the publish page.
				if (position == 0) {
					resetTabStyles();
					highlightTab(tvNeedBack);
					tvTitle.setText("意见反馈");

				} else {
					resetTabStyles();
					highlightTab(tvMyPublish);
					tvTitle.setText("我要发布");

				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvNeedBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetTabStyles();
				highlightTab(tvNeedBack);
				// The title is not set here; when the page actually changes, onPageSelected sets
				// it.
				viewPager.setCurrentItem(0);

			}
		});
		tvMyPublish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetTabStyles();
				highlightTab(tvMyPublish);
				viewPager.setCurrentItem(1);

			}
		});
		// The listener is not called for the page shown at start, so the first tab is highlighted
		// by hand.
		resetTabStyles();
		highlightTab(tvNeedBack);
	}

	/**
	 * Resolves color resources by name and puts both tabs back to the normal style; without this
	 * step, a tab highlighted earlier would stay highlighted.
	 */
	private void resetTabStyles() {// 重置Tab样式
		tvNeedBack.setBackgroundColor(getResources().getColor(
				ResourceUtil.getColor(this, "vj_navigation_textbg1")));
		tvNeedBack.setTextColor(getResources().getColor(
				ResourceUtil.getColor(this, "vj_navigation_text1")));

		tvMyPublish.setBackgroundColor(getResources().getColor(
				ResourceUtil.getColor(this, "vj_navigation_textbg1")));
		tvMyPublish.setTextColor(getResources().getColor(
				ResourceUtil.getColor(this, "vj_navigation_text1")));
	}

	/**
	 * Applies the highlighted colors to one tab, so call it after resetTabStyles.
	 */
	private void highlightTab(TextView tvTab) {
		tvTab.setBackgroundColor(getResources().getColor(
				ResourceUtil.getColor(this, "vj_navigation_textbg2")));
		tvTab.setTextColor(getResources().getColor(
				ResourceUtil.getColor(this, "vj_navigation_text2")));
	}

}
