/*
 * Holds a user's registration flag, finished-task count and the "limitupderno" value, all as
 * strings filled by parseJson. There are no getters.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UserStatus implements Serializable{
	private String isRegister;
	private String userFinishedTasks;
	private String limitUpDerNo;
    
	public UserStatus() {
	}
	
	/**
	 * jsonObject must not be null. Each absent key sets its field to an empty string.
	 */
	public void parseJson(JSONObject jsonObject) {
        String tempIsRegister = jsonObject.optString("is_register");
        if (tempIsRegister != null) {
        	isRegister = tempIsRegister;
        }
        String tempUserFinishedTasks = jsonObject.optString("user_finished_tasks");
        if (tempUserFinishedTasks != null) {
        	userFinishedTasks = tempUserFinishedTasks;
        }
        String tempLimitUpDerNo = jsonObject.optString("limitupderno");
        if (tempLimitUpDerNo != null) {
        	limitUpDerNo = tempLimitUpDerNo;
        }
	}
}
