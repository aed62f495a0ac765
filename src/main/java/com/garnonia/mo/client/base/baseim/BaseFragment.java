/*
 * Wraps each lifecycle callback of a support-library fragment with PALog debug logging and, for
 * onCreate, onCreateView, onStart and onResume, an ActivityInfo start/end trace pair around the
 * superclass call. onCreate builds mHandler, handleMessage reacts to one message code, and
 * onDestroy purges that handler's queue. onDetach clears the inherited child fragment manager
 * field by reflection. The tab, double-click and back-press methods are default hooks for
 * subclasses.
 */
package com.garnonia.mo.client.base.baseim;

import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UHandlerUtils;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.main.BackPressedAvailable;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.widgets.views.BottomPaneView;
import com.pingan.core.im.log.PALog;

import java.lang.reflect.Field;

@Instrumented
public class BaseFragment extends Fragment implements UHandlerUtils.MessageListener, BackPressedAvailable {
    /**
     * Holds this base class's simple name even in subclasses, so the lifecycle logs below read
     * "BaseFragment" unless a subclass reassigns it; a static TAG declared in a subclass hides
     * this field without changing these logs.
     */
    protected String TAG = BaseFragment.class.getSimpleName();
    /**
     * Null until onCreate runs initHandler.
     */
    public Handler mHandler = null;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        PALog.d(TAG, "onAttach");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The start/end trace pair brackets super.onCreate and initHandler, so the traced span
        // covers both.
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        PALog.d(TAG, "onCreate");
        initHandler();
        ActivityInfo.endTraceActivity(getClass().getName());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActivityInfo.startTraceFragment(getClass().getName());
        PALog.d(TAG, "onCreateView");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ActivityInfo.endTraceFragment(getClass().getName());
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        PALog.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
        PALog.d(TAG, "onResume");
        super.onResume();
        ActivityInfo.endResumeTrace(getClass().getName());
    }
    
    @Override
    public void onStart() {
        ActivityInfo.onStartTrace(getClass().getName());
        PALog.d(TAG, "onStart");
        super.onStart();
        ActivityInfo.endStartTrace(getClass().getName());
    }
    
    @Override
    public void onPause() {
        // Pause and stop only report to ActivityInfo before super; no matching end call is made.
        ActivityInfo.pauseActivity(getClass().getName());
        PALog.d(TAG, "onPause");
        super.onPause();
    }
    
    @Override
    public void onStop() {
        ActivityInfo.stopActivity();
        PALog.d(TAG, "onStop");
        super.onStop();
    }
    
    @Override
    public void onDetach() {
        PALog.d(TAG, "onDetach");
        super.onDetach();
        // clear the mChildFragmentManager field via reflection
        try {
            // Looked up by name on the support Fragment class; if the field is absent or cannot be
            // written, detach fails with a RuntimeException instead of continuing.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
            
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public void onDestroy() {
        PALog.d(TAG, "onDestroy");
        super.onDestroy();
        if (mHandler != null) {
            // A null token removes every pending message and posted runnable, so nothing queued on
            // this handler runs after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    
    protected void unregisterContentObserver(ContentObserver observer) {
        // Both observer helpers go through getActivity(), so they work only while the fragment is
        // attached; when it is detached, getActivity() returns null and the call throws
        // NullPointerException.
        getActivity().getContentResolver().unregisterContentObserver(observer);
    }
    
    protected void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer) {
        getActivity().getContentResolver().registerContentObserver(uri, notifyForDescendants, observer);
    }
    
    private void initHandler() {
        // getActivity() is non-null here because onCreate follows onAttach; the fragment itself is
        // passed in as the UHandlerUtils.MessageListener whose handleMessage is below.
        mHandler = new UHandlerUtils.StaticHandler(this, getActivity());
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // For what 88, shows a warning dialog built from two string resources; tapping its
            // button logs the click to CrashTrail and finishes the host activity. Every other code
            // is ignored.
            case 88:
                DialogFactory.warningDialog(getActivity(), R.string.dismission_chat_forbidden,
                        R.string.chat_list_know, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, BaseFragment.class);
                        getActivity().finish();
                    }
                });
                break;
            default:
                break;
        }
    }
    
    public Handler getHandler() {
        return mHandler;
    }
    
    /**
     * The tab hooks do nothing here, and onDoubleClick reports true by default.
     */
    public void onTabSelected(BottomPaneView.Tab<?> iTab, FragmentTransaction mCurTransaction) {
    }
    
    public void onTabUnselected(BottomPaneView.Tab<?> iTab, FragmentTransaction mCurTransaction) {
    }
    
    public boolean onDoubleClick(View btnTitleContact) {
        return true;
    }
    
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
