/*
 * Holds one ad task read from a JSON object. parseJson copies each string field from a fixed key,
 * fills taskRewardLevelInfo from a JSON array and operType from an int, and the getters then
 * expose the results. Only enabled has a setter, so every other field changes only when parseJson
 * runs again. Each call to parseJson overwrites all the fields it reads, whether or not their keys
 * are present.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdTaskInfo implements Serializable {
    private String ad;
    private String icon;
    private String title;
    private String overTaskNum;
    private String downloadedNum;
    private String adProfile;
    private String appSize;
    private String clickBtnName;
    private String reward;
    private String curTaskLevel;
    private String taskProfile;
    private String cpiTaskLevelProfile;
    private String appImgProfile;
    private String detailProfile;
    private String targetUrl;
    private String clickUrl;
    private String imapUrl;
    /**
     * Not read by parseJson, so it stays false until setEnabled is called, even after the JSON has
     * been parsed.
     */
    private boolean enabled;
    private String searchKeyword;
    private String schemaUrl;
    private String adType;
    private String overTime;
    private String isCurDoingTask;
    /**
     * Null until parseJson runs. It is set to null again when the "taskrewardlevelinfo" array is
     * missing or reading it fails.
     */
    private ArrayList<String> taskRewardLevelInfo;
    /**
     * Starts at 0. parseJson sets it from "opertype", and optInt also gives 0 for a value that is
     * missing or not numeric.
     */
    private int operType;
    private String pbKey;
    private String callbackType;
    private String isBdSdk;
    
    public String getIsBdSdk() {
		return isBdSdk;
	}

	public String getPbKey() {
		return pbKey;
	}

	public String getCallbackType() {
		return callbackType;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getOperType() {
		return operType;
	}
    
    public AdTaskInfo() {
	}

	public String getAd() {
		return ad;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getOverTaskNum() {
		return overTaskNum;
	}

	public String getDownloadedNum() {
		return downloadedNum;
	}

	public String getAdProfile() {
		return adProfile;
	}

	public String getAppSize() {
		return appSize;
	}

	public String getClickBtnName() {
		return clickBtnName;
	}

	public String getReward() {
		return reward;
	}

	public String getCurTaskLevel() {
		return curTaskLevel;
	}

	public String getTaskProfile() {
		return taskProfile;
	}

	public String getCpiTaskLevelProfile() {
		return cpiTaskLevelProfile;
	}

	public String getAppImgProfile() {
		return appImgProfile;
	}

	public String getDetailProfile() {
		return detailProfile;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getImapUrl() {
		return imapUrl;
	}

	public String getSchemaUrl() {
		return schemaUrl;
	}

	public String getAdType() {
		return adType;
	}

	public ArrayList<String> getTaskRewardLevelInfo() {
		return taskRewardLevelInfo;
	}

	/**
	 * jsonObject must not be null, since every step calls a method on it. optString returns an
	 * empty string rather than null for a missing key, so each absent key sets its field to "" and
	 * replaces any earlier value. A non-string value becomes its text form; for example, a numeric
	 * reward 5 becomes "5".
	 */
	public void parseJson(JSONObject jsonObject) {
        String tempAd = jsonObject.optString("ad");
        if (tempAd != null) {
        	ad = tempAd;
        }
        String tempIcon = jsonObject.optString("icon");
        if (tempIcon != null) {
        	icon = tempIcon;
        }
		String tempTitle = jsonObject.optString("title");
        if (tempTitle != null) {
        	title = tempTitle;
        }
		// Keys are not always the field name in lower case: overTaskNum comes from "overtasknu",
		// and further down targetUrl and clickUrl come from "apptargeturl" and "appclickurl". The
		// key strings must match the incoming JSON exactly.
		String tempOverTaskNum = jsonObject.optString("overtasknu");
        if (tempOverTaskNum != null) {
        	overTaskNum = tempOverTaskNum;
        }
		String tempDownloadedNum = jsonObject.optString("downloadednu");
        if (tempDownloadedNum != null) {
        	downloadedNum = tempDownloadedNum;
        }
		String tempAdProfile = jsonObject.optString("adprofile");
        if (tempAdProfile != null) {
        	adProfile = tempAdProfile;
        }
		String tempAppSize = jsonObject.optString("appsize");
        if (tempAppSize != null) {
        	appSize = tempAppSize;
        }
		String tempClickBtnName = jsonObject.optString("clickbtnname");
        if (tempClickBtnName != null) {
        	clickBtnName = tempClickBtnName;
        }
		String tempReward = jsonObject.optString("reward");
        if (tempReward != null) {
        	reward = tempReward;
        }
		String tempCurTaskLevel = jsonObject.optString("curtasklevel");
        if (tempCurTaskLevel != null) {
        	curTaskLevel = tempCurTaskLevel;
        }
		String tempTaskProfile = jsonObject.optString("taskprofile");
        if (tempTaskProfile != null) {
        	taskProfile = tempTaskProfile;
        }
		String tempCpiTaskLevelProfile = jsonObject.optString("cpitasklevelprofile");
        if (tempCpiTaskLevelProfile != null) {
        	cpiTaskLevelProfile = tempCpiTaskLevelProfile;
        }
		String tempAppImgProfile = jsonObject.optString("appimgprofile");
        if (tempAppImgProfile != null) {
        	appImgProfile = tempAppImgProfile;
        }
		String tempDetailProfile = jsonObject.optString("detailprofile");
        if (tempDetailProfile != null) {
        	detailProfile = tempDetailProfile;
        }
		String tempTargetUrl = jsonObject.optString("apptargeturl");
        if (tempTargetUrl != null) {
        	targetUrl = tempTargetUrl;
        }
		String tempClickUrl = jsonObject.optString("appclickurl");
        if (tempClickUrl != null) {
        	clickUrl = tempClickUrl;
        }
		String tempImapUrl = jsonObject.optString("imapurl");
        if (tempImapUrl != null) {
        	imapUrl = tempImapUrl;
        }
		String tempSearchKeyword = jsonObject.optString("searchkeyword");
        if (tempSearchKeyword != null) {
        	searchKeyword = tempSearchKeyword;
        }
		// This key keeps capitals ("schemaURL"). JSON keys are case-sensitive, so data under
		// "schemaurl" would not be found.
		String tempSchemaUrl = jsonObject.optString("schemaURL");
        if (tempSchemaUrl != null) {
        	schemaUrl = tempSchemaUrl;
        }
		String tempAdType = jsonObject.optString("adtype");
        if (tempAdType != null) {
        	adType = tempAdType;
        }
		String tempOverTime = jsonObject.optString("overtime");
        if (tempOverTime != null) {
        	overTime = tempOverTime;
        }
        String tempIsCurDoingTask = jsonObject.optString("iscurdoingtask");
        if (tempIsCurDoingTask != null) {
        	isCurDoingTask = tempIsCurDoingTask;
        }
        String tempPbKey = jsonObject.optString("pbkey");
        if (tempPbKey != null) {
        	pbKey = tempPbKey;
        }
        String tempCallbackType = jsonObject.optString("callbacktype");
        if (tempCallbackType != null) {
        	callbackType = tempCallbackType;
        }
        // Unlike the other keys read here, this one uses underscores.
        String tempIsBdSdk = jsonObject.optString("is_bd_sdk");
        if (tempIsBdSdk != null) {
        	isBdSdk = tempIsBdSdk;
        }
        
        // If the array is missing, optJSONArray returns null and the length() call throws. The
        // catch then sets the list to null instead of keeping the previous value.
        try {
        	JSONArray itemAry = jsonObject.optJSONArray("taskrewardlevelinfo");
        	ArrayList<String> records = new ArrayList<String>();
            for (int i = 0; i < itemAry.length(); i++) {
                // optString turns each element into text, so an array [1, "a"] gives the list "1",
                // "a".
                String item = itemAry.optString(i);
                records.add(item);
            }
            // The field is assigned only after the whole array has been read, so the field never
            // holds a partly filled list.
            taskRewardLevelInfo = records;
        } catch (Exception e) {
        	taskRewardLevelInfo = null;
            e.printStackTrace();
        }
        
        try {
        	// optInt yields 0 when "opertype" is absent or not a number, so a reply without it
        	// resets operType to 0.
        	operType = jsonObject.optInt("opertype");
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
