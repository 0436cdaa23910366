/*
 * Serializable top-level response for a task request. parseJson reads a result string, a list of
 * TaskInfo from data, a list of AdTaskInfo from aliad, and a UserStatus from optional_resp. Each
 * list is parsed in its own try, so a failure in one leaves the others intact.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskResponse  implements Serializable {

	private String result;
	private ArrayList<TaskInfo> data;
	private ArrayList<AdTaskInfo> aliad;

	public ArrayList<TaskInfo> getTaskList() {
		return data;
	}

	public void setData(ArrayList<TaskInfo> data) {
		this.data = data;
	}

	/**
	 * Returns the AdTaskInfo list parsed from the aliad key.
	 */
	public ArrayList<AdTaskInfo> getCpaList() {
		return aliad;
	}

	public void setAliad(ArrayList<AdTaskInfo> aliad) {
		this.aliad = aliad;
	}

	public void parseJson(JSONObject json) {
		String tempStr = null;
		tempStr = json.optString("result");
		if (tempStr != null) {
			this.result = tempStr;
		}
		try {
			final JSONArray dataJsonArr = json.optJSONArray("data");
			// Assigned before the null check, so an absent data key leaves an empty list, while an
			// exception while parsing any element sets data to null and drops the entries already
			// parsed.
			data= new ArrayList<TaskInfo>();
            if (dataJsonArr != null) {
                for (int i = 0; i < dataJsonArr.length(); i++) {
                	TaskInfo taskInfo = new TaskInfo();
                	taskInfo.parseJson(dataJsonArr.optJSONObject(i));
                    data.add(taskInfo);
                }
                setData(data);
            }
        } catch (Exception e) {
            data = null;
            e.printStackTrace();
        }
		
		    try {
		        final JSONArray dataJsonArr = json.optJSONArray("aliad");
                // Same rule as data: an absent aliad key gives an empty list, and a parse
                // exception gives null.
                aliad = new ArrayList<AdTaskInfo>();
                if (dataJsonArr != null) {
                    for (int i = 0; i < dataJsonArr.length(); i++) {
                        AdTaskInfo adTaskInfo = new AdTaskInfo();
                        adTaskInfo.parseJson(dataJsonArr.optJSONObject(i));
                        aliad.add(adTaskInfo);
                    }
                    setAliad(aliad);
                }
            } catch (Exception e) {
                aliad = null;
                e.printStackTrace();
            }
		
		    // optionalResp is always set to a UserStatus; when optional_resp is absent it is a
		    // fresh, unparsed one.
		    JSONObject optionalJsonObject = json.optJSONObject("optional_resp");
		    UserStatus userStatus = new UserStatus();
		    if (optionalJsonObject != null) {
		        userStatus.parseJson(optionalJsonObject);
		    }
		    setOptionalResp(userStatus);
	}

	private UserStatus optionalResp;
	public UserStatus getUserStatus() {
        return optionalResp;
    }
	public void setOptionalResp(UserStatus userStatus) {
        this.optionalResp = userStatus;
    }
}
