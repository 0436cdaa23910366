/*
 * A Serializable, mutable holder for a url and three int counters, block, count and state, each
 * read and written through plain accessors. All three ints start at 0.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

public class ProgressInfo implements Serializable {
	private String url;
	private int block;
	private int count;
	private int state;
    
    public ProgressInfo() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getBlock() {
		return block;
	}

	public void setBlock(int block) {
		this.block = block;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
