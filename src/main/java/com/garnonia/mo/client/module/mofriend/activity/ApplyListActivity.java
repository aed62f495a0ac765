/*
 * Shows the new-friend request list with a search header, and opens a person's details when a
 * request row is tapped. initData reads the account id and jid, and initView builds the list and
 * shows a loading dialog. onCreate then wires the header and an adapter that starts with no data.
 * The list data arrives through onActivityResult as a serialized NewFriendInfo under "dataReturn";
 * that reply dismisses the loading dialog and feeds the adapter. onDestroy closes the dialog if it
 * is still showing.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.activity.NewFriendSearchActivity;
import com.garnonia.mo.client.module.mofriend.adapter.FriendsApplyListAdapter;
import com.garnonia.mo.client.module.mofriend.bean.ApplyFriendInfo;
import com.garnonia.mo.client.module.mofriend.bean.NewFriendInfo;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;

@Instrumented
public class ApplyListActivity extends BackActivity {

    private SideslipListView listView;
    private FriendsApplyListAdapter adapter;
    /**
     * Null until onActivityResult returns data. The header tap passes its current value to the
     * search screen.
     */
    private NewFriendInfo list;
    private long accountId;
    private ProgressDialog pd;
    private View searchView;
   
    private String jid;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ApplyListActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * The jid extra is stored, but no other code in this class uses it.
     */
    public static void actionStart(Context context, long accountId, String jid) {
    	context.startActivity(new Intent(context,ApplyListActivity.class).putExtra("_account_id", accountId).putExtra("_jid", jid));
	}
    
    public void initData() {
    	  // A missing account id defaults to 0.
    	  accountId = getIntent().getLongExtra("_account_id",0);
    	  jid = getIntent().getStringExtra("_jid");
	}

    public void initView() {
		setContentView(R.layout.activity_apply_list);
    	setTitle(R.string.im_newfriends);
        listView = (SideslipListView) findViewById(R.id.apply_list);
        searchView = LayoutInflater.from(this).inflate(R.layout.search_layout, null, false);
        TextView tv = (TextView) searchView.findViewById(R.id.search_tip);
        tv.setText(getString(R.string.contact_search_person_hint2));
        // Added as a list header, so it takes position 0 and shifts the positions of the adapter
        // rows.
        listView.addHeaderView(searchView);
        
        // Shown right away and dismissed only by a returned result or by onDestroy.
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.friend_hint_loading));
        pd.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	ActivityInfo.startTraceActivity(getClass() .getName());
        super.onCreate(savedInstanceState);
        // initData runs first so accountId is already set when the adapter is built below.
        initData();
        initView();
        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ApplyListActivity.class);
                NewFriendSearchActivity.actionStartForResult(ApplyListActivity.this, list, accountId, 0);

                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);

            }
        });

        adapter = new FriendsApplyListAdapter(this, listView, list, accountId, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CrashTrail.getInstance().onItemClickEnter(view, position, ApplyListActivity.class);
                // Position 1 is skipped. A position p maps to request index p - 2, and the bound p
                // <= size + 1 keeps that index below size. With three requests, positions 2, 3 and
                // 4 open entries 0, 1 and 2.
                if (position != 1) {
                    if (list.getmApplyFriendInfo().size() > 0
                            && (position <= list.getmApplyFriendInfo().size() + 1)) {
                        ApplyFriendInfo info = list.getmApplyFriendInfo().get(
                                position - 2);
                        PersonInfoActivity.actionStart(ApplyListActivity.this, info.getJid(),true);
                    }
                }

            }
        });
        ActivityInfo.endTraceActivity(getClass() .getName());
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 with data is handled, whatever the request code. The adapter is
        // created if it is missing, otherwise it is given the new list.
        if (resultCode == 1 && data != null) {
            list = (NewFriendInfo) data.getExtras().getSerializable("dataReturn");
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if(adapter == null)
            {
                adapter = new FriendsApplyListAdapter(this, listView, list, accountId, null);
                listView.setAdapter(adapter);
            }else{
                adapter.setData(list,null);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive the activity's window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }

}
