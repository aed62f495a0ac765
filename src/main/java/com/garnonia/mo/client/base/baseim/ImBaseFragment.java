/*
 * Keeps the user name, jid and account id for a fragment, restores them from saved state and
 * listens to ImStatusProxy for jid changes. onActivityCreated restores saved values, pushes the
 * saved jid back to the proxy, registers the observer, reloads user data and then calls
 * showContent. onDestroyView unregisters the observer. Jid updates reach subclasses through
 * onJidChange on the UI thread.
 */
package com.garnonia.mo.client.base.baseim;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garnonia.mo.client.module.main.ImStatusProxy;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;

public class ImBaseFragment extends BaseFragment {
    
    /**
     * Private and static, so it hides BaseFragment's TAG only for this class's own log lines.
     */
    private static final String TAG = ImBaseFragment.class.getSimpleName();
    
    private static final String BUNDLE_ACCOUNT_ID = "bundle_account_id";
    
    private static final String BUNDLE_UID = "bundle_uid";
    private static final String BUNDLE_JID = "bundle_jid";
    
    private String username;
    private String jid;
    private long accountId;
    
    public Activity activity;
    
    /**
     * Reads getJid() when it runs, so it delivers the latest stored jid rather than the one
     * current when it was posted.
     */
    private Runnable jidRunnable = new Runnable() {
        @Override
        public void run() {
            onJidChange(getJid());
        }
    };
    
    private ImStatusProxy.Observer observer = new ImStatusProxy.Observer() {
        @Override
        public void onStatusChange(int state) {
        }
        
        @Override
        public void onJidChange(String jid) {
            // The field is updated at once, but the hook runs only if onAttach has stored an
            // activity.
            ImBaseFragment.this.jid = jid;
            if (activity != null) {
                activity.runOnUiThread(jidRunnable);
            }
        }
        
        @Override
        public void onDownTokenChange() {
        }
    };
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
    
    protected void initUserData() {
        // accountId is always reset to 1 here, replacing any restored value. jid comes from the
        // proxy, which onActivityCreated has just given the saved jid, so a restored jid survives.
        // onJidChange is called only for a non-empty jid.
        accountId = 1;
        username = PMDataManager.getInstance().getUsername();
        jid = ImStatusProxy.Factory.getInstance().getJid();
        PALog.d(TAG, "initUserData accountId:" + accountId + ",jid:" + jid);
        if (!TextUtils.isEmpty(jid)) {
            onJidChange(jid);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        if (savedState != null) {
            username = savedState.getString(BUNDLE_UID);
            jid = savedState.getString(BUNDLE_JID);
            accountId = savedState.getLong(BUNDLE_ACCOUNT_ID);
            ImStatusProxy.Factory.getInstance().setJid(jid);
        }
        ImStatusProxy.Factory.getInstance().addObserver(observer);
        initUserData();
        showContent();
    }
    
    // 在onActivityCreated中调用，子类重写以显示内容
    protected void showContent() {
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_UID, username);
        outState.putLong(BUNDLE_ACCOUNT_ID, accountId);
        outState.putString(BUNDLE_JID, jid);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImStatusProxy.Factory.getInstance().removeObserver(observer);
    }
    
    protected void onJidChange(String newJid) {
    }
    
    public long getAccountId() {
        return accountId;
    }
    
    public String getJid() {
        return jid;
    }
}
