/*
 * Same search bar layout and listener calls as SearchView, with different button rules: cancel is
 * hidden on every text change and after every submit, and no code here makes it visible. Non-empty
 * text shows delete and commit, and a submit hides commit again. onQuerySubmit is protected here
 * and calls the listener before changing visibility, and setQueryEditText leaves the cursor where
 * it is.
 */
package com.garnonia.mo.client.module.mofriend.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;

public class SearchViewBase extends LinearLayout{

	private View deleteView;
	private View commitView;
	private View cancelView;
	private EditText editView;
	
	private OnQueryTextListener queryListener;
	
	public SearchViewBase(Context context) {
		super(context);
	}
	
	public SearchViewBase(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		deleteView = this.findViewById(R.id.search_delete);
		deleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				CrashTrail.getInstance().onClickEventEnter(view, SearchViewBase.class);
				// Clearing fires afterTextChanged first, so onQueryTextChange("") reaches the
				// listener before onQueryInterrupt.
				editView.setText(null);
				if(queryListener != null){
					queryListener.onQueryInterrupt();
				}			
			}
		});
		commitView = this.findViewById(R.id.search_commit);
		commitView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				CrashTrail.getInstance().onClickEventEnter(view, SearchViewBase.class);
				UiUtilities.hideInputMethod(getContext(), getWindowToken());
				onQuerySubmit();
				// After a submit both commit and cancel are gone, leaving only delete if text is
				// present; these lines also apply when no listener is set.
				UiUtilities.setVisibilitySafe(cancelView, View.GONE);
				UiUtilities.setVisibilitySafe(commitView, View.GONE);
			}
		});
		
		cancelView = this.findViewById(R.id.search_cancel);
		cancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				CrashTrail.getInstance().onClickEventEnter(view, SearchViewBase.class);
				if(queryListener != null){
					queryListener.onQueryCancel();
				}
			}
		});
		
		editView = (EditText)this.findViewById(R.id.search_edit);
		editView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {				
				boolean visible = editable.length() > 0;
				
				UiUtilities.setVisibilitySafe(deleteView, visible ? View.VISIBLE : View.INVISIBLE);
				UiUtilities.setVisibilitySafe(commitView, visible ? View.VISIBLE : View.GONE);
				// Hidden for any text, unlike SearchView, where empty text shows it.
				UiUtilities.setVisibilitySafe(cancelView, View.GONE);
				
				if(queryListener != null){
					if(queryListener.onQueryTextChange(editable.toString()))
						return;
				}
			}
		});
		editView.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH)
					onQuerySubmit();
				return false;
			}
		});
	}
	
	public void setOnQueryTextListener(OnQueryTextListener listener){
		this.queryListener = listener;
	}
	
	/**
	 * The listener gets the text first and the views change afterwards; with no listener neither
	 * happens.
	 */
	protected void onQuerySubmit(){
		if(queryListener != null){
			queryListener.onQueryTextSubmit(editView.getText().toString());
			UiUtilities.setVisibilitySafe(cancelView, View.GONE);
			UiUtilities.setVisibilitySafe(commitView, View.GONE);
		}
	}
	
	public void setQueryHint(int hint){
		this.editView.setHint(hint);
	}
	
	public void setQueryEditText(String query){
		// No setSelection here, so a null query is accepted, as TextView treats null text as
		// empty.
		this.editView.setText(query);
	}
	
	/**
	 * afterTextChanged shows commit, then onQuerySubmit hides it when a listener is set;
	 * commit("abc") passes "abc" on and leaves only delete visible.
	 */
	public void commit(String word){
		this.editView.setText(word);
		this.editView.setSelection(this.editView.getText().length());
		onQuerySubmit();
	}
	
	public void autoClick() {
		// Goes through the commit button's handler, so the keyboard is also hidden and both
		// buttons hidden even without a listener.
		commitView.performClick();
	}
	
	/**
	 * A separate nested type from SearchView.OnQueryTextListener, so an implementation of one does
	 * not fit the other.
	 */
	public interface OnQueryTextListener {
		public boolean onQueryTextSubmit(String query);
		
		public boolean onQueryTextChange(String newText);
		
		public void onQueryInterrupt();

		public void onQueryCancel();

	}
}
