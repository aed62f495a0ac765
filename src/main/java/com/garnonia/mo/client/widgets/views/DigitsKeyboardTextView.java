/*
 * Shows up to four characters from DigitsKeyboardView in four slots, each showing either a text
 * view with the character or a placeholder line. chars holds the characters and index points to
 * the last filled slot. When the fourth character arrives, callback.onFinish receives them joined
 * together. setModeError shows all four slots in red, and the next add or delete returns to normal
 * mode and clears every character.
 */
package com.garnonia.mo.client.widgets.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;

/**
 * 用于显示数字键盘输入内容的View
 */
public class DigitsKeyboardTextView extends LinearLayout implements DigitsKeyboardView.Callback{

	private static final int MAX_LENGTH = 4;
	private static final int MAX_INDEX = MAX_LENGTH - 1;
	private TextView mTv1_text;
	private TextView mTv1_line;
	private TextView mTv2_text;
	private TextView mTv2_line;
	private TextView mTv3_text;
	private TextView mTv3_line;
	private TextView mTv4_text;
	private TextView mTv4_line;
	/**
	 * This is never null, because setCallback swaps null for EMPTY_INSTANCE, so onAddChar can call
	 * it without a check.
	 */
	private Callback callback = Callback.EMPTY_INSTANCE;
	private String[] chars = new String[MAX_LENGTH];
	/**
	 * The position of the last filled slot, from -1 when empty up to MAX_INDEX when full.
	 */
	private int index = -1;
	/**
	 * 普通显示模式
	 */
	public static final int MODE_NORMAL = 0;
	/**
	 * 错误提示模式
	 */
	public static final int MODE_ERROR = 1;
	
	public void setCallback(Callback callback) {
		this.callback = (callback == null ? Callback.EMPTY_INSTANCE : callback);
	}

