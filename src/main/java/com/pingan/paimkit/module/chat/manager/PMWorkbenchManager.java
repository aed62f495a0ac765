/*
 * Gives app-wide access to workbench app data. Local reads and writes, single-app lookup and
 * network fetches each go through a fresh WorkbenchProcessing made per call, so no workbench state
 * is held here. The shared instance is created lazily by getInstance. After the base handling,
 * commandMessage turns two command codes into a network refresh.
 */
package com.pingan.paimkit.module.chat.manager;

import com.pingan.paimkit.core.BaseManager;
import com.pingan.paimkit.core.BaseProcessor;
import com.pingan.paimkit.core.interfaces.IBaseProcessor;
import com.pingan.paimkit.module.chat.bean.message.WorkbenchBean;
import com.pingan.paimkit.module.chat.listener.WorkbenchPushDataListener;
import com.pingan.paimkit.module.chat.listener.WorkbenchResponseListener;
import com.pingan.paimkit.module.chat.processing.WorkbenchProcessing;

import java.util.List;

public class PMWorkbenchManager extends BaseManager {

    /**
     * Public and static, so it can be read or replaced from outside; it stays null until the first
     * getInstance call.
     */
    public static PMWorkbenchManager pmWorkbenchManager;

    public PMWorkbenchManager(IBaseProcessor processors) {
        super(processors);
    }

    /**
     * Builds the instance with a new BaseProcessor on first use and returns that same object on
     * later calls.
     */
    public static PMWorkbenchManager getInstance() {
        if (pmWorkbenchManager == null) {
            pmWorkbenchManager = new PMWorkbenchManager(new BaseProcessor());
        }
        return pmWorkbenchManager;
    }
	
	/**
	 * 获取本地全部应用数据
	 * @return
	 */
	public List<WorkbenchBean> getWorkbenchLocalList(){
        return new WorkbenchProcessing().getWorkList();
    }
	/**
	 * 更新本地工作台数据
	 * @param list
	 * @return
	 */
	public boolean updateLocalList(List<WorkbenchBean> list) {
		return new WorkbenchProcessing().updateWorkList(list);
	}

	/**
	 * 获取本地非分组item应用数据
	 * @return
	 */
	public List<WorkbenchBean> getWorkbenchLocalListNoGroup() {
		return new WorkbenchProcessing().getWorkListNoGroup();
	}

	/**
	 * 查询本地指定应用
	 * @param appId
	 * @return
	 */
	public WorkbenchBean searchLocalWorkbenchByAppId(String appId){
		return new WorkbenchProcessing().searchLocalWorkbenchById(appId);
	}

	public List<WorkbenchBean> getWorkbenchGroupList() {
		return new WorkbenchProcessing().getWorkGroupList();
	}
	
	/**
	 * 获取网络应用数据
	 * @param listener
	 */
	public void getWorkbenchNetWorkList(WorkbenchResponseListener listener){
        new WorkbenchProcessing().getWorkList(listener);
    }
	
	/**
	 * 同步单条工作台应用
	 * @param listener
	 * @param appid
	 */
	public void postWorkbenchNetWorkList(WorkbenchPushDataListener listener, String appid) {
		 // Calls the two-argument getWorkList overload with the listener first and the app id
		 // second, the reverse of this method's parameter order.
		 new WorkbenchProcessing().getWorkList(listener, appid);
	}
  
    @Override
    protected void commandMessage(int method, int code, Object obj) {
        super.commandMessage(method, code, obj);

        switch (code) {
            case 5://应用商城-获取应用列表
            	getWorkbenchNetWorkList(null);
                break;
            case 7://应用商城-已订阅应用列表转换
            	getWorkbenchNetWorkList(null);
                break;
            default:
                break;
        }
    }
  

}
