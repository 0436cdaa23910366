/*
 * Holds a user's current level, reward percent, experience and the experience needed for the next
 * level, read as strings by parseJson and exposed through getters. UserTaskResponse fills one of
 * these from its "exp_data" object.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LevelInfo implements Serializable {
	private String level;
	private String expRewardPercent;
	private String exp;
	private String nextLevelExp;
    
    public LevelInfo() {
	}

	public String getLevel() {
		return level;
	}

	public String getExpRewardPercent() {
		return expRewardPercent;
	}

	public String getExp() {
		return exp;
	}

	public String getNextLevelExp() {
		return nextLevelExp;
	}

	/**
	 * jsonObject must be non-null, and UserTaskResponse passes the result of optJSONObject
	 * straight in, so "exp_data" must be present there. A missing key gives an empty string; for
	 * example, with no "next_lv_exp", getNextLevelExp returns "".
	 */
	public void parseJson(JSONObject jsonObject) {
        String tempLevel = jsonObject.optString("lv");
        if (tempLevel != null) {
        	level = tempLevel;
        }
        String tempExpRewardPercent = jsonObject.optString("exp_reward_percent");
        if (tempExpRewardPercent != null) {
        	expRewardPercent = tempExpRewardPercent;
        }
        String tempExp = jsonObject.optString("exp");
        if (tempExp != null) {
        	exp = tempExp;
        }
        String tempNextLevelExp = jsonObject.optString("next_lv_exp");
        if (tempNextLevelExp != null) {
        	nextLevelExp = tempNextLevelExp;
        }
	}
}
