/*
 * Search bar whose children are looked up in onFinishInflate, so it must be inflated from a layout
 * containing search_delete, search_commit, search_cancel and search_edit. Non-empty text shows
 * delete and commit and hides cancel; empty text shows cancel instead. Submitting through the
 * commit button, the keyboard search action, commit or onQuerySubmit sends the text to the
 * listener and swaps commit for cancel. Delete clears the text and reports onQueryInterrupt,
 * cancel reports onQueryCancel, and every listener call is skipped while no listener is set.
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

public class SearchView extends LinearLayout{

	private View deleteView;
	private View commitView;
	private View cancelView;
	private EditText editView;
	
	private OnQueryTextListener queryListener;
	
	public SearchView(Context context) {
		super(context);
	}
	
	public SearchView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		deleteView = this.findViewById(R.id.search_delete);
		deleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				CrashTrail.getInstance().onClickEventEnter(view, SearchView.class);
				// Clearing fires afterTextChanged first, so the buttons switch to the empty state
				// and onQueryTextChange("") is sent before onQueryInterrupt.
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
				CrashTrail.getInstance().onClickEventEnter(view, SearchView.class);
				// The swap after onQuerySubmit repeats its own, so commit still gives way to
				// cancel even when no listener is set and onQuerySubmit changes nothing.
				UiUtilities.hideInputMethod(getContext(), getWindowToken());
				onQuerySubmit();
				UiUtilities.setVisibilitySafe(cancelView, View.VISIBLE);
				UiUtilities.setVisibilitySafe(commitView, View.GONE);
			}
		});
		
		cancelView = this.findViewById(R.id.search_cancel);
		cancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				CrashTrail.getInstance().onClickEventEnter(view, SearchView.class);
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
				
				// Delete turns INVISIBLE rather than GONE, so it keeps its space in the row.
				UiUtilities.setVisibilitySafe(deleteView, visible ? View.VISIBLE : View.INVISIBLE);
				UiUtilities.setVisibilitySafe(commitView, visible ? View.VISIBLE : View.GONE);
				UiUtilities.setVisibilitySafe(cancelView, visible ? View.GONE : View.VISIBLE);
				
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
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the submit.
				return false;
			}
		});
	}
	
	public void setOnQueryTextListener(OnQueryTextListener listener){
		this.queryListener = listener;
	}
	
	/**
	 * With a listener set, commit is hidden, cancel shown and the current text, possibly empty,
	 * passed on; without one nothing changes.
	 */
	public void onQuerySubmit(){
		if(queryListener != null){
			UiUtilities.setVisibilitySafe(cancelView, View.VISIBLE);
			UiUtilities.setVisibilitySafe(commitView, View.GONE);
			queryListener.onQueryTextSubmit(editView.getText().toString());
		}
	}
	
	public void setQueryHint(int hint){
		this.editView.setHint(hint);
	}
	
	public void setQueryEditText(String query){
		this.editView.setText(query);
		// Puts the cursor at the end; query must be non-null because its length is read.
		this.editView.setSelection(query.length());
	}
	
	/**
	 * setText fires afterTextChanged, which shows commit, then onQuerySubmit swaps it for cancel;
	 * commit("abc") leaves cancel visible and passes "abc" to the listener.
	 */
	public void commit(String word){
		this.editView.setText(word);
		this.editView.setSelection(this.editView.getText().length());
		onQuerySubmit();
	}
	
	/**
	 * Goes through the commit button's handler, so unlike commit it also hides the keyboard;
	 * commitView exists only after onFinishInflate.
	 */
	public void autoClick() {
		commitView.performClick();
	}
	
	/**
	 * Focus is requested through a 200 ms postDelayed on the edit view rather than at once.
	 */
	public void getFoucus(){
		editView.setFocusable(true);
		editView.setFocusableInTouchMode(true);
		if(editView != null){
			editView.postDelayed(new Runnable() {
				@Override
				public void run() {
					editView.requestFocus();
				}
			}, 200);
		}
	}
	
	/**
	 * onQueryTextChange fires on every edit, including setText calls from commit, setQueryEditText
	 * and the delete button.
	 */
	public interface OnQueryTextListener {
		public boolean onQueryTextSubmit(String query);
		
		public boolean onQueryTextChange(String newText);
		
		public void onQueryInterrupt();

		public void onQueryCancel();

	}
}
