/*
 * Parses a user task reply. parseJson copies userid, result, msg and code as strings. It then
 * builds a RevenueInfo, a DailyTaskInfo and a LevelInfo from nested objects, and a list of
 * IncomeRecord from the "taskrevlist" array, each through that type's own parseJson. Getters and
 * setters let callers read or replace the nested parts.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserTaskResponse implements Serializable {
	private String userId;
    private String result;
    private String msg;
    private String code;
    
    private RevenueInfo revData;
    private DailyTaskInfo currentDayTask;
    private LevelInfo expData;
    /**
     * Starts as an empty list, so it is non-null before parseJson runs. parseJson replaces it and
     * can leave it null.
     */
    private List<IncomeRecord> taskRevList = new ArrayList<IncomeRecord>();
    
    
    public UserTaskResponse() {
	}

    public void setCurrentDayTask(DailyTaskInfo currentDayTask) {
		this.currentDayTask = currentDayTask;
	}

	public LevelInfo getExpData() {
		return expData;
	}

	public void setExpData(LevelInfo expData) {
		this.expData = expData;
	}

	public RevenueInfo getRevData() {
		return revData;
	}

	public void setRevData(RevenueInfo revData) {
		this.revData = revData;
	}

	public List<IncomeRecord> getTaskRevList() {
		return taskRevList;
	}

	public void setTaskRevList(List<IncomeRecord> taskRevList) {
		this.taskRevList = taskRevList;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Each nested part is replaced with a new object on every call, even when its key is absent.
	 * The three nested blocks sit outside any try, so an exception in one of them reaches the
	 * caller and skips every later step, including the list.
	 */
	public void parseJson(JSONObject jsonObject) {
        String tempUserId = jsonObject.optString("userid");
        if (tempUserId != null) {
            userId = tempUserId;
        }
        String tempResult = jsonObject.optString("result");
        if (tempResult != null) {
            result = tempResult;
        }
        String tempMsg = jsonObject.optString("msg");
        if (tempMsg != null) {
            msg = tempMsg;
        }
        String tempCode = jsonObject.optString("code");
        if (tempCode != null) {
            code = tempCode;
        }
        JSONObject tempRevData = jsonObject.optJSONObject("rev_data");
        RevenueInfo tempRevenueInfo = new RevenueInfo();
        tempRevenueInfo.parseJson(tempRevData);
        this.setRevData(tempRevenueInfo);
        
        // DailyTaskInfo.parseJson calls optString on its argument directly, so "current_day_task"
        // must be present as an object here.
        JSONObject tempCurrentDayTask = jsonObject.optJSONObject("current_day_task");
        DailyTaskInfo tempDailyTaskInfo = new DailyTaskInfo();
        tempDailyTaskInfo.parseJson(tempCurrentDayTask);
        this.setCurrentDayTask(tempDailyTaskInfo);
        
        // LevelInfo.parseJson likewise reads its argument directly, so "exp_data" must be present
        // as an object.
        JSONObject tempExpData = jsonObject.optJSONObject("exp_data");
        LevelInfo tempLevelInfo = new LevelInfo();
        tempLevelInfo.parseJson(tempExpData);
        this.setExpData(tempLevelInfo);
        
        // If "taskrevlist" is missing, length() is called on null. The catch then sets taskRevList
        // to null, replacing the empty list the field started with.
        try {
        	JSONArray itemAry = jsonObject.optJSONArray("taskrevlist");
        	taskRevList = new ArrayList<IncomeRecord>();
            for (int i = 0; i < itemAry.length(); i++) {
                JSONObject item = itemAry.optJSONObject(i);
                IncomeRecord tempIncomeRecord = new IncomeRecord();
                tempIncomeRecord.parseJson(item);
                taskRevList.add(tempIncomeRecord);
            }
            this.setTaskRevList(taskRevList);
        } catch (Exception e) {
            taskRevList = null;
            e.printStackTrace();
        }
    }
}
