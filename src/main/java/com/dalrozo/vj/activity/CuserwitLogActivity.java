/*
 * Shows the user's withdrawal records in a pull-to-refresh list. initData wires the adapter and
 * refresh listener and starts loadRecords; the request callbacks parse the reply and post message
 * 1 (data ready) or 0 (failed) to handler, which hides the loading dialog, updates the list and
 * ends the refresh animation. The records field is the hand-off between the callback and the
 * handler.
 */
package com.dalrozo.vj.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.vj.adapter.WithdrawLogAdapter;
import com.dalrozo.vj.model.WithdrawRecord;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.utils.ResourceUtil;
import com.dalrozo.vj.view.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现记录
 * 
 */
public class CuserwitLogActivity extends BaseActivity implements PullListView.RefreshListener {
    private PullListView listView;
    private WithdrawLogAdapter adapter;
    private ArrayList<WithdrawRecord> records;
    private RelativeLayout backLayout;
    private TextView titleView;
    /**
     * Sent as the page parameter of the request; a refresh sets it back to 1.
     */
    private int page = 1;
    private ApiClient api;
    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId(this, "vj_activity_cuserwitlog");
    }

    @Override
    public void initViews() {
        listView = (PullListView) findViewById(ResourceUtil.getId(this, "listview"));
        backLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "back"));
        titleView = (TextView) findViewById(ResourceUtil.getId(this, "title"));
    }
    
    /**
     * Created along with the activity, so its messages are handled on the thread that owns the
     * views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 0:
                    // Only an empty, non-null list marks the footer with state 2; when no load has
                    // succeeded yet, records is still null and the footer is left as it is.
                    if (records != null && records.size() == 0) {
                        listView.setFooterState(2);
                    }
                    break;
                case 1:
                    adapter.setItems(records);
                    break;
                default:
                    break;
            }
            // Runs for both outcomes, so the refresh animation ends whichever message arrives.
            listView.stopRefresh();
        };
    };
    @Override
    public void initData() {
        titleView.setText("提现记录");
        showLoading();
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // records is still null here; the adapter starts without data until message 1 calls
        // setItems.
        adapter = new WithdrawLogAdapter(this, records);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        loadRecords();
        backLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
    }
    
    private void loadRecords() {
        api = new ApiClient();
        api.requestUserWitLog(this, page+"", new ApiClient.ApiCallback<JSONObject>() {

            @Override
            public void onError(String code, String msg) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccess(JSONObject t, boolean LocalCache) {
                String result = t.optString("result");
                // Only a result of "1" counts as success; any other value, including a missing
                // field, is handled like an error.
                if ("1".equals(result)) {
                    ArrayList<WithdrawRecord> r = new ArrayList<WithdrawRecord>();
                    try {
                        JSONArray arr = t.optJSONArray("data");
                        // If "data" is absent, optJSONArray returns null and arr.length() throws;
                        // the catch then sets r to null, so message 1 hands a null list to the
                        // adapter.
                        for (int i=0; i<arr.length(); i++) {
                            WithdrawRecord record = new WithdrawRecord();
                            record.parseJson(arr.optJSONObject(i));
                            r.add(record);
                        }
                    } catch (Exception e){
                        r = null;
                        e.printStackTrace();
                    }
                    records = r;
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(0);
                }
                
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Starts again from the first page; no loading dialog is shown for a refresh, and the
        // handler's hideLoading call only dismisses a dialog that is showing.
        page = 1;
        loadRecords();
    }
}
