package com.garnonia.mo.client.module.main;

import android.text.TextUtils;

import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.client.app.PAIMStateListener;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM identity of the logged-in user as the screens see it. Observers hear when the jid
 * changes and, while there are any, when the IM connection state changes. Obtain the instance
 * through Factory.
 */
public interface ImStatusProxy {

    interface Observer {
        void onStatusChange(int state);

        void onJidChange(String jid);

        void onDownTokenChange();
    }

    /**
     * The jid set last, or the logged-in user's jid when none was set.
     */
    String getJid();

    /**
     * Stores the jid; observers are told only when it differs from the current one.
     */
    void setJid(String jid);

    void addObserver(Observer observer);

    void removeObserver(Observer observer);

    class Factory {
        private static ImStatusProxy instance;

        public static synchronized ImStatusProxy getInstance() {
            if (instance == null) {
                instance = new ImStatusProxyImpl();
            }
            return instance;
        }
    }

    class ImStatusProxyImpl implements ImStatusProxy, PAIMStateListener {
        private final List<Observer> observers = new ArrayList<Observer>();
        private String jid;

        @Override
        public synchronized String getJid() {
            if (TextUtils.isEmpty(jid)) {
                return PMDataManager.getInstance().getJid();
            }
            return jid;
        }

        @Override
        public void setJid(String jid) {
            List<Observer> toNotify;
            synchronized (this) {
                if (TextUtils.equals(this.jid, jid)) {
                    return;
                }
                this.jid = jid;
                toNotify = new ArrayList<Observer>(observers);
            }
            for (Observer observer : toNotify) {
                observer.onJidChange(jid);
            }
        }

        @Override
        public synchronized void addObserver(Observer observer) {
            PAIMApi.getInstance().addIMServiceListener(this);
            if (observer != null && !observers.contains(observer)) {
                observers.add(observer);
            }
        }

        @Override
        public synchronized void removeObserver(Observer observer) {
            observers.remove(observer);
        }

        @Override
        public void onIMServiceStateChange(int stateCode, int serviceCode) {
            List<Observer> toNotify;
            synchronized (this) {
                toNotify = new ArrayList<Observer>(observers);
            }
            for (Observer observer : toNotify) {
                observer.onStatusChange(stateCode);
            }
        }
    }
}
