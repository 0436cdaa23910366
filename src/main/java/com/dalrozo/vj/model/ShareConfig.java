/*
 * Serializable bean for a share option: an enabled flag, a label and a note, all set through
 * setters; enabled and label can also be read back.
 */
package com.dalrozo.vj.model;

import java.io.Serializable;

public class ShareConfig  implements Serializable{
	private boolean enabled;
	private String label;
	private String note;
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setNote(String note) {
		this.note = note;
	}	
}