	public DigitsKeyboardTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The inflated children must use these ids, and no method that touches a slot may run
		// before inflation has finished.
		mTv1_text = (TextView)findViewById(R.id.tv1_text);
		mTv1_line = (TextView)findViewById(R.id.tv1_line);
		mTv2_text = (TextView)findViewById(R.id.tv2_text);
		mTv2_line = (TextView)findViewById(R.id.tv2_line);
		mTv3_text = (TextView)findViewById(R.id.tv3_text);
		mTv3_line = (TextView)findViewById(R.id.tv3_line);
		mTv4_text = (TextView)findViewById(R.id.tv4_text);
		mTv4_line = (TextView)findViewById(R.id.tv4_line);
	}
	
	/**
	 * 清空字符
	 */
	public void clearChars() {
		for(int i = 0; i < MAX_LENGTH; ++i) {
			chars[i] = null;
		}
		index = -1;
		processChars();
	}

	@Override
	public void onAddChar(String ch) {
		// In error mode, a key press first clears everything, so the pressed character becomes the
		// first one; for example, pressing 5 leaves chars[0]="5" and index 0.
		if (mode == MODE_ERROR) {
			change2ModeNormal();
		}
		
		if (index < MAX_INDEX) {
			// For example, with index 2 this stores the character in chars[3] and moves index to
			// 3, which then reaches MAX_INDEX and calls onFinish.
			chars[++index] = ch;
			
			processChars();
			
			// onFinish fires once per full entry, because further adds are ignored until a delete
			// or clear.
			if (index >= MAX_INDEX) {
				callback.onFinish(getPassword());
			}
		}
	}

	@Override
	public void onDeleteChar() {
		// In error mode, a delete only clears all characters and returns to normal mode.
		if (mode == MODE_ERROR) {
			change2ModeNormal();
		}else if (index >= 0) {
			// Removes the last character and steps index back, so the next add refills that same
			// slot.
			chars[index--] = null;

			processChars();
		}
	}

	/**
	 * Each slot with text shows that text and hides its line; a null or empty slot hides the text
	 * and shows the line.
	 */
	private void processChars() {
		for(int i = 0; i < MAX_LENGTH; ++i) {
			if(i==0){
				if(!TextUtils.isEmpty(chars[i])){
					mTv1_text.setText(chars[i]);
					mTv1_text.setVisibility(View.VISIBLE);
					mTv1_line.setVisibility(View.GONE);
				}else{
					mTv1_text.setText(chars[i]);
					mTv1_text.setVisibility(View.GONE);
					mTv1_line.setVisibility(View.VISIBLE);
				}
			}else if(i==1){
				if(!TextUtils.isEmpty(chars[i])){
					mTv2_text.setText(chars[i]);
					mTv2_text.setVisibility(View.VISIBLE);
					mTv2_line.setVisibility(View.GONE);
				}else{
					mTv2_text.setText(chars[i]);
					mTv2_text.setVisibility(View.GONE);
					mTv2_line.setVisibility(View.VISIBLE);
				}
			}else if(i==2){
				if(!TextUtils.isEmpty(chars[i])){
					mTv3_text.setText(chars[i]);
					mTv3_text.setVisibility(View.VISIBLE);
					mTv3_line.setVisibility(View.GONE);
				}else{
					mTv3_text.setText(chars[i]);
					mTv3_text.setVisibility(View.GONE);
					mTv3_line.setVisibility(View.VISIBLE);
				}
			}else if(i==3){
				if(!TextUtils.isEmpty(chars[i])){
					mTv4_text.setText(chars[i]);
					mTv4_text.setVisibility(View.VISIBLE);
					mTv4_line.setVisibility(View.GONE);
				}else{
					mTv4_text.setText(chars[i]);
					mTv4_text.setVisibility(View.GONE);
					mTv4_line.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private int mode = MODE_NORMAL;
	
	/**
	 * 设置控件模式为错误提示模式（显示红色的数字）
	 */
	public void setModeError() {
		// Also reveals empty slots, but chars and index are left unchanged.
		mode = MODE_ERROR;
		for(int i = 0; i < MAX_LENGTH; ++i) {
			if(i==0){
				mTv1_text.setTextColor(Color.RED);
				mTv1_text.setVisibility(View.VISIBLE);
				mTv1_line.setVisibility(View.GONE);
			}else if(i==1){
				mTv2_text.setTextColor(Color.RED);
				mTv2_text.setVisibility(View.VISIBLE);
				mTv2_line.setVisibility(View.GONE);
			}else if(i==2){
				mTv3_text.setTextColor(Color.RED);
				mTv3_text.setVisibility(View.VISIBLE);
				mTv3_line.setVisibility(View.GONE);
			}else if(i==3){
				mTv4_text.setTextColor(Color.RED);
				mTv4_text.setVisibility(View.VISIBLE);
				mTv4_line.setVisibility(View.GONE);
			}
		}
	}
	
	private void change2ModeNormal() {
		mode = MODE_NORMAL;
		
		// Clears the characters first, then restores the normal text color on all four slots.
		clearChars();
		for(int i = 0; i < MAX_LENGTH; ++i) {
			if(i==0){
				mTv1_text.setTextColor(getResources().getColor(R.color.text_thin2));
			}else if(i==1){
				mTv2_text.setTextColor(getResources().getColor(R.color.text_thin2));
			}else if(i==2){
				mTv3_text.setTextColor(getResources().getColor(R.color.text_thin2));
			}else if(i==3){
				mTv4_text.setTextColor(getResources().getColor(R.color.text_thin2));
			}
		}
	}
	
	/**
	 * 判断控件是否为错误提示模式
	 * @return 如果是错误提示模式则返回true，否则返回false
	 */
	public boolean isModeError() {
		return mode == MODE_ERROR;
	}
	
	/**
	 * Joins the slots in order; a null slot is appended as the text "null", but onAddChar calls
	 * this only when all four slots are filled.
	 */
	public String getPassword() {
		StringBuilder sb = new StringBuilder(10);
		for(String s : chars) {
			sb.append(s);
		}
		return sb.toString();
	}
	
	public interface Callback {
		void onFinish(String password);
		
		/**
		 * A no-op default used when no callback has been set.
		 */
		Callback EMPTY_INSTANCE = new Callback() {
			@Override
			public void onFinish(String password) {
				
			}
		};
	}
}
