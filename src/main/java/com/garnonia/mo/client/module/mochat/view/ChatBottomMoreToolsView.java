package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;

/**
 * 聊天界面选择消息后下方的 转发，删除 控件
 */
@Instrumented
public class ChatBottomMoreToolsView extends LinearLayout implements View.OnClickListener{

	private Context mContext;
	private TextView mForward,mDelete,mCollect;
	private Callback mCallBack;
	private CollectCallback mCollectCallback;

	public void setCollectCallback(CollectCallback mCollectCallback) {
		this.mCollectCallback = mCollectCallback;
	}

	public void setCallBack(Callback callBack) {
		this.mCallBack = callBack;
	}

	public ChatBottomMoreToolsView(Context context) {
		this(context, null);
	}

	public ChatBottomMoreToolsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChatBottomMoreToolsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	private void initView(){
		LayoutInflater.from(mContext).inflate(R.layout.chat_bottom_tools_view, this, true);
		mForward = (TextView) findViewById(R.id.chat_bottom_tools_forward);
		mDelete = (TextView) findViewById(R.id.chat_bottom_tools_delete);
		mCollect = (TextView) findViewById(R.id.chat_bottom_tools_collect);
		mForward.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mCollect.setOnClickListener(this);
		enableForwardMenu(false);
		enableDeleteMenu(false);
	}


	@Override
	public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, ChatBottomMoreToolsView.class);
		switch (v.getId()) {
		case R.id.chat_bottom_tools_forward:
			if(mCallBack != null){
				mCallBack.onClickForward(isComForwardEnable,isItemForwardEnable);
			}
			break;
		case R.id.chat_bottom_tools_collect:
			if(mCollectCallback != null){
				mCollectCallback.onClickCollect();
			}
			break;
		case R.id.chat_bottom_tools_delete:
			if(mCallBack != null){
				mCallBack.onClickDelete();
			}
			break;

		default:
			break;
		}
	}
	
	public interface Callback{
		public void onClickForward(boolean isMergReadAbled,boolean isSingleReadAbled);
		public void onClickDelete();
	}

	public interface CollectCallback{
		public void onClickCollect();

	}

	public void showForwarMenu(boolean isShow){
		if(isShow){
			mForward.setVisibility(View.VISIBLE);
		}else{
			mForward.setVisibility(View.GONE);
		}
	}

	public boolean isComForwardEnable =false;
	public boolean isItemForwardEnable=false;
	public void enableForwardMenu(boolean isEnable){
		boolean isFlag = isEnable && (isComForwardEnable || isItemForwardEnable);
		if(isFlag){
			mForward.setAlpha(1f);
		}else{
			mForward.setAlpha(.5f);
		}
		mForward.setEnabled(isFlag);
	}

	public void enableDeleteMenu(boolean isEnable){
		if(isEnable){
			mDelete.setAlpha(1f);
		}else{
			mDelete.setAlpha(.5f);
		}
		mDelete.setEnabled(isEnable);
	}

	public void enableCollectMenu(boolean isEnable){
		if(isEnable){
			mCollect.setAlpha(1f);
		}else{
			mCollect.setAlpha(.5f);
		}

		mCollect.setEnabled(isEnable);
	}

	public void goneDeleteMenu(){
		if(null != mDelete && View.VISIBLE == mDelete.getVisibility()){
			mDelete.setVisibility(View.GONE);
		}
	}

	public void showCollectMenu(boolean toShow) {
		mCollect.setVisibility(toShow ? View.VISIBLE : View.GONE);
	}


}
