/*
 * Adapts the workbench list of NavigationProxy rows to a RecyclerView with four row kinds, chosen
 * by uiType: the my-workbench title and items, and the other-workbench titles and items. A shared
 * mIsEdit flag, set from outside through startEditMode or setmIsEdit, decides how rows bind. In
 * edit mode the ivDelete icon is shown and item clicks become moves between sections, which are
 * reported to an OnWorkMainDragListener; otherwise a click opens the item through
 * ValidateIntercepter. The edit toggle on the title and a long press on an item enter edit mode
 * only after the download and network checks pass. The save helpers walk the my-workbench rows in
 * display order to build request JSON and to update the locally stored workbench list.
 */
package com.garnonia.mo.client.module.moworkmain.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.moworkmain.bean.ComponetConstans;
import com.garnonia.mo.client.module.moworkmain.bean.WorkItem;
import com.garnonia.mo.client.module.moworkmain.fragment.WorkMainFragmentNew;
import com.garnonia.mo.client.module.moworkmain.httpmanger.ComponentController;
import com.garnonia.mo.client.module.moworkmain.listener.OnWorkMainDragListener;
import com.garnonia.mo.client.module.moworkmain.listener.ValidateIntercepter;
import com.garnonia.mo.client.module.moworkmain.listener.WorkItemClickCallback;
import com.garnonia.mo.client.module.moworkmain.util.ToastUtils;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;
import com.pingan.paimkit.module.chat.bean.message.WorkbenchBean;
import com.pingan.paimkit.module.chat.manager.PMWorkbenchManager;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private WorkMainFragmentNew workMainFragment;
    /**
     * Row list shared by binding, lookup and save methods. Each row's uiType selects both its
     * layout and how it binds.
     */
    private List<NavigationProxy> mDatas;
    private static String TAG = "RecyclerViewAdapter";
    /**
     * Replaced on each item click outside edit mode, so it holds the callback for the latest
     * validation request.
     */
    private WorkItemClickCallback mClickCallback;
    private OnWorkMainDragListener onWorkMainDragListener;

    public void setOnWorkMainDragListener(OnWorkMainDragListener onWorkMainDragListener) {
        this.onWorkMainDragListener = onWorkMainDragListener;
    }

    /**
     * A null list is ignored. An empty list is accepted and refreshes the view to no rows, unlike
     * setDatas in RecyclerViewAdapter.
     */
    public void setDadta(List<NavigationProxy> mDatas) {
        if (mDatas != null) {
            this.mDatas = mDatas;
            notifyDataSetChanged();
        }
    }

    public List<NavigationProxy> getmDatas() {
        return mDatas;
    }

    public RecyclerViewAdapterNew(WorkMainFragmentNew workMainFragment) {
        mContext = workMainFragment.getActivity();
        this.workMainFragment = workMainFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView passes itself as the parent when it creates holders, so the cast holds when
        // the framework makes the call.
        mRecyclerView = (RecyclerView) parent;
        // holder stays null for any other viewType, such as the -1 that getItemViewType returns
        // past the end of the list.
        RecyclerView.ViewHolder holder = null;
        View view;
        // The two TITLE types share the title layout, and the two COMPONET types share the item
        // layout. onBindViewHolder tells them apart by uiType.
        switch (viewType) {
            case ComponetConstans.TYPE_MY_WORK_TITLE://我的工作台
            case ComponetConstans.TYPE_OTHER_WORK_TITLE://其他工作台
                view = LayoutInflater.from(mContext).inflate(R.layout.work_item_title_new, parent, false);
                holder = new CommonTitleViewHolderNew(view, workMainFragment);
                break;
            case ComponetConstans.TYPE_MY_WORK_COMPONET://数据卡片
            case ComponetConstans.TYPE_OTHER_WORK_COMPONET://数据卡片
                view = LayoutInflater.from(mContext).inflate(R.layout.work_item_layout_new, parent, false);
                holder = new CommonContentViewHolderNew(view, workMainFragment);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end map to -1, which matches no case in onCreateViewHolder.
        return position < mDatas.size() ? mDatas.get(position).uiType : -1;
    }

    /**
     * False by default. It is read at bind time and again inside each click listener, so listeners
     * bound before a mode change still act on the current mode.
     */
    private boolean mIsEdit;//是否是编辑模式

    /**
     * Updated on every bind of a TYPE_MY_WORK_TITLE row. A long press on an item uses it to relabel
     * the edit button.
     */
    private RecyclerView.ViewHolder mEditViewHolder;//编辑按钮

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position >= mDatas.size())
            return;
        // Marking holders non-recyclable keeps each holder, and the listeners it captures, tied to
        // the row it was bound for.
        holder.setIsRecyclable(false);
        final NavigationProxy workItemBean = mDatas.get(position);

        // Binding switches on the row's uiType rather than on the holder class, and each case
        // checks the holder type before casting.
        switch (workItemBean.uiType) {
            case ComponetConstans.TYPE_MY_WORK_TITLE://我的工作台标题
                // Stored before the instanceof check, so it is the holder of the most recently
                // bound my-workbench title.
                mEditViewHolder = holder;
                if (holder instanceof CommonTitleViewHolderNew) {
                    final CommonTitleViewHolderNew titleHolder = (CommonTitleViewHolderNew) holder;
                    titleHolder.setData(workItemBean);
                    titleHolder.setVisible(R.id.work_title_line, false);
                    // The label follows the current mode on every bind, so a rebind after
                    // notifyDataSetChanged restores the right text.
                    if (mIsEdit == false) {
                        titleHolder.setText(R.id.tvEdit, workMainFragment.getString(R.string.edit));
                    } else {
                        titleHolder.setText(R.id.tvEdit, workMainFragment.getString(R.string.complete));
                    }
                    titleHolder.setOnClickListener(R.id.tvEdit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, RecyclerViewAdapterNew.class);
                            // Entering edit mode is refused while a download runs or the network
                            // is unavailable. The || stops at the first check that returns true,
                            // so only one toast appears.
                            if (mIsEdit == false) {                        //是否下载中提示
                                if (downloadingNoEditToast() == true || isNetAvailableToast() == true) {
                                    return;
                                }
                                // This listener does not set mIsEdit itself, so
                                // changeWorkMainUIDatas below receives whatever value mIsEdit
                                // holds after the fragment call. The label is changed directly
                                // because the row is not rebound here.
                                workMainFragment.startEditMode(true);
                                titleHolder.setText(R.id.tvEdit, workMainFragment.getString(R.string.complete));
                            } else {
                                // Leaving edit mode is refused while the list's last index is
                                // below 1, that is with fewer than two rows. isleat3 shows the
                                // toast.
                                if (isleat3() == true) {
                                    return;
                                }
                                workMainFragment.startEditMode(false);
                                titleHolder.setText(R.id.tvEdit, workMainFragment.getString(R.string.edit));
                            }
                            if (onWorkMainDragListener != null) {
                                onWorkMainDragListener.changeWorkMainUIDatas(mIsEdit, -1F, null);
                            }
                        }
                    });
                }
                break;
            case ComponetConstans.TYPE_OTHER_WORK_TITLE://其他工作台标题
                if (holder instanceof CommonTitleViewHolderNew) {
                    CommonTitleViewHolderNew ctvhn = (CommonTitleViewHolderNew) holder;
                    ctvhn.setData(workItemBean);
                    // The edit button is hidden on other-section titles, so only the my-workbench
                    // title switches modes.
                    ctvhn.setVisible(R.id.tvEdit, false);
                    int lefticontype = workItemBean.lefticontype;
                    if (lefticontype % 4 == 0) {
                        ctvhn.setTextViewdrawableLeft(R.drawable.workbench_app_title_letf);
                    } else if (lefticontype % 4 == 1) {
                        ctvhn.setTextViewdrawableLeft(R.drawable.workbench_app_title_letf);
                    } else if (lefticontype % 4 == 2) {
                        ctvhn.setTextViewdrawableLeft(R.drawable.workbench_app_title_letf);
                    } else if (lefticontype % 4 == 3) {
                        ctvhn.setTextViewdrawableLeft(R.drawable.workbench_app_title_letf);
                    }
                }
                break;
            case ComponetConstans.TYPE_MY_WORK_COMPONET://我的工作台工作项
                if (holder instanceof CommonContentViewHolderNew) {
                    final CommonContentViewHolderNew ccvhn = (CommonContentViewHolderNew) holder;
                    ccvhn.setData(workItemBean);
                    // The delete icon appears only in edit mode, which also hides the update text.
                    // In normal mode the icon is only hidden, and the update text is left as
                    // setData set it.
                    if (mIsEdit == false) {
                        ccvhn.setVisible(R.id.ivDelete, false);
                    } else {
                        ccvhn.setVisible(R.id.ivDelete, true);
                        ccvhn.hiddenUpdateText();
                    }
                    // My-workbench items always use the remove icon, whereas other-section items
                    // choose their icon by isMyWork.
                    ccvhn.setImageResource(R.id.ivDelete, R.drawable.workbench_app_edit_remove);

                    //点击跳转
                    ccvhn.setOnClickListener(R.id.navigation_view, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, RecyclerViewAdapterNew.class);
                            if (mIsEdit == true) {// 编辑状态点击 移动到其他工作项
                                // The position is read at click time instead of using the bound
                                // position, because rows move while editing. -1
                                // (RecyclerView.NO_POSITION) means the row is no longer in the
                                // adapter and is skipped.
                                int postionDrop = holder.getAdapterPosition();
                                if (onWorkMainDragListener != null && postionDrop != -1) {
                                    onWorkMainDragListener.onMoveToOtherWork(postionDrop, 0);
                                }
                            } else {
                                //跳转到监听
                                if (workItemBean != null && workMainFragment != null && workMainFragment.getActivity() != null) {
                                    mClickCallback = new WorkItemClickCallback(workItemBean, workMainFragment);
                                    // Outside edit mode the click goes to ValidateIntercepter with
                                    // the item's subUnit. WorkItemClickCallback carries the item
                                    // and the fragment for the outcome.
                                    ValidateIntercepter.getInstance().validate(workMainFragment.activity, workItemBean.subUnit, mClickCallback);
                                }
                            }
                        }
                    });

                    //点击长按监听
                    ccvhn.setOnLongClickListener(R.id.navigation_view, new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // 启动编辑模式 下载中点击长按没用
                            if (mIsEdit == false) {
                                // Returning true consumes the long press even when a check refuses
                                // edit mode, so no click follows and no drag starts.
                                if (downloadingNoEditToast() == true || isNetAvailableToast() == true) {
                                    return true;
                                }
                                // Unlike the title toggle, this path passes true directly to
                                // changeWorkMainUIDatas and relabels the title through
                                // mEditViewHolder, the last bound my-workbench title holder.
                                workMainFragment.startEditMode(true);
                                if (onWorkMainDragListener != null) {
                                    onWorkMainDragListener.changeWorkMainUIDatas(true, -1F, null);
                                }
                                ((CommonTitleViewHolderNew) mEditViewHolder).setText(R.id.tvEdit, workMainFragment.getString(R.string.complete));
                            }
                            //启动拖动
                            if (onWorkMainDragListener != null) {
                                // A drag starts on every long press that gets this far, including
                                // one that has just switched edit mode on.
                                onWorkMainDragListener.onStarDrag(holder);
                            }
                            return true;
                        }
                    });
                    ccvhn.setOnClickListener(R.id.ivDelete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, RecyclerViewAdapterNew.class);
                            if (mIsEdit == true) {// 编辑状态点击 移动到其他工作项
                                // In edit mode the delete icon performs the same move as a click
                                // on the item. Outside edit mode it does nothing.
                                int postionDrop = holder.getAdapterPosition();
                                if (onWorkMainDragListener != null && postionDrop != -1) {
                                    onWorkMainDragListener.onMoveToOtherWork(postionDrop, 0);
                                }
                            }

                        }
                    });

                }
                break;
            case ComponetConstans.TYPE_OTHER_WORK_COMPONET://其他工作台工作项
                if (holder instanceof CommonContentViewHolderNew) {
                    final CommonContentViewHolderNew ccvhn = (CommonContentViewHolderNew) holder;
                    ccvhn.setData(workItemBean);
                    if (mIsEdit == false) {
                        ccvhn.setVisible(R.id.ivDelete, false);
                    } else {
                        ccvhn.setVisible(R.id.ivDelete, true);
                        ccvhn.hiddenUpdateText();
                    }
                    // Other-section rows flagged isMyWork get the remove icon, and the rest get
                    // the add icon. The click handlers below branch on the same flag.
                    if (workItemBean.isMyWork) {
                        ccvhn.setImageResource(R.id.ivDelete, R.drawable.workbench_app_edit_remove);
                    } else {
                        ccvhn.setImageResource(R.id.ivDelete, R.drawable.workbench_app_edit_app);
                    }

                    //点击进入其他模块
                    ccvhn.setOnClickListener(R.id.navigation_view, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, RecyclerViewAdapterNew.class);
                            if (mIsEdit) {// 编辑状态
                                if (workItemBean.isMyWork) {// 点击的我的工作台工作项 移动到其他模块
                                    // An item flagged isMyWork is moved using the position the
                                    // fragment finds for its subUnit, not this row's own position.
                                    int postionDrop = workMainFragment.findMyWorkItemPostion(workItemBean.subUnit);
                                    onWorkMainDragListener.onMoveToOtherWork(postionDrop, 0);
                                } else {
                                    // 点击其他模块工作项 移动到我的工作台
                                    int postionDrop = holder.getAdapterPosition();
                                    // Otherwise this row itself moves to my workbench. The move is
                                    // skipped when the row no longer has an adapter position.
                                    if (onWorkMainDragListener != null && postionDrop != -1) {
                                        onWorkMainDragListener.onMoveToMyWork(postionDrop, 0);
                                    }
                                }
                            } else {
                                //跳转到监听
                                if (workItemBean != null && workMainFragment != null && workMainFragment.getActivity() != null) {
                                    mClickCallback = new WorkItemClickCallback(workItemBean, workMainFragment);
                                    ValidateIntercepter.getInstance().validate(workMainFragment.activity, workItemBean.subUnit, mClickCallback);
                                }
                            }
                        }
                    });

                    ccvhn.setOnClickListener(R.id.ivDelete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, RecyclerViewAdapterNew.class);
                            // Same branching as the item click above, so in edit mode the icon and
                            // the item body act alike.
                            if (mIsEdit) {// 编辑状态
                                if (workItemBean.isMyWork) {// 点击的我的工作台工作项 移动到其他模块
                                    int postionDrop = workMainFragment.findMyWorkItemPostion(workItemBean.subUnit);
                                    onWorkMainDragListener.onMoveToOtherWork(postionDrop, 0);
                                } else {
                                    // 点击其他模块工作项 移动到我的工作台
                                    int postionDrop = holder.getAdapterPosition();
                                    if (onWorkMainDragListener != null && postionDrop != -1) {
                                        onWorkMainDragListener.onMoveToMyWork(postionDrop, 0);
                                    }
                                }
                            }

                        }
                    });
                }
                break;
        }
    }

    //返回列表最后一个位置
    public int findMyWorkLastItemPostion() {
        // Returns the last index of the whole list, title rows included, not only the my-workbench
        // rows. An empty list gives -1.
        return this.mDatas.size() - 1;
    }


    //寻找其他工作栏位的工作项
    public int findOtherWorkItemPostion(String appid) {
        // Returns the first TYPE_OTHER_WORK_COMPONET row whose subUnit equals appid. It
        // returns -1 if there is no match or appid is empty.
        int postionDrop = -1;
        String subUnit;
        for (int i = 0; i < this.mDatas.size(); i++) {
            NavigationProxy navigationProxy = this.mDatas.get(i);
            if (ComponetConstans.TYPE_OTHER_WORK_COMPONET == navigationProxy.getItemType()) {
                subUnit = navigationProxy.subUnit;
                // An empty appid matches nothing. The loop stops at the first match, so duplicate
                // subUnits resolve to the lowest index.
                if (!TextUtils.isEmpty(appid) && appid.equals(subUnit)) {
                    postionDrop = i;
                    break;
                }
            }
        }
        return postionDrop;
    }

    //按 appid 寻找工作项位置
    public int findMyWorkItemPostion(String appid) {
        // The search here is the same as in findOtherWorkItemPostion: the first
        // TYPE_OTHER_WORK_COMPONET row with a matching subUnit, otherwise -1.
        int postionDrop = -1;
        String subUnit;
        for (int i = 0; i < this.mDatas.size(); i++) {
            NavigationProxy navigationProxy = this.mDatas.get(i);
            if (ComponetConstans.TYPE_OTHER_WORK_COMPONET == navigationProxy.getItemType()) {
                subUnit = navigationProxy.subUnit;
                // Example: if appid "x" sits in other-section rows 3 and 5, the result is 3.
                if (!TextUtils.isEmpty(appid) && appid.equals(subUnit)) {
                    postionDrop = i;
                    break;
                }
            }
        }
        return postionDrop;
    }


    private RecyclerView mRecyclerView;

    /**
     * Only sets the flag. Rows already shown keep their edit or normal look until they are bound
     * again.
     */
    public void setmIsEdit(boolean mIsEdit) {
        this.mIsEdit = mIsEdit;
    }

    /**
     * Same effect as setmIsEdit, and no rebind is triggered here either.
     */
    public void startEditMode(boolean mIsEdit) {
        this.mIsEdit = mIsEdit;
    }

    /**
     * 按当前我的工作台的顺序更新本地工作台列表，更新失败时从网络重新获取
     */
    public List<WorkItem> saveMyWorkItemDatas() {
        // Returns null on every path, so callers get no list back; the useful work is the update
        // of the local list.
        List<WorkbenchBean> workBeens = PMWorkbenchManager.getInstance().getWorkbenchLocalList();
        if (workBeens == null) {
            return null;
        }
        // Orders here start at "1", in the display order of the my-workbench rows.
        List<WorkbenchPara> params = getSaveWorkbenchList();

        // Every local entry is first reset to state 0 and order 0. Entries whose workid matches a
        // TYPE_MY_WORK_COMPONET row are then set to state 1 with that row's order. Example:
        // my-workbench rows A, B give A order 1, B order 2, and every other entry order 0.
        for (int i = 0; i < workBeens.size(); i++) {
            WorkbenchBean bean = workBeens.get(i);
            workBeens.get(i).setSelfState(0);
            workBeens.get(i).setSelfOrderNum(0);

            for (int j = 0; j < params.size(); j++) {
                // If an appId appears twice in params, the later match sets the order. parseInt is
                // given a value that getSaveWorkbenchList built from an int.
                if (bean.getWorkid().equals(params.get(j).appId)) {
                    workBeens.get(i).setSelfState(1);
                    workBeens.get(i).setSelfOrderNum(Integer.parseInt(params.get(j).orderNum));
                }
            }
        }
        // When the local update reports failure, the list is fetched again from the network, with
        // a null callback.
        boolean isSuccess = PMWorkbenchManager.getInstance().updateLocalList(workBeens);
        if (!isSuccess) {
            PMWorkbenchManager.getInstance().getWorkbenchNetWorkList(null);
        }
        return null;
    }

    /**
     * Only TYPE_MY_WORK_COMPONET rows are included, in display order, with 0-based int orders.
     * Example: rows [title, A, B] give [{"workId":"A","orderNum":0},{"workId":"B","orderNum":1}].
     */
    public String getSaveWorkItemRequestParam() {
        List<WorkItemPara> paras = new ArrayList<>();
        int orderNum = 0;
        for (NavigationProxy navigationProxy : this.mDatas) {
            if (navigationProxy.uiType == ComponetConstans.TYPE_MY_WORK_COMPONET) {
                WorkItemPara para = new WorkItemPara();
                para.workId = navigationProxy.subUnit;
                // The post-increment gives the first my-workbench row order 0, the next 1, and so
                // on.
                para.orderNum = orderNum++;
                paras.add(para);
            }
        }
        return new Gson().toJson(paras, new TypeToken<List<WorkItemPara>>() {
        }.getType());
    }

    /**
     * Numbers the TYPE_MY_WORK_COMPONET rows from 1 as strings, the same way getSaveWorkbenchList
     * does.
     */
    public String getSaveWorkbenchRequestParam() {
        List<WorkbenchPara> paras = new ArrayList<>();
        int orderNum = 1;
        for (NavigationProxy navigationProxy : this.mDatas) {
            if (navigationProxy.uiType == ComponetConstans.TYPE_MY_WORK_COMPONET) {
                WorkbenchPara para = new WorkbenchPara();
                para.appId = navigationProxy.subUnit;
                // Example: three my-workbench rows get "1", "2" and "3" as their orders.
                para.orderNum = orderNum++ + "";
                paras.add(para);
            }
        }
        return new Gson().toJson(paras, new TypeToken<List<WorkItemPara>>() {
        }.getType());
    }

    /**
     * Used by saveMyWorkItemDatas. Orders are strings from "1" upward, which parseInt there turns
     * back into numbers.
     */
    public List<WorkbenchPara> getSaveWorkbenchList() {
        List<WorkbenchPara> paras = new ArrayList<>();
        int orderNum = 1;
        for (NavigationProxy navigationProxy : this.mDatas) {
            if (navigationProxy.uiType == ComponetConstans.TYPE_MY_WORK_COMPONET) {
                WorkbenchPara para = new WorkbenchPara();
                para.appId = navigationProxy.subUnit;
                para.orderNum = orderNum++ + "";
                paras.add(para);
            }
        }
        return paras;
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Gson writes these field names as JSON keys, so renaming appId or orderNum changes the
     * request body.
     */
    static class WorkbenchPara {
        public String appId;
        public String orderNum;
    }

    /**
     * Serialized by Gson with workId and orderNum as keys, and orderNum written as a number.
     */
    static class WorkItemPara {
        public String workId;
        public int orderNum;
    }

    /**
     * Returns true and shows a toast while ComponentController holds a downloading proxy. Callers
     * treat true as a reason to stop.
     */
    public boolean downloadingNoEditToast() {
        if (ComponentController.getInstance().getmDownLoadingProxy() != null) {
            ToastUtils.showMessage(workMainFragment.getActivity(), workMainFragment.getString(R.string.mywork_wait_download_eidt));
            return true;
        }
        return false;
    }

    /**
     * Returns true and shows a toast when the network is unavailable, so the caller leaves edit
     * mode unchanged.
     */
    public boolean isNetAvailableToast() {
        if (!CommNetworkUtil.isNetworkAvailable(workMainFragment.getActivity())) {
            ToastUtils.showMessage(workMainFragment.getActivity(), workMainFragment.getString(R.string.mywork_net_wifi_nouse));
            return true;
        }
        return false;
    }

    /**
     * True, with a toast, when the whole list has at most one row. For example, a title plus one
     * item gives last index 1 and passes.
     */
    public boolean isleat3() {
        if (findMyWorkLastItemPostion() < 1) {
            ToastUtils.showMessage(workMainFragment.getActivity(), workMainFragment.getString(R.string.myworkitem_least));
            return true;
        }
        return false;
    }

}
