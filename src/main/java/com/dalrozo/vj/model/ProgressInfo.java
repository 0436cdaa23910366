package com.dalrozo.vj.model;

import java.io.Serializable;

public class ProgressInfo implements Serializable {
	private String label;
	private int typeId;
	private int count;
	private int priority;
    
    public ProgressInfo() {
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
