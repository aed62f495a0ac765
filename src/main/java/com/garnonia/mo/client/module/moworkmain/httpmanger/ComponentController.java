/*
 * Singleton that tracks which components need updating and runs their downloads one at a time.
 * parseSubUpdateInfo fills the must-update and advice-update lists from the server result, and
 * every lookup goes through these lists, so it has to run before startDownLoad or reDownLoad can
 * find a component. Each started component gets a ComponentDownloadProxy in a LinkedHashMap keyed
 * by its subunit id, and mDownLoadingProxy marks the one that is active. A proxy that cannot start
 * at once is flagged as waiting. When a download ends, the proxy's callbacks call onDownLoadNext,
 * which drops the finished proxy and starts the first waiting one in insertion order.
 */
package com.garnonia.mo.client.module.moworkmain.httpmanger;

import android.content.Context;
import android.text.TextUtils;

import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.module.moworkmain.bean.SubUnitInfoResult;
import com.garnonia.mo.client.module.moworkmain.bean.SubUnitRes;
import com.garnonia.mo.client.module.moworkmain.listener.onComponentDownLoadListener;
import com.garnonia.mo.client.module.moworkmain.util.ComponetUtil;
import com.garnonia.mo.client.plugin.navigation.Compant;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;
import com.pingan.core.im.log.PALog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 功能：组件升级服务类<br>
 */
public class ComponentController {

    /**
     * 日志
     */
    public static final String TAG = "ComponentController";
    /**
     * 是否能够自动下载
     */
    public boolean hasAutoDownLoad = true;
    /**
     * 当前下载请求代理类
     */
    private ComponentDownloadProxy mDownLoadingProxy;
    /**
     * 建议更新的组件
     */
    public List<Compant> adviceUpdateList;
    /**
     * 强制更新的组件
     */
    public List<Compant> mustUpdateList;
    /**
     * 下载队列  ,key:subUnitid,value:代理类
     */
    private LinkedHashMap<String, ComponentDownloadProxy> downloadManagerMap = new LinkedHashMap<>();
    /**
     * 全局上下文
     */
    private Context context;

    /**
     * 获取当前下载请求代理类
     * @return ComponentDownloadProxy
     */
    public ComponentDownloadProxy getmDownLoadingProxy() {
        return mDownLoadingProxy;
    }

    /**
     * 构造函数
     */
    private ComponentController() {
        // The context is read once, when the holder class first builds the instance on the first
        // getInstance call.
        context = MoEnvironment.getInstance().getContext();
    }

    /**
     * 静态内部持有者
     */
    private static class ComponentControllerHolder {
        /**
         * Java initialises this holder class only on first access, and class initialisation runs
         * once, so every caller shares this one instance.
         */
        public static final ComponentController controller = new ComponentController();
    }

    /**
     * 单例获取
     * @return ComponentController
     */
    public static ComponentController getInstance() {
        return ComponentControllerHolder.controller;
    }

    /**
     * 切换到下一个下载组件
     */
    public void onDownLoadNext() {
        PALog.i(TAG, "onDownLoadNext,寻找下一个等待中组件");
        // A proxy still downloading blocks any switch. Otherwise the current proxy is dropped from
        // the map whether it succeeded or failed, so a later startDownLoad for that id builds a
        // fresh proxy.
        if (mDownLoadingProxy != null) {
            if (mDownLoadingProxy.isDownLoading) {
                PALog.i(TAG, "onDownLoadNext,当前有组件正在下载");
                return;
            } else {
                if (mDownLoadingProxy.mCompant != null) {
                    downloadManagerMap.remove(mDownLoadingProxy.mCompant.getSubUnit());
                }
            }
        }
        mDownLoadingProxy = null;
        if (downloadManagerMap.size() > 0) {
            // Iteration follows insertion order. For example, with A just finished, B waiting and
            // C waiting, A is removed, B starts, and C waits for B's callback.
            for (Map.Entry<String, ComponentDownloadProxy> entry : downloadManagerMap.entrySet()) {
                ComponentDownloadProxy proxy = entry.getValue();
                if (proxy.isDownLoadWaiting) {
                    mDownLoadingProxy = proxy;
                    // startDownloadCompent clears isDownLoadWaiting, so a later pass will not pick
                    // B again.
                    mDownLoadingProxy.startDownloadCompent(context);
                    PALog.i(TAG, "onDownLoadNext,开始下载");
                    return;
                }
            }
        }
        PALog.i(TAG, "onDownLoadNext,组件队列没有等待下载的组件");
    }

