/*
 * Holds today's share and browse counts and the reward split into normal and frozen parts, all as
 * strings. parseJson fills them from four snake_case keys.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

public class DailyTaskInfo implements Serializable {
	private String shareTotal;// 今日被分享次数
	private String browseTotal;// 今日被浏览次数
	private String normalRev;// 今日任务已领取奖励（非冻结）
	private String freezeRev;// 今日任务已领取奖励（冻结）
    
    public DailyTaskInfo() {
	}

	/**
	 * jsonObject must not be null, since every line calls optString on it. A missing key sets its
	 * field to an empty string; for example, an object without "freeze_rev" leaves freezeRev as
	 * "".
	 */
	public void parseJson(JSONObject jsonObject) {
        String tempShareTotal = jsonObject.optString("share_total");
        if (tempShareTotal != null) {
        	shareTotal = tempShareTotal;
        }
        String tempBrowseTotal = jsonObject.optString("browse_total");
        if (tempBrowseTotal != null) {
        	browseTotal = tempBrowseTotal;
        }
        String tempNormalRev = jsonObject.optString("normal_rev");
        if (tempNormalRev != null) {
        	normalRev = tempNormalRev;
        }
        String tempFreezeRev = jsonObject.optString("freeze_rev");
        if (tempFreezeRev != null) {
        	freezeRev = tempFreezeRev;
        }
	}
}
