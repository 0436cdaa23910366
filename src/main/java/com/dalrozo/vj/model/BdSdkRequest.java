/*
 * Builds JSON request text for a list of BdSdkApp entries. The caller sets isBdSdk and apps, and
 * toJson then writes an object holding "is_bd_sdk" and a "bd_sdk_para" array with one object per
 * app, in list order.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BdSdkRequest implements Serializable {
	private String isBdSdk;
	private ArrayList<BdSdkApp> apps;

	public void setIsBdSdk(String isBdSdk) {
		this.isBdSdk = isBdSdk;
	}

	public ArrayList<BdSdkApp> getApps() {
		return apps;
	}

	public void setApps(ArrayList<BdSdkApp> apps) {
		this.apps = apps;
	}
	
	/**
	 * apps must be set first, because a null list makes apps.size() throw. A null field is left
	 * out of its app object, since put with a null value removes the key. If a put throws, that
	 * app is skipped, because array.put is the last step in the try.
	 */
	public String toJson(){
		JSONObject object = new JSONObject();
		JSONArray array = new JSONArray();
		for(int i=0;i<apps.size();i++){
			JSONObject app = new JSONObject();
			try {
				app.put("app_desc", apps.get(i).getAppDesc());
				app.put("app_icon", apps.get(i).getAppIcon());
				app.put("app_name", apps.get(i).getAppName());
				app.put("app_size", apps.get(i).getAppSize());
				app.put("package_name", apps.get(i).getPackageName());
				app.put("reward_intergal", apps.get(i).getRewardIntergal());
				array.put(app);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		try {
			object.put("is_bd_sdk", isBdSdk);
			object.put("bd_sdk_para", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object != null ? object.toString() : "";
	}
}