    /**
     * 重新设置当前正在下载的组件代理类的回调
     * @param subId
     * @param listener
     */
    public void setDownloadProgressListener(String subId, onComponentDownLoadListener listener) {
        ComponentDownloadProxy manager = downloadManagerMap.get(subId);
        // Once a download has succeeded its listener is no longer swapped. A null listener is
        // ignored by setDownLoadListener.
        if (manager != null && !manager.isDownLoadSuccess) {
            manager.setDownLoadListener(listener);
        }
    }

    /**
     * Detaches listener from the entry's download and from its dialogs, where it is still the one
     * they report to; the download itself goes on.
     */
    public void removeDownloadProgressListener(NavigationProxy item, onComponentDownLoadListener listener) {
        ComponentDownloadProxy manager = getDownloadManager(item.subUnit);
        // The stored listener is compared by identity with the target of the weak reference.
        // Clearing the reference stops progress, success and error callbacks until a new listener
        // is set.
        if (manager != null && manager.listenerReference != null && listener == manager.listenerReference.get()) {
            manager.listenerReference = null;
        }
        if (item.dialogManager != null && listener == item.dialogManager.loadListener) {
            item.dialogManager.loadListener = null;
        }
    }

    /**
     * 合并建议下载和强制下载
     * @return
     */
    private List<Compant> mergeList() {
        // Must-update entries come first, the same order getCompentByUpdateList searches in.
        List<Compant> list = new ArrayList<>();
        if (mustUpdateList != null) {
            list.addAll(mustUpdateList);
        }
        if (adviceUpdateList != null) {
            list.addAll(adviceUpdateList);
        }
        return list;
    }

    /**
     * 开始下载组件
     * @param subId
     * @param listener
     */
    public void startDownLoad(String subId, onComponentDownLoadListener listener) {
        PALog.i(TAG, "startDownLoad,开始下载组件");
        // An existing proxy is reused with its current flags; only a missing one is built from the
        // update lists.
        ComponentDownloadProxy proxy = downloadManagerMap.get(subId);
        if (proxy == null) {
            //proxy 为空，表明未曾加入缓存
            Compant mCompant = getCompentByUpdateList(subId);
            // A component absent from both lists, for example one removed by removeUpdateCompent
            // after a successful install, is reported as already downloaded.
            if (mCompant == null) {
                //二次校验，如果组件已经被隐藏了，则直接进入主界面
                if (listener != null) {
                    listener.onDownLoadSuccess();
                }
                PALog.i(TAG, "startDownLoad,该组件已被隐藏,回调下载成功");
                return;
            }

            proxy = new ComponentDownloadProxy(mCompant);
            downloadManagerMap.put(subId, proxy);
        }

        // The listener is attached before the state checks, so a queued proxy can still reach it
        // when onDownLoadNext starts it later.
        proxy.setDownLoadListener(listener);
        // The same proxy is already running, so only its callback changes.
        if (proxy == mDownLoadingProxy && !proxy.isDownLoadSuccess && !proxy.isDownLoadError) {
            //该组件正在下载，只更新回调
            return;
        }
        // The current proxy counts as busy only while it has neither succeeded nor failed. After
        // an error it stays in mDownLoadingProxy, but a new request starts right away and replaces
        // it.
        if (mDownLoadingProxy != null && !mDownLoadingProxy.isDownLoadSuccess && !mDownLoadingProxy.isDownLoadError) {
            //有其他组件正在下载，加入等待队列
            proxy.isDownLoadWaiting = true;
            if (listener != null) {
                listener.onDownLoadWaiting();
            }
            PALog.i(TAG, "startDownLoad,当前有组件正在下载,放入等待队列");
        } else {
            // Starting before assigning mDownLoadingProxy means any check made during the start
            // still sees the previous proxy.
            proxy.startDownloadCompent(context);
            mDownLoadingProxy = proxy;
        }

    }

