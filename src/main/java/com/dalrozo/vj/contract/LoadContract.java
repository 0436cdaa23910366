/*
 * Pairs a paged load action, taking a context and page number, with a view that gets data and a
 * finish signal.
 */
package com.dalrozo.vj.contract;

import android.content.Context;

import com.dalrozo.vj.callback.Callback;

public interface LoadContract {

	public interface LoadCallback {
		public void load(Context context, int page);
	}

	public interface LoadView<T> extends Callback<LoadCallback> {

		public void onLoadFinished();
		
		public void showData(T data);
	}

}
