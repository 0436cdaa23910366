/*
 * Holds one experience level row as strings. parseJson copies the level, the experience and the
 * reward percent, plus display-string variants of the last two, from snake_case keys. Getters
 * expose level, exp and expRewardPercent. RecordList builds a list of these objects, one per
 * element of its "data" array.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ExpLevelInfo implements Serializable {
	private String level;
    private String exp;
	private String expStr;
	private String expRewardPercent;
	private String expRewardPercentStr;
    
    public ExpLevelInfo() {
	}

	public String getLevel() {
		return level;
	}

	public String getExp() {
		return exp;
	}

	public String getExpRewardPercent() {
		return expRewardPercent;
	}

	/**
	 * jsonObject must not be null. RecordList passes in whatever optJSONObject returns and catches
	 * the resulting exception. A missing key becomes an empty string, and level comes from the
	 * short key "lv".
	 */
	public void parseJson(JSONObject jsonObject) {
        String tempLevel = jsonObject.optString("lv");
        if (tempLevel != null) {
        	level = tempLevel;
        }
        String tempExp = jsonObject.optString("exp");
        if (tempExp != null) {
        	exp = tempExp;
        }
        String tempExpStr = jsonObject.optString("exp_str");
        if (tempExpStr != null) {
        	expStr = tempExpStr;
        }
        String tempExpRewardPercent = jsonObject.optString("exp_reward_percent");
        if (tempExpRewardPercent != null) {
        	expRewardPercent = tempExpRewardPercent;
        }
        String tempExpRewardPercentStr = jsonObject.optString("exp_reward_percent_str");
        if (tempExpRewardPercentStr != null) {
        	expRewardPercentStr = tempExpRewardPercentStr;
        }
	}
}