    /**
     * 重试下载组件
     * @param subId
     */
    public void reDownLoad(String subId) {
        PALog.i(TAG, "重试下载组件,subid:" + subId);
        // A retry only happens for components still in an update list. Otherwise the queue simply
        // advances.
        Compant mCompant = getCompentByUpdateList(subId);
        if (mCompant != null) {
            ComponentDownloadProxy proxy = downloadManagerMap.get(subId);
            // With no proxy in the map for this id, a retry does nothing, and the caller has to go
            // through startDownLoad.
            if (proxy != null) {
                if (!proxy.isDownLoading) {
                    // Another proxy is downloading, so this one is reset to clear its error flag
                    // and is queued for onDownLoadNext instead.
                    if (mDownLoadingProxy != null && mDownLoadingProxy != proxy && mDownLoadingProxy.isDownLoading) {
                        //有其他组件正在下载，加入等待队列
                        proxy.reset();
                        proxy.isDownLoadWaiting = true;
                        return;
                    }
                    mDownLoadingProxy = proxy;
                    // reset must come before the start, because startDownloadCompent returns early
                    // while isDownLoading is set.
                    mDownLoadingProxy.reset();
                    mDownLoadingProxy.startDownloadCompent(context);
                }
            }

        } else {
            PALog.i(TAG, "重试下载组件,suid:" + subId + ",该组件已被隐藏");
            onDownLoadNext();
        }
    }

    /**
     * 请求组件升级的回调处理事件
     * @param result 接口数据
     * @return List<Compant>
     */
    public List<Compant> parseSubUpdateInfo(SubUnitInfoResult result) {
        List<Compant> list = null;
        // A null result or value returns null and leaves both lists and hasAutoDownLoad unchanged.
        if (result != null && result.getValue() != null) {
            List<SubUnitRes> sublist = new ArrayList<>();
            String version = result.getValue().getTotalVersion();
            if (result.getValue().getSubUnitToUpdate() != null && result.getValue().getSubUnitToUpdate().size() > 0) {
                sublist.addAll(result.getValue().getSubUnitToUpdate());
                // Both lists are replaced on every parse, so components removed from the server
                // answer drop out of lookups.
                adviceUpdateList = ComponetUtil.subUnitResTocompant(context, sublist, version);
            } else {
                adviceUpdateList = null;
            }
            List<SubUnitRes> tempList = null;
            if (result.getValue().getSubUnitMustToUpdate() != null && result.getValue().getSubUnitMustToUpdate().size() > 0) {
                tempList = result.getValue().getSubUnitMustToUpdate();
            }
            mustUpdateList = ComponetUtil.subUnitResTocompant(context, tempList, version);

            //  并开始自动下载
            if (mustUpdateList != null && mustUpdateList.size() > 0 && hasAutoDownLoad) {
                String type = CommNetworkUtil.getNetWorkType(context);
                if ("WIFI".equals(type)) {
                    //清除之前运行时的下载队列
                    downloadManagerMap.clear();
                    startAutoDownLoad(mustUpdateList);
                }
            }
            // The flag is cleared even when the network is not WIFI, so a later parse on WIFI will
            // not auto-start.
            hasAutoDownLoad = false;

            // The returned list is a new copy with must-update entries before advice entries; an
            // id present in both lists appears twice.
            list = mergeList();
        }

        return list;
    }

