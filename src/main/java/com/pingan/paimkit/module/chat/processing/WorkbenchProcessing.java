/*
 * Keeps the workbench list in the local WorkbenchDao table and syncs it with WorkbenchHttpManager.
 * Local getters and updateWorkList go straight to the DAO on the caller's thread. The two
 * getWorkList overloads that take listeners run the request in an AsyncTask on
 * ThreadPools.THREAD_POOL_EXECUTOR and call the listener from onPostExecute, so callbacks arrive
 * on the main thread with operation number 0.
 */
package com.pingan.paimkit.module.chat.processing;

import android.os.AsyncTask;

import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.chat.bean.message.WorkbenchBean;
import com.pingan.paimkit.module.chat.dao.chatdao.WorkbenchDao;
import com.pingan.paimkit.module.chat.http.WorkbenchHttpManager;
import com.pingan.paimkit.module.chat.listener.WorkbenchPushDataListener;
import com.pingan.paimkit.module.chat.listener.WorkbenchResponseListener;

import java.util.ArrayList;
import java.util.List;

public class WorkbenchProcessing {
	WorkbenchDao workbenchDao = new WorkbenchDao(PMDataManager.defaultDbHelper());
	
	public List<WorkbenchBean> getWorkList(){
		return workbenchDao.getWorkList();
	}
	
	/**
	 * Inserts without clearing first, unlike the server refresh, which deletes all rows before
	 * inserting.
	 */
	public boolean updateWorkList( List<WorkbenchBean> workList){
		return workbenchDao.insertWorkList(workList);
	}
	
	/**
	 * get workbenchlist without group
	 * @return
	 */
	public List<WorkbenchBean> getWorkListNoGroup(){
		return workbenchDao.getWorkListNoGroup();
	}
	/**
	 * get localworkbench by id
	 */
	public WorkbenchBean searchLocalWorkbenchById(String workbenchId) {
		return workbenchDao.searchLocalWorkbenchById(workbenchId);
	}
	
	/**
	 * get allGroup mesg from db
	 * @return
	 */
	public List<WorkbenchBean> getWorkGroupList() {
		return workbenchDao.getWorkGroupList();
	}
	
	/**
	 * get workbenchlist from server，更新本地Workbench数据
	 * @param workbenchResponseListener
	 */
	public void getWorkList(final WorkbenchResponseListener workbenchResponseListener){
		new AsyncTask<Void, Void, List<WorkbenchBean>>() {

			@Override
			protected List<WorkbenchBean> doInBackground(Void... params) {
				HttpResponse response = WorkbenchHttpManager.getInstance().getWorkbenchList();
				List<WorkbenchBean> workbenchList = new ChatUtil().changeWorkbenchList(response);
				// A non-null server list replaces the table: rows are deleted first and the new
				// list is inserted, so rows absent from the reply do not survive.
				if (workbenchList!=null) {
					workbenchDao.deleteAllWorkbench();
					workbenchDao.insertWorkList(workbenchList);
				}else {
					// A failed request reaches the listener as onExecuteSuccess with the stored
					// items, so a screen keeps what it showed.
					workbenchList = workbenchDao.getWorkList();
				}
				return workbenchList;
			}

			@Override
			protected void onPostExecute(List<WorkbenchBean> result) {
				super.onPostExecute(result);
				// A null result only happens when both the server parse and the stored list are
				// null, and that case reports 251.
				if (result!=null) {
					if (workbenchResponseListener!=null) {
						workbenchResponseListener.onExecuteSuccess(0, result);
					}
				}else {
					if (workbenchResponseListener!=null) {
						workbenchResponseListener.onExecuteError(0, 251);
					}
				}
			}
		}.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 *  更新用户工作栏的组件信息
	 * @param workbenchPushDataListener
	 * @param jsonArray
	 */
	public void getWorkList(final WorkbenchPushDataListener workbenchPushDataListener,final String jsonArray){
		new AsyncTask<Void, Void, List<String>>() {

			@Override
			protected List<String> doInBackground(Void... params) {
				// Sends jsonArray as given; ChatUtil.changeWorkbenchUpdate turns the reply into a
				// list of strings.
				HttpResponse updataWorkbenchList  = WorkbenchHttpManager.getInstance().updataWorkbenchList(jsonArray);
				return new ChatUtil().changeWorkbenchUpdate(updataWorkbenchList);
			}

			@Override
			protected void onPostExecute(List<String> result) {
				super.onPostExecute(result);
				// Success needs at least two strings and passes the first two. For example,
				// ["a","b","c"] gives a and b, while ["a"] reaches onExecuteError with a and null,
				// and a null result gives null and null.
				if (result != null && result.size() >= 2) {
					if (workbenchPushDataListener!=null) {
						workbenchPushDataListener.onExecuteSuccess(0, result.get(0), result.get(1));
					}
				}else {
					if (workbenchPushDataListener!=null) {
						// the result may be missing or incomplete here
						String first = result != null && result.size() > 0 ? result.get(0) : null;
						workbenchPushDataListener.onExecuteError(0, first, null);
					}
				}
			}
		}.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
	}

}
