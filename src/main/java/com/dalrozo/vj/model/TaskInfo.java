/*
 * Serializable model of one task, filled from a JSON object by parseJson and read through getters
 * for display and sharing. parseJson copies string fields through optString, builds the integer
 * list of share targets, and parses a nested DispatchTimeAd. The sharable flag and the friend,
 * wall and weibo share flags are not read from JSON and change only through their setters.
 * setShareLink and setDtOption can replace parsed values after parsing.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskInfo implements Serializable{

	private String iconUrl;
	private String adStatusText;
	private String adInfo;
	private String adSharedTimesText;
	private String browserRewardText;
	private String browserTimesText;
	private String contentText;
	private String domain;
	private String endTime;
	private String leftTimes;
	private String shareLinkUrl;
	private String shareRevenue;
	private String taskIntro;
	private String taskStatus;
	private String title;
	private String shareLink;
	private String shareFriWords;
	private String expLvPercent;
	/**
	 * Filled from the sharetargettype array; null when that array is absent or parsing it failed.
	 */
	private ArrayList<Integer> shareTargetTypes;
	private boolean friendShareEnabled;
	private boolean wallShareEnabled;
	private boolean weiboShareEnabled;
	private String imapUrl;
	
	private boolean sharable;
	
	/**
	 * Built by parseJson from the nested dtoption object; stays null on a new instance if that
	 * step throws.
	 */
	private DispatchTimeAd dtOption;
	
	public DispatchTimeAd getDtOption() {
		return dtOption;
	}
	public void setDtOption(DispatchTimeAd dtOption) {
		this.dtOption = dtOption;
	}
	public String getImapUrl() {
		return imapUrl;
	}
	public boolean isSharable() {
		return sharable;
	}
	public void setSharable(boolean sharable) {
		this.sharable = sharable;
	}
	public boolean isFriendShareEnabled() {
		return friendShareEnabled;
	}
	public void setFriendShareEnabled(boolean friendShareEnabled) {
		this.friendShareEnabled = friendShareEnabled;
	}
	public boolean isWallShareEnabled() {
		return wallShareEnabled;
	}
	public void setWallShareEnabled(boolean wallShareEnabled) {
		this.wallShareEnabled = wallShareEnabled;
	}
	public boolean isWeiboShareEnabled() {
		return weiboShareEnabled;
	}
	public void setWeiboShareEnabled(boolean weiboShareEnabled) {
		this.weiboShareEnabled = weiboShareEnabled;
	}
	
	public ArrayList<Integer> getShareTargetTypes() {
		return shareTargetTypes;
	}
	
	public String getExpLvPercent() {
		return expLvPercent;
	}
	
	public String getIcon() {
		return iconUrl;
	}

	public String getAdStatus() {
		return adStatusText;
	}

	public String getAd() {
		return adInfo;
	}

	public String getAdSharedTimes() {
		return adSharedTimesText;
	}

	public String getBrowserReward() {
		return browserRewardText;
	}

	public String getContent() {
		return contentText;
	}

	public String getLeftTimes() {
		return leftTimes;
	}

	public String getShareLinkUrl() {
		return shareLinkUrl;
	}

	public String getShareRevenue() {
		return shareRevenue;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public String getTitle() {
		return title;
	}
	
	public String getShareLink(){
		return shareLink;	
	}
	
    /**
     * Overrides the value parsed from the shareLink key.
     */
    public void setShareLink(String shareLink){
    	this.shareLink = shareLink;
    }
    
	/**
	 * Keys must match the JSON exactly as written: shareRevenue comes from share_reveune,
	 * shareLink from the camel-case key shareLink, and the rest from snake_case keys.
	 */
	public void parseJson(JSONObject json) {
		String tempStr = null;
		tempStr = json.optString("icon");
		if (tempStr != null) {
			this.iconUrl = tempStr;
		}
		tempStr = json.optString("ad_status");
		if (tempStr != null) {
			this.adStatusText = tempStr;
		}
		tempStr = json.optString("ad");
		if (tempStr != null) {
			this.adInfo = tempStr;
		}
		tempStr = json.optString("ad_shared_times");
		if (tempStr != null) {
			this.adSharedTimesText = tempStr;
		}
		tempStr = json.optString("browser_reward");
		if (tempStr != null) {
			this.browserRewardText = tempStr;
		}
		tempStr = json.optString("browser_times");
		if (tempStr != null) {
			this.browserTimesText = tempStr;
		}
		tempStr = json.optString("content");
		if (tempStr != null) {
			this.contentText = tempStr;
		}
		tempStr = json.optString("domain");
		if (tempStr != null) {
			this.domain = tempStr;
		}
		tempStr = json.optString("end_time");
		if (tempStr != null) {
			this.endTime = tempStr;
		}
		tempStr = json.optString("left_times");
		if (tempStr != null) {
			this.leftTimes = tempStr;
		}
		tempStr = json.optString("share_link_url");
		if (tempStr != null) {
			this.shareLinkUrl = tempStr;
		}
		tempStr = json.optString("share_reveune");
		if (tempStr != null) {
			this.shareRevenue = tempStr;
		}
		tempStr = json.optString("task_intro");
		if (tempStr != null) {
			this.taskIntro = tempStr;
		}
		tempStr = json.optString("task_status");
		if (tempStr != null) {
			this.taskStatus = tempStr;
		}
		tempStr = json.optString("title");
		if (tempStr != null) {
			this.title = tempStr;
		}
		tempStr = json.optString("shareLink");
		if (tempStr != null) {
			this.shareLink = tempStr;
		}
		
		tempStr = json.optString("share_fri_words");
		if(tempStr != null){
		    this.shareFriWords = tempStr;
		}
		tempStr = json.optString("exp_lv_percent");
		if(tempStr != null){
			this.expLvPercent = tempStr;
		}
		tempStr = json.optString("imapurl");
		if(tempStr != null){
			this.imapUrl = tempStr;
		}
		// An absent or non-array sharetargettype ends in the catch and leaves shareTargetTypes
		// null. optInt turns entries that are not numbers into 0, so [1,"x",3] becomes [1,0,3].
		try {
			JSONArray stwJsonArray = json.optJSONArray("sharetargettype");
			ArrayList<Integer> stwArrayList = new ArrayList<Integer>();
			for(int i = 0;i < stwJsonArray.length(); i++){
				stwArrayList.add( stwJsonArray.optInt(i));
			}
			this.shareTargetTypes = stwArrayList;
			
        } catch (Exception e) {
        	this.shareTargetTypes = null;
            e.printStackTrace();
        }

	        // Kept in its own try, so a failure in the share target step above still lets dtoption
	        // be parsed; dtOption is set only if DispatchTimeAd parsing does not throw.
	        try {
                JSONObject dtoptionJsonObject = json.optJSONObject("dtoption");
                DispatchTimeAd dtoption = new DispatchTimeAd();
                dtoption.parseJson(dtoptionJsonObject);
                setDtOption(dtoption);
            } catch (Exception e) {
                e.printStackTrace();
            }
	}
}