    /**
     * 当前环境是WIFI时，开始自动下载强制更新的组件
     * @param list
     */
    private void startAutoDownLoad(List<Compant> list) {
        PALog.i(TAG, "startAutoDownLoad,当前wifi环境,开始自动下载强制更新的组件");
        //将所有的强制更新组件全部放入下载缓存，其他界面下载时直接从队列中获取
        for (Compant compant : list) {
            // Entries with an empty subunit id are never queued. An id already in the map keeps
            // its existing proxy and state.
            if (!TextUtils.isEmpty(compant.getSubUnit())) {
                //如果缓存中不存在，则新建一个,并设置为等待状态,用以在startDownLoad()方法中正常触发回调
                ComponentDownloadProxy proxy = downloadManagerMap.get(compant.getSubUnit());
                if (proxy == null) {
                    proxy = new ComponentDownloadProxy(compant);
                    // Marking the proxy as waiting lets onDownLoadNext pick it, and lets a later
                    // startDownLoad treat it as queued.
                    proxy.isDownLoadWaiting = true;
                    downloadManagerMap.put(compant.getSubUnit(), proxy);
                }
            }

        }
        //触发当前第一个组件开始下载
        onDownLoadNext();
    }

    /**
     * 移除下载队列中的隐藏组件
     * @param homePageMenu
     */
    public void removeHiddenSub(List<NavigationProxy> homePageMenu) {
        // An empty menu removes nothing, because hiding every component is not inferred from an
        // empty list.
        if (downloadManagerMap.size() > 0 && homePageMenu.size() > 0) {
            Iterator<Map.Entry<String, ComponentDownloadProxy>> iter = downloadManagerMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ComponentDownloadProxy> entry = iter.next();
                String subId = entry.getKey();
                boolean exit = false;
                for (NavigationProxy menu : homePageMenu) {
                    // A key with an empty id never matches any menu entry, so it is always
                    // removed.
                    if (!TextUtils.isEmpty(subId)) {
                        if (subId.equals(menu.subUnit)) {
                            exit = true;
                        }
                    }
                }

                if (!exit) {
                    PALog.i(TAG, "removeHiddenSub,有组件被隐藏,移出下载队列,subid:" + subId);
                    // Removing through the iterator avoids a ConcurrentModificationException.
                    // mDownLoadingProxy is not cleared, so a running download removed here still
                    // finishes and calls onDownLoadNext.
                    iter.remove();
                }
            }

        }
    }

    /**
     * 判断当前组件是否是必须要更新的
     * @param subUnit
     * @return
     */
    public boolean isMustUpdate(String subUnit) {
        if (TextUtils.isEmpty(subUnit)) {
            return false;
        }
        if (mustUpdateList != null && mustUpdateList.size() > 0) {
            for (Compant compant : mustUpdateList) {
                if (subUnit.equals(compant.getSubUnit())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断当前下载等待队列中的组件数量是否唯一
     * @return
     */
    public boolean isOneDownLoad() {
        // Returns true for zero or one entry. Finished proxies that onDownLoadNext has not yet
        // removed still count.
        boolean isOne = downloadManagerMap.size() <= 1;
        return isOne;
    }

    /**
     * 判断当前组件是否是需要建议更新的
     * @param subUnit
     * @return
     */
    public boolean isAdviceUpdate(String subUnit) {
        if (TextUtils.isEmpty(subUnit)) {
            return false;
        }
        if (adviceUpdateList != null && adviceUpdateList.size() > 0) {
            for (Compant compant : adviceUpdateList) {
                if (subUnit.equals(compant.getSubUnit())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取该组件
     * @param subUnit
     * @return
     */
    public Compant getCompentByUpdateList(String subUnit) {
        if (TextUtils.isEmpty(subUnit)) {
            return null;
        }

        // The must-update list is searched first, so an id in both lists yields its must-update
        // entry.
        if (mustUpdateList != null && mustUpdateList.size() > 0) {
            for (Compant compant : mustUpdateList) {
                if (subUnit.equals(compant.getSubUnit())) {
                    return compant;
                }
            }
        }

        if (adviceUpdateList != null && adviceUpdateList.size() > 0) {
            for (Compant compant : adviceUpdateList) {
                if (subUnit.equals(compant.getSubUnit())) {
                    return compant;
                }
            }
        }

        return null;
    }

    /**
     * 判断该组件是正在下载或是在等待中
     * @param subUnit
     * @return
     */
    public boolean isDownloadingOrWaiting(String subUnit) {
        if (!TextUtils.isEmpty(subUnit) && downloadManagerMap != null) {
            ComponentDownloadProxy downloadManager = downloadManagerMap.get(subUnit);
            // An id with no proxy counts as neither downloading nor waiting.
            return downloadManager != null ? (downloadManager.isDownLoading || downloadManager.isDownLoadWaiting) : false;
        }
        return false;
    }

    /**
     * 判断该组件是否已经下载完成
     * @param subUnit
     * @return
     */
    public boolean isCompentDownloadSuccess(String subUnit) {
        if (!TextUtils.isEmpty(subUnit) && downloadManagerMap != null) {
            ComponentDownloadProxy downloadManager = downloadManagerMap.get(subUnit);
            // Success is reported only when the four flags agree, so a proxy reset for a retry
            // reads as not downloaded.
            return downloadManager != null ? (!downloadManager.isDownLoading && !downloadManager.isDownLoadWaiting && downloadManager.isDownLoadSuccess && !downloadManager.isDownLoadError) : false;
        }
        return false;
    }

    /**
     * 获取该组件的下载代理
     * @param subUnit
     * @return
     */
    public ComponentDownloadProxy getDownloadManager(String subUnit) {
        if (!TextUtils.isEmpty(subUnit) && downloadManagerMap != null) {
            ComponentDownloadProxy downloadManager = downloadManagerMap.get(subUnit);
            return downloadManager;
        }
        return null;
    }

    /**
     * 移除队列中的 将要或正在下载的组件代理
     * @param subUnit
     */
    public void removeDownloadManager(String subUnit) {
        if (!TextUtils.isEmpty(subUnit) && downloadManagerMap != null) {
            // Only the map entry goes; the download is not cancelled, and mDownLoadingProxy may
            // still point to it.
            downloadManagerMap.remove(subUnit);
        }
    }

    /**
     * 移除缓存中的需要更新的组件
     * @param subUnit
     */
    public void removeUpdateCompent(String subUnit) {
        if (TextUtils.isEmpty(subUnit)) {
            return;
        }
        // Only the first match is removed, and the method returns after it, so an id listed in
        // both lists keeps its advice entry.
        if (mustUpdateList != null && mustUpdateList.size() > 0) {
            Iterator<Compant> iterator = mustUpdateList.iterator();
            while (iterator.hasNext()) {
                Compant compant = iterator.next();
                if (subUnit.equals(compant.getSubUnit())) {
                    iterator.remove();
                    return;
                }
            }
        }

        if (adviceUpdateList != null && adviceUpdateList.size() > 0) {
            Iterator<Compant> iterator = adviceUpdateList.iterator();
            while (iterator.hasNext()) {
                Compant compant = iterator.next();
                if (subUnit.equals(compant.getSubUnit())) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    /**
     * 清除资源,清除缓存数据
     */
    public void release() {

        PALog.i(TAG, "release 清除资源");
        // The lists are emptied in place, while copies already returned by mergeList keep their
        // contents. Running downloads are not cancelled, and their callbacks still call
        // onDownLoadNext.
        if (downloadManagerMap != null) {
            downloadManagerMap.clear();
        }
        if (adviceUpdateList != null) {
            adviceUpdateList.clear();
        }
        if (mustUpdateList != null) {
            mustUpdateList.clear();
        }
        mDownLoadingProxy = null;
    }


}
