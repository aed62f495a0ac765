/*
 * Installs a fixed title layout that holds a PAHeadView head bar and a FrameLayout container, then
 * redirects every setContentView overload into that container. onCreate wires the head bar's left,
 * right and close controls to overridable hooks. Most public methods simply forward to mHeadView,
 * so they need onCreate to have run first. The showFragment overloads target the same container
 * and replace its fragment. A handler is created in onCreate and drained in onDestroy, a PupDialog
 * popup is shown anchored to the page layout, and a mask overlay is inflated from a stub on first
 * request.
 */
package com.garnonia.mo.client.base.baseim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UHandlerUtils;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.view.PAHeadView;
import com.garnonia.mo.client.module.mochat.view.dialog.PupDialog;

public abstract class ImBaseActivity extends BaseActivity {
    /**
     * Uses the runtime class, so each subclass logs under its own simple name.
     */
    protected String TAG = getClass().getSimpleName();
    
    /** 该页面所有控件的布局 , 不要通过该变量引用Title ， 请使用{@link #mHeadView}, */
    public View baseLayout;
    
    public PAHeadView mHeadView;
    
    /**
     * Created in onCreate from this activity and used only to inflate the layouts passed to
     * setContentView(int).
     */
    private LayoutInflater mLayoutInflater;
    protected FrameLayout mLinearLayoutContent;
    /**
     * Cached overlay found inside the inflated mask stub; null until getRootMaskLayout first
     * succeeds.
     */
    private View root_mask_layout;
    /**
     * The popup most recently created by showPup; dismissPup hides it but keeps the reference.
     */
    public PupDialog menuWindow = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls Activity's version directly because this class's setContentView overrides put
        // views into mLinearLayoutContent, which is not yet assigned at this point.
        super.setContentView(R.layout.layout_include_title);
        mLayoutInflater = LayoutInflater.from(this);
        mHeadView = (PAHeadView) findViewById(R.id.headview);
        // The left button and the left text both route to onLeftButtonClick, and every head-bar
        // click is first reported to CrashTrail.
        mHeadView.setLeftBtnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ImBaseActivity.class);
                onLeftButtonClick();
            }
        });
        mHeadView.setLeftTxtountListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ImBaseActivity.class);
                onLeftButtonClick();
            }
        });
        mHeadView.setRightBtnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ImBaseActivity.class);
                onRightButtonClick();
            }
        });
        mHeadView.setRightListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ImBaseActivity.class);
                onRightTextClick();
            }
        });
        mLinearLayoutContent = (FrameLayout) findViewById(R.id.linearlayout_container);
        baseLayout = findViewById(R.id.layout_base);
        
        // The close button finishes directly, bypassing onLeftButtonClick and its keyboard hiding.
        mHeadView.setLeftCloseBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ImBaseActivity.class);
                finish();
            }
        });
        // mHandler is not declared here, so it comes from BaseActivity; onDestroy relies on it
        // being set.
        initHandler();
    }
    
    public void showPup(String forward, PupDialog.PupEvent pupEvent) {
        // Any popup still showing is dismissed first, so at most one menuWindow from this method
        // is visible; the new one sits at the bottom centre of baseLayout with zero offsets.
        dismissPup();
        menuWindow = new PupDialog(this, forward, pupEvent);
        menuWindow.showAtLocation(baseLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    public void dismissPup() {
        if (null != menuWindow && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops all queued messages and runnables; there is no null check, so this depends on
        // onCreate having reached initHandler.
        mHandler.removeCallbacksAndMessages(null);
    }
    
    private void initHandler() {
        mHandler = new UHandlerUtils.StaticHandler(this);
    }
    
    @Override
    public void handleMessage(Message msg) {
        
    }
    
    public void actionStart(Class<?> clazz) {
        actionStart(this, clazz);
    }
    
    public static void actionStart(Context context, Class<?> clazz) {
        // A null context or class raises AssertionError, which is an Error rather than an
        // Exception, with a fixed message. Otherwise an explicit intent with no extras or flags is
        // started from the given context.
        if (context == null || clazz == null) {
            throw new AssertionError(
                    "\u6ca1\u6709\u8fd9\u4e2a\u5bf9\u8c61\uff0c\u65e0\u6cd5\u8df3\u8f6c\uff0c\u6ce8\u610f\u4e86");
        }
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }
    
    protected void onRightButtonClick() {
    }
    
    protected void onRightTextClick() {
    }
    
    /**
     * Default head-bar back behaviour: hide the soft keyboard, then finish.
     */
    protected void onLeftButtonClick() {
        CommonUtils.hideSoftKeyboard(this);
        finish();
    }
    
    public void goneHeadView() {
        mHeadView.setVisibility(View.GONE);
    }
    
    public void setLeftCountView(String result) {
        mHeadView.setLeftCountView(result);
    }
    
    public void setLeftTxtountListener(View.OnClickListener onClickListener) {
        mHeadView.setLeftTxtountListener(onClickListener);
    }
    
    public void visibleHeadView() {
        mHeadView.setVisibility(View.VISIBLE);
    }
    
    public int getLeftBtnBGResource() {
        return mHeadView.getLeftBtnBGResource();
    }
    
    public void setLeftBtnEnabled(boolean enable) {
        mHeadView.getBtnLeft().setEnabled(enable);
    }
    
    public void setLeftBtnVisibility(int visibility) {
        mHeadView.setLeftBtnVisibility(visibility);
    }
    
    public void setLeftBtnBackground(int resId) {
        // Passes the single resource as textRes, with -1 in the backgroundRes position of the
        // two-argument form.
        mHeadView.setLeftBtnBackground(resId, -1);
    }
    
    public void setLeftBtnBackground(int textRes, int backgroundRes) {
        mHeadView.setLeftBtnBackground(textRes, backgroundRes);
    }
    
    public void setLeftBtnBackground(int textRes, int textColor, int backgroundRes) {
        mHeadView.setLeftBtnBackground(textRes, textColor, backgroundRes);
    }
    
    public void setLeftBtnTextColor(int textColor) {
        mHeadView.setLeftBtnTextColor(textColor);
    }
    
    public void setLeftBtnText(String text) {
        mHeadView.setLeftBtnText(text);
    }
    
    public void setLeftBtnText(String text, boolean flag) {
        mHeadView.setLeftBtnText(text, flag);
    }
    
    public void setLeftBtnClickListener(View.OnClickListener onClickListener) {
        mHeadView.setLeftBtnClickListener(onClickListener);
    }
    
    public void setRightBtnEnabled(boolean enable) {
        mHeadView.getBtnRight().setEnabled(enable);
    }
    
    public void setRightBtnVisibility(int visibility) {
        mHeadView.setRightVisibility(visibility);
    }
    
    public void setRightBtnBackground(int resId) {
        // Here -1 fills the position that the two-argument setRightBtnBackground names textColor.
        mHeadView.setRightBtnBackground(resId, -1);
    }
    
    public void setRightBtnResource(int resId) {
        mHeadView.setRightBtnResource(resId);
    }
    
    public void setRightBtnDescription(String desc) {
        mHeadView.setRightBtnDesc(desc);
    }
    
    public void setRightBtnBackground(int resId, int textColor) {
        mHeadView.setRightBtnBackground(resId, textColor);
    }
    
    public void setRightBtnBackground(int textRes, String textColor) {
        mHeadView.setRightBtnBackground(textRes, textColor);
    }
    
    public void setRightBtnBackground(int textRes, int textColor, int backgroundRes) {
        mHeadView.setRightBtnBackground(textRes, textColor, backgroundRes);
    }
    
    public void setRightBtnText(int resId) {
        mHeadView.setRightText(resId);
    }
    
    public void setRightBtnText(String text) {
        mHeadView.setRightText(text);
    }
    
    public void setRightEnabled(boolean enabled) {
        mHeadView.setRightEnabled(enabled);
    }
    
    public void setRightBtnClickListener(View.OnClickListener onClickListener) {
        mHeadView.setRightBtnClickListener(onClickListener);
    }
    
    public int getRightBtnBGResource() {
        return mHeadView.getRightBtnBGResource();
    }
    
    public ImageView getBtnRight() {
        return mHeadView.getBtnRight();
    }
    
    public void setTitleIcon(int resId) {
        mHeadView.setTitleIcon(resId);
    }
    
    @Override
    public void setTitle(int resId) {
        // Overrides Activity.setTitle so the title lands in the head bar. Ids of 0 or below are
        // ignored, and any exception from the head view is printed and swallowed.
        if (resId > 0) {
            try {
                mHeadView.setTitle(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void setTitle(String title) {
        // Null leaves the current title in place; an empty string is still passed on.
        if (null != title) {
            mHeadView.setTitle(title);
        }
    }
    
    public void setTitleTwo(String main, String two) {
        // Both parts must be non-empty; if either is empty, the head bar is left unchanged.
        if (!TextUtil.isEmpty(main) && !TextUtil.isEmpty(two)) {
            mHeadView.setTitleTwo(main, two);
        }
    }
    
    @Override
    public void setTitleColor(int resId) {
        mHeadView.setTitleColor(resId);
    }
    
    public void setHeadBackgroudColor(int resId) {
        mHeadView.setHeadBackground(resId);
    }
    
    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent discards the root's XML layout parameters, which are
        // replaced by MATCH_PARENT in both directions. removeAllViews makes each call replace the
        // previous content, including any view a fragment placed in the same container.
        View contendView = mLayoutInflater.inflate(layoutResID, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mLinearLayoutContent.removeAllViews();
        mLinearLayoutContent.addView(contendView, lp);
    }
    
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Unlike the other two overloads, this one keeps the caller's layout parameters.
        mLinearLayoutContent.removeAllViews();
        mLinearLayoutContent.addView(view, params);
    }
    
    @Override
    public void setContentView(View view) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mLinearLayoutContent.removeAllViews();
        mLinearLayoutContent.addView(view, lp);
    }
    
    @Override
    protected void showFragment(int containerViewId, Fragment fragment) {
        // replace removes whatever fragment currently occupies the container.
        // commitAllowingStateLoss lets this run after state has been saved without throwing,
        // though such a change can be lost if the activity is recreated. Any other exception is
        // printed and the transaction is skipped.
        if ((fragment != null) && (fragment instanceof Fragment)) {
            try {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(containerViewId, fragment);
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    protected Fragment getContendFragment() {
        // Looks up the fragment in the content container; the result is null when none is attached
        // there.
        return getSupportFragmentManager().findFragmentById(getContendId());
    }
    
    protected boolean hasFragment() {
        Fragment contendFragment = getSupportFragmentManager().findFragmentById(getContendId());
        return null != contendFragment;
    }
    
    @Override
    protected void showFragment(Fragment fragment) {
        showFragment(getContendId(), fragment);
    }
    
    protected int getContendId() {
        return R.id.linearlayout_container;
    }
    
    protected void showFragment(Class<?> clazz) {
        // Does nothing while the container already holds a fragment, so repeated calls show only
        // the first. The class needs an accessible no-argument constructor; instantiation failures
        // are printed and nothing is shown. A class that is not a Fragment fails the cast with a
        // ClassCastException, which is not caught.
        if (!hasFragment()) {
            Fragment fragment = null;
            try {
                fragment = (Fragment) clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            
            if (null != fragment) {
                showFragment(getContendId(), fragment);
            }
        }
        
    }
    
    public PAHeadView getHeadView() {
        return mHeadView;
    }
    
    public void setHeadViewVisibility(int visibility) {
        mHeadView.setVisibility(visibility);
    }
    
    public void setLeftCloseBtnVisibility(int visibility) {
        mHeadView.setLeftCloseBtnVisibility(visibility);
    }
    
    public void setLeftCloseBtnListener(View.OnClickListener onClickListener) {
        mHeadView.setLeftCloseBtnClickListener(onClickListener);
        
    }
    
    private void inflateMask() {
        // A ViewStub can be inflated only once and is replaced in the hierarchy, so the found
        // overlay is cached and later calls skip the lookup. If the stub is not in the layout,
        // root_mask_layout stays null and getRootMaskLayout returns null.
        if(null == root_mask_layout) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.root_mask_stub);
            if(null != viewStub) {
                View view = viewStub.inflate();
                root_mask_layout = view.findViewById(R.id.root_mask_layout);
            }
        }
    }
    
    public View getRootMaskLayout() {
        inflateMask();
        return root_mask_layout;
    }
    
    public void setTitleBottomDividerVisibility(int visibility) {
        mHeadView.setBottomDividerVisibility(visibility);
    }
}
