/*
 * A plain Serializable holder for one app's name, icon, description, size, package name and
 * reward, set and read through paired accessors. BdSdkRequest.toJson reads each getter to build
 * one entry of its JSON array.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

public class BdSdkApp implements Serializable{
	private String appName;
	private String appIcon;
	private String appDesc;
	private String appSize;
	private String packageName;
	/**
	 * BdSdkRequest.toJson sends this under the JSON key "reward_intergal".
	 */
	private String rewardIntergal;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getRewardIntergal() {
		return rewardIntergal;
	}

	public void setRewardIntergal(String rewardIntergal) {
		this.rewardIntergal = rewardIntergal;
	}
}
