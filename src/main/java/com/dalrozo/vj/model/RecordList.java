/*
 * Parses the "data" array of a JSON object into a list of ExpLevelInfo, one per element, in array
 * order.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordList implements Serializable {
	private ArrayList<ExpLevelInfo> records;

	public ArrayList<ExpLevelInfo> getRecords() {
		return records;
	}

	public void setRecords(ArrayList<ExpLevelInfo> records) {
		this.records = records;
	}
	
	/**
	 * If "data" is missing, or an element is not a JSON object, a NullPointerException is thrown
	 * inside the try. records then becomes null, even if an earlier call had filled it.
	 */
	public void parseJson(JSONObject object) {
        try {
        	JSONArray array = object.optJSONArray("data");
        	records = new ArrayList<ExpLevelInfo>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                ExpLevelInfo tempExpLevelInfo = new ExpLevelInfo();
                tempExpLevelInfo.parseJson(item);
                records.add(tempExpLevelInfo);
            }
            this.setRecords(records);
        } catch (Exception e) {
        	records = null;
            e.printStackTrace();
        }
    }
}
