/*
 * Switches a page between four states: loading, empty, error and nothing shown. Each public method
 * sets all three child areas, so at most one is visible. The loading view comes from the inflated
 * layout, while the empty and error views are inflated from ViewStubs only the first time they are
 * shown. A click listener passed for the empty or error state is attached to that view and removed
 * again when the view is hidden.
 */
package com.garnonia.mo.client.module.moworkmain.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.garnonia.mo.client.R;

/**
 * 当前页面的状态：加载中、无数据、网络异常
 */

public class WorkStatusLayout extends FrameLayout {
    private WorkLoadingView mLoadingLayout;
    private View mErrorLayout;
    private View mEmptyLayout;

    public WorkStatusLayout(Context context) {
        super(context);
        initView(context);
    }

    public WorkStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates into this layout itself, so the loading view and both stubs become children
        // found by id.
        LayoutInflater.from(context).inflate(R.layout.work_status_layout, this);
        mLoadingLayout = (WorkLoadingView) findViewById(R.id.loading_layout);
    }

    public void showLoadingLayout(){
        // Making the loading view visible also starts its dot animation, and hiding it stops the
        // animation.
        mLoadingLayout.setVisibility(VISIBLE);
        setEmptyLayout(false, null);
        setErrorLayout(false, null);
    }

    public void showEmptyLayout(final OnClickListener listener){
        mLoadingLayout.setVisibility(GONE);
        setEmptyLayout(true, listener);
        setErrorLayout(false, null);
    }

    public void showErrorLayout(final OnClickListener listener){
        mLoadingLayout.setVisibility(GONE);
        setEmptyLayout(false, null);
        setErrorLayout(true, listener);
    }

    public void hiddenAll(){
        mLoadingLayout.setVisibility(GONE);
        setEmptyLayout(false, null);
        setErrorLayout(false, null);
    }

    private void setEmptyLayout(boolean isShow, final OnClickListener listener){
        if(isShow){
            // A ViewStub inflates only once, so the result is cached and later calls just toggle
            // visibility.
            if(mEmptyLayout == null){
                ViewStub stub = (ViewStub) findViewById(R.id.work_empty_stub);
                mEmptyLayout = stub.inflate();
            }
            if(mEmptyLayout != null){
                mEmptyLayout.setVisibility(VISIBLE);
                mEmptyLayout.setOnClickListener(listener);
            }
        }else {
            if(mEmptyLayout != null){
                mEmptyLayout.setVisibility(GONE);
                // Clearing the listener on hide keeps a hidden view from holding the caller's
                // listener.
                mEmptyLayout.setOnClickListener(null);
            }
        }
    }

    private void setErrorLayout(boolean isShow, final OnClickListener listener){
        if(isShow){
            if(mErrorLayout == null){
                ViewStub stub = (ViewStub) findViewById(R.id.work_error_stub);
                mErrorLayout = stub.inflate();
            }
            if(mErrorLayout != null){
                mErrorLayout.setVisibility(VISIBLE);
                mErrorLayout.setOnClickListener(listener);
            }
        }else {
            // Before the error stub is first inflated there is nothing to hide, so the null check
            // skips it.
            if(mErrorLayout != null){
                mErrorLayout.setVisibility(GONE);
                mErrorLayout.setOnClickListener(null);
            }
        }
    }

}
