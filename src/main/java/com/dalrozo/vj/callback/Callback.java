/*
 * Generic single-method listener that receives one result value of type T.
 */
package com.dalrozo.vj.callback;

public interface Callback<T> {
	
	public void onResult(T t);
	
}
