/*
 * Empty marker interface for screens that share a task.
 */
package com.dalrozo.vj.listener;

public interface ShareListener {
}
