/*
 * Wires four fixed entry views, found in a given root view, to a NavigationProxy array. setData
 * fills each view's icon and title from the array entry at its position and stores that position
 * as the view's tag. A click reads the tag back and passes the view and the matching entry to the
 * registered OnWorkItemClickListener.
 */
package com.garnonia.mo.client.module.moworkmain.view;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.moworkmain.listener.OnWorkItemClickListener;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;
import com.pingan.core.im.log.PALog;

/**
 * 考勤、日报、任务、审批入口管理
 */
@Instrumented
public class WorkMainBarMgr implements android.view.View.OnClickListener {
	private static final String TAG = WorkMainBarMgr.class.getSimpleName(); 

	private View mMainView;
	private NavigationProxy[] mDataArr;
	
	private View mAttenceView;
	private View mDailyView;
	private View mTaskView;
	private View mApprovalView;
	
	private OnWorkItemClickListener mOnWorkItemClickListener;

	public WorkMainBarMgr(View mView) {
		this.mMainView = mView;
		init();
	}

	private void init() {
		// With a null root nothing is wired and all entry views stay null, which initItem
		// tolerates.
		if (null != mMainView) {
			mAttenceView = mMainView.findViewById(R.id.work_main_attence);
			mDailyView = mMainView.findViewById(R.id.work_main_daily);
			mTaskView = mMainView.findViewById(R.id.work_main_task);
			mApprovalView = mMainView.findViewById(R.id.work_main_approval);

			mAttenceView.setOnClickListener(this);
			mDailyView.setOnClickListener(this);
			mTaskView.setOnClickListener(this);
			mApprovalView.setOnClickListener(this);
		}
	}

	private void initData() {
		// Positions are fixed: these four views take array indices 0 to 3 in this order.
		initItem(mAttenceView, 0);
		initItem(mDailyView, 1);
		initItem(mTaskView, 2);
		initItem(mApprovalView, 3);
	}

	public void setData(NavigationProxy[] dataArr) {
		this.mDataArr = dataArr;
		initData();
	}

	private void initItem(View mView, int pos) {
		// Views whose position is beyond a short array are left untouched and get no tag, e.g. a
		// two-element array fills only the first two views.
		if (mView != null && mDataArr != null && pos < mDataArr.length) {
			mView.setTag(pos);
			ImageView mIcon = (ImageView) mView.findViewById(R.id.main_item_back_1);
			TextView mTitle = (TextView) mView.findViewById(R.id.main_item_title_1);
			NavigationProxy data = mDataArr[pos];
			mIcon.setImageResource(data.backgroundImageResId);
			mTitle.setText(data.navigationName);
			mTitle.setTextColor(Color.WHITE);
		}
	}

	@Override
	public void onClick(View v){
		// Reports the click to the crash-trail tracker before handling it.
		CrashTrail.getInstance().onClickEventEnter(v, WorkMainBarMgr.class);
		if (null != mOnWorkItemClickListener) {
			try {
				// A view without a tag, clicked before setData or beyond the array's length, makes
				// getTag() null and throws; the catch logs it and drops the click.
				int  pos = Integer.parseInt(v.getTag().toString());
				mOnWorkItemClickListener.onItemClick(v, mDataArr[pos]);
			} catch (Exception e) {
				PALog.e(TAG, e.toString());
			}
		}
	}

	public OnWorkItemClickListener getOnWorkItemClickListener() {
		return mOnWorkItemClickListener;
	}

	public void setOnWorkItemClickListener(OnWorkItemClickListener mOnWorkItemClickListener) {
		this.mOnWorkItemClickListener = mOnWorkItemClickListener;
	}
}
