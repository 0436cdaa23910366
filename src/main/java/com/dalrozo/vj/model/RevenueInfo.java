/*
 * Serializable model of revenue totals, filled from a JSON object by parseJson. Withdrawn, normal
 * and ad revenue are exposed through getters.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

import org.json.JSONObject;

public class RevenueInfo  implements Serializable{

	private String totalRev;
	private String withdrawedRev;
	private String freezeRev;
	private String normalRev;
	private String lostRev;

	public String getWithdrawedRev() {
		return withdrawedRev;
	}

	public String getNormalRev() {
		return normalRev;
	}

	/**
	 * Returns the value parsed from the freeze_rev key.
	 */
	public String getAdRev() {
		return freezeRev;
	}

	/**
	 * Reads each of five snake_case keys into the matching field; a missing key is replaced by
	 * optString's fallback rather than skipped.
	 */
	public void parseJson(JSONObject json) {
		String tempStr = null;
		tempStr = json.optString("total_rev");
		if (tempStr != null) {
			this.totalRev = tempStr;
		}
		tempStr = json.optString("withdrawed_rev");
		if (tempStr != null) {
			this.withdrawedRev = tempStr;
		}
		tempStr = json.optString("freeze_rev");
		if (tempStr != null) {
			this.freezeRev = tempStr;
		}
		tempStr = json.optString("normal_rev");
		if (tempStr != null) {
			this.normalRev = tempStr;
		}
		tempStr = json.optString("lost_rev");
		if (tempStr != null) {
			this.lostRev = tempStr;
		}

	}

}
