/*
 * Serializable model of one income entry, filled from a JSON object by parseJson. Title, revenue
 * and time are exposed through getters for display.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

public class IncomeRecord  implements Serializable{

	private String title;
	private String rev;
	private String time;
	public String getTitle() {
		return title;
	}

	public String getRev() {
		return rev;
	}

	public String getTime() {
		return time;
	}

	private String source;
	private String brev;

	/**
	 * Each key is copied through optString, so a missing key still overwrites the field with
	 * optString's fallback instead of keeping the earlier value.
	 */
	public void parseJson(JSONObject json) {
		String tempStr = null;
		tempStr = json.optString("title");
		if (tempStr != null) {
			this.title = tempStr;
		}
		tempStr = json.optString("rev");
		if (tempStr != null) {
			this.rev = tempStr;
		}
		tempStr = json.optString("time");
		if (tempStr != null) {
			this.time = tempStr;
		}
		tempStr = json.optString("source");
		if (tempStr != null) {
			this.source = tempStr;
		}
		tempStr = json.optString("brev");
		if (tempStr != null) {
			this.brev = tempStr;
		}

	}

}
