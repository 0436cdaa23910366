/*
 * Holds one withdrawal entry, with its type, amount, account, time and status, as strings read by
 * parseJson from snake_case keys. There are getters for every field except the account.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

public class WithdrawRecord implements Serializable {
	private String witType;
	private String witMoney;
    private String account;
    private String time;
    private String status;
    
    public WithdrawRecord(){
    	
    }

	public String getWitType() {
		return witType;
	}

	public String getWitMoney() {
		return witMoney;
	}

	public String getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}
	
	/**
	 * jsonObject must not be null. Every key is read on every call, so parsing a second object
	 * replaces all five fields, with "" for any key it lacks. For example, an entry without
	 * "status" makes getStatus() return "".
	 */
	public void parseJson(JSONObject jsonObject) {
		String tempWitType = jsonObject.optString("wit_type");
        if (tempWitType != null) {
        	witType = tempWitType;
        }
        String tempWitMoney = jsonObject.optString("wit_money");
        if (tempWitMoney != null) {
        	witMoney = tempWitMoney;
        }
		String tempAccount = jsonObject.optString("account");
        if (tempAccount != null) {
        	account = tempAccount;
        }
		String tempTime = jsonObject.optString("time");
        if (tempTime != null) {
        	time = tempTime;
        }
		String tempStatus = jsonObject.optString("status");
        if (tempStatus != null) {
        	status = tempStatus;
        }
	}
}
