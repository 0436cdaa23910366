/*
 * Holds the settings for a timed ad offer as strings, read by parseJson from one JSON object and
 * exposed through getters. The JSON keys are spelled differently from the field names. The key
 * strings in parseJson, not the field names, must match the incoming data.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

public class DispatchTimeAd implements Serializable {
    private String isDispatchTimeAd;
    private String dispatchTimeAdReward;
    private String dispatchTimeAdHighestReward;
    private String enableTimes;
    private String dispatchTimeInfo;
    
    public String getDispatchTimeInfo() {
		return dispatchTimeInfo;
	}

	public DispatchTimeAd() {
	}

	public String getIsDispatchTimeAd() {
		return isDispatchTimeAd;
	}

	public String getDispatchTimeAdReward() {
		return dispatchTimeAdReward;
	}

	public String getDispatchTimeAdHighestReward() {
		return dispatchTimeAdHighestReward;
	}

	public String getEnableTimes() {
		return enableTimes;
	}

	/**
	 * Each key is matched exactly and case-sensitively. For example, enableTimes is read from
	 * "ebaleTimes", so data sent under "enableTimes" would not be found. A missing key sets its
	 * field to an empty string.
	 */
	public void parseJson(JSONObject jsonObject) {
        String tempIsDispatchTimeAd = jsonObject.optString("isDispathTimeAd");
        if (tempIsDispatchTimeAd != null) {
        	isDispatchTimeAd = tempIsDispatchTimeAd;
        }
        String tempDispatchTimeAdReward = jsonObject.optString("dispathTimeAdReword");
        if (tempDispatchTimeAdReward != null) {
        	dispatchTimeAdReward = tempDispatchTimeAdReward;
        }
        String tempDispatchTimeAdHighestReward = jsonObject.optString("dispathTimeAdhightastReword");
        if (tempDispatchTimeAdHighestReward != null) {
        	dispatchTimeAdHighestReward = tempDispatchTimeAdHighestReward;
        }
        String tempEnableTimes = jsonObject.optString("ebaleTimes");
        if (tempEnableTimes != null) {
        	enableTimes = tempEnableTimes;
        }
        String tempDispatchTimeInfo = jsonObject.optString("dispathTimeInfo");
        if (tempDispatchTimeInfo != null) {
        	dispatchTimeInfo = tempDispatchTimeInfo;
        }
	}
}
