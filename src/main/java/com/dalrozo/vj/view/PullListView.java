/*
 * A ListView with a pull-down refresh header and an end-of-list loading footer, both built in code
 * in the constructor. Touch events drive the header: a downward drag from the top row lowers it
 * through its top padding. Releasing once it is fully shown calls the refresh listener and blocks
 * further pulls until stopRefresh. Scroll callbacks drive the footer: coming to rest with the
 * footer row visible calls the load-more listener once, and setFooterState or scrolling away from
 * the end lets it fire again.
 */
package com.dalrozo.vj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrozo.vj.utils.PrefUtils;
import com.dalrozo.vj.utils.ResourceUtil;

/**
 * 下拉刷新、滑到底部加载更多的ListView，头部和尾部在代码中生成
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Called once per release past the threshold; the owner must call stopRefresh afterwards,
	 * because touches are not tracked while refreshing.
	 */
	public interface RefreshListener {
		void onRefresh();
	}

	public interface OnGetMoreListener {
		void onLoadMore();
	}

	public interface OnFootClickListener {
		void onFootClick();
	}

	private LinearLayout headLayout;
	private TextView headText;
	private TextView footText;
	private TextView footClick;
	private int headHeight;
	private float downY;
	private boolean pulling;
	/**
	 * Set on a release past the threshold and cleared only by stopRefresh; while it is true,
	 * onTouchEvent skips all pull handling.
	 */
	private boolean refreshing;
	/**
	 * Stops onLoadMore from firing again while the list rests at the end; setFooterState and
	 * onScroll clear it.
	 */
	private boolean loading;
	private RefreshListener refreshListener;
	private OnGetMoreListener getMoreListener;
	private OnFootClickListener footClickListener;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 12 dp in pixels, and the header is four of these tall: density 2 gives pad 24 and
		// headHeight 96.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		headHeight = pad * 4;
		// 头部：用负的上边距隐藏
		headLayout = new LinearLayout(context);
		headText = newText(context, "下拉刷新", pad);
		headLayout.addView(headText, LinearLayout.LayoutParams.MATCH_PARENT, headHeight);
		// A top padding of minus the full height pushes the header out of view without removing it
		// from the list.
		setHeadPadding(-headHeight);
		addHeaderView(headLayout, null, false);
		// 尾部：加载状态 + 意见反馈入口
		LinearLayout footLayout = new LinearLayout(context);
		footLayout.setOrientation(LinearLayout.VERTICAL);
		footText = newText(context, "", pad);
		footClick = newText(context, "意见反馈 / 我要投放", pad);
		footClick.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "vj_blue")));
		footClick.setVisibility(View.GONE);
		footClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (footClickListener != null) {
					footClickListener.onFootClick();
				}
			}
		});
		footLayout.addView(footText);
		footLayout.addView(footClick);
		addFooterView(footLayout, null, false);
		setOnScrollListener(this);
	}

	private TextView newText(Context context, String text, int pad) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(pad, pad, pad, pad);
		tv.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "vj_textgray")));
		tv.setText(text);
		return tv;
	}

	private void setHeadPadding(int top) {
		headLayout.setPadding(0, top, 0, 0);
	}

	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnGetMoreListener(OnGetMoreListener listener) {
		getMoreListener = listener;
	}

	public void setClickFootListener(OnFootClickListener listener) {
		footClickListener = listener;
		// The feedback link shows only if PrefUtils.isQdiFoot() is true at the moment the listener
		// is set.
		footClick.setVisibility(PrefUtils.isQdiFoot() ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		headText.setText("下拉刷新");
		setHeadPadding(-headHeight);
	}

	/** 1 加载完成，2 加载失败或无数据 */
	public void setFooterState(int state) {
		loading = false;
		// Counts data rows only, leaving out the header and footer, so an empty adapter gets the
		// empty text instead of a state text.
		if (getCount() - getHeaderViewsCount() - getFooterViewsCount() <= 0) {
			showEmpty();
		} else {
			footText.setText(state == 1 ? "加载完成" : "加载失败，上拉重试");
		}
	}

	public void showEmpty() {
		footText.setText("暂无数据");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null && !refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				// Position 0 is the header row, so a pull starts only when the list is already at
				// its top.
				pulling = getFirstVisiblePosition() == 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower down starts pulling once the top comes into view,
				// measured from the current point so the header does not jump.
				if (!pulling && getFirstVisiblePosition() == 0) {
					pulling = true;
					downY = ev.getY();
				}
				if (pulling) {
					// Half the drag distance lowers the header, clamped so it never hides further
					// than its own height. With headHeight 96, a 192 px drag gives 0 (fully shown,
					// release text) and a 100 px drag gives -46.
					int top = Math.max((int) (ev.getY() - downY) / 2 - headHeight, -headHeight);
					setHeadPadding(top);
					headText.setText(top >= 0 ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The padding set by the last move decides: zero or more starts the refresh and
				// keeps the header shown, anything less hides it again.
				if (pulling && headLayout.getPaddingTop() >= 0) {
					refreshing = true;
					setHeadPadding(0);
					headText.setText("正在刷新...");
					refreshListener.onRefresh();
				} else {
					setHeadPadding(-headHeight);
				}
				pulling = false;
				break;
			}
		}
		// The event always reaches ListView, so the list still scrolls during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在底部时加载更多，每次到达只触发一次
		if (scrollState == SCROLL_STATE_IDLE && getMoreListener != null && !loading
				&& getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the footer, so the last position is the footer row itself.
			loading = true;
			footText.setText("正在加载...");
			getMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Rows below the visible window mean the end is out of view, so the next arrival there may
		// load again.
		if (firstVisibleItem + visibleItemCount < totalItemCount) {
			loading = false;
		}
	}
}
