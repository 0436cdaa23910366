package com.dalrozo.vj.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.listener.IVJAppidStatus;

/**
 * The host app's part: set the app id and game id, init the SDK and, once the app id is valid,
 * open the task wall.
 */
public class HostActivity extends Activity implements IVJAppidStatus {

	public static final String EXTRA_APPID = "appid";
	public int status = Integer.MIN_VALUE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IVJAPI api = new IVJAPI();
		api.setAppid(getIntent().getStringExtra(EXTRA_APPID));
		api.setGameid("game1");
		api.init(this, this);
	}

	@Override
	public void appidStatus(int status) {
		this.status = status;
		if (status == IVJAPI.VJ_SUCCESS) {
			startActivity(new Intent(this, QdiActivity.class));
		}
	}
}
