package com.garnonia.mo.client.module.mochat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.adapter.TodoListAdapter;
import com.garnonia.mo.client.module.mochat.bean.CreateTodoListRequest;
import com.garnonia.mo.client.module.mochat.bean.QueryTodoListRequest;
import com.garnonia.mo.client.module.mochat.bean.TodoBean;
import com.garnonia.mo.client.module.mochat.bean.TodoListResult;
import com.garnonia.mo.client.module.mochat.bean.UpdateTodoListRequest;
import com.garnonia.mo.client.module.mochat.db.TodoListDB;
import com.garnonia.mo.client.module.mochat.event.RefreshTodoEvent;
import com.garnonia.mo.client.module.mochat.presenter.ChatPresenter;
import com.garnonia.mo.client.module.mochat.presenter.TodoListPresenter;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.view.TodoListBottomView;
import com.garnonia.mo.client.module.momycenter.util.TodoListUiSessionUtil;
import com.garnonia.view.custom.classicalrefreshrecyclerview.adapter.SuperBaseAdapter;
import com.garnonia.view.custom.classicalrefreshrecyclerview.recycleview.SuperRecyclerView;
import com.garnonia.view.custom.classicalrefreshrecyclerview.recycleview.swipemenu.SuperSwipeMenuRecyclerView;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.conversation.listerner.IConversationListener;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 类描述：待办列表Activity
 */
@Instrumented
public class ToDoListActivity extends BackActivity implements View.OnClickListener,
        TodoListPresenter.TodoListDataCallback, TodoListBottomView.CallBack {
    public static final String TAG = ToDoListActivity.class.getSimpleName();

    /**
     * Message codes handled in handleMessage. Presenter callbacks post them so that list edits
     * happen there rather than inside the callbacks.
     */
    public static final int MSG_GET_UNFINISH_TODO_LIST_SUCCESS = 200;
    public static final int MSG_GET_TODO_LIST_FAIL = 201;
    public static final int MSG_GET_TODO_LIST_NO_MOER = 202;
    public static final int MSG_GET_MORE_UNFINISH_TODO_LIST_SUCCESS = 203;
    public static final int MSG_GET_MORE_TODO_LIST_FAIL = 204;

    public static final int MSG_UPDATE_TODO_STATUS_SUCCESS = 205;
    public static final int MSG_UPDATE_TODO_STATUS_FAIL = 206;

    public static final int MSG_DEL_TODO_SUCCESS = 207;
    public static final int MSG_DEL_TODO_FAIL = 208;

    public static final int MSG_CREATE_TODO_SUCCESS = 209;
    public static final int MSG_CREATE_TODO_FAIL = 210;

    public static final int MSG_GET_FINISH_TODO_LIST_SUCCESS = 211;
    public static final int MSG_GET_MORE_FINISH_TODO_LIST_SUCCESS = 212;

    private List<TodoBean> todoList = new ArrayList<>();
    private TodoListAdapter todoListAdapter;
    private SuperSwipeMenuRecyclerView todoListView;
    private LinearLayout emptyLayout;
    private ScrollView emptySrollview;
    private int index = 0;

    /**
     * Which status the last loadFirstPage asked for. The load-more listener reuses it, so
     * scrolling pages through finished items only after the finished block was opened.
     */
    private boolean isFinished = false;
    private View contentLayout;
    private TodoListBottomView bottomView;
    private boolean isCreateMode;
    /**
     * Server total of unfinished items, or the cached count before the first response arrives. It
     * drives the title count, the adapter's section split, and whether the marker row goes at
     * index 0.
     */
    private int unFinishedTodoCount;
    private TextView showFinishBtn;
    private TextView noTodoTitle;
    private List<TodoBean> finishedTodoList = new ArrayList<>();
    /**
     * Next server page for unfinished items. A value of 1 means the next response replaces the
     * list rather than adding to it. finishedCurPageNum plays the same role for finished items.
     */
    private int curPageNum = 1;
    private int finishedCurPageNum  = 1;
    /**
     * Whether any finished item exists. It is recomputed from each query result and decides
     * whether the marker row and the show-finished button appear.
     */
    private boolean hasFinishedTodo = false;
    protected ChatPresenter chatPresenter;


    /**
     * Callbacks handed to the adapter through setFinishedListener, used to expand or collapse the
     * finished section.
     */
    public interface FinishedListener{
        void showFinished();

        void hideFinished();
    }

    /**
     * Starts this screen from any Context. No extras are passed, so all data comes from the local
     * DB and the server.
     */
    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, ToDoListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_do_list);
        setTitle(R.string.my_todo_list_title);
        // EventBus and the conversation listener are registered before the views and data are set
        // up, and both are unregistered in onDestroy.
        EventBus.getDefault().register(this);
        PMConversationManager.getInstance().addListener(myConversationListener);
        initView();
        initData();
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    /**
     * Builds a new ChatPresenter on each call with fixed chat parameters, then clears that chat's
     * unread messages.
     */
    private void clearUnreadTodo(){
        chatPresenter = new ChatPresenter(this);
        chatPresenter.initChatParams("10461", "public");
        chatPresenter.clearMultMessageUnread();
    }

    private void initView() {
        contentLayout = findViewById(R.id.rl_content);
        contentLayout.setOnClickListener(this);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyLayout.setOnClickListener(this);
        emptySrollview = (ScrollView) findViewById(R.id.sv_empty);
        bottomAddBtn = (TextView) findViewById(R.id.tv_bottom_add);
        bottomAddBtn.setOnClickListener(this);
        showFinishBtn = (TextView) findViewById(R.id.tv_show_finished);
        showFinishBtn.setOnClickListener(this);
        noTodoTitle = (TextView) findViewById(R.id.tv_no_todo_text);
        initRecyclerView();
        setAdapter();
        bottomView = (TodoListBottomView) findViewById(R.id.todo_bottom_view);
        bottomView.setmCallback(this);
    }

    private void initRecyclerView() {
        todoListView = (SuperSwipeMenuRecyclerView) findViewById(R.id.todo_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        todoListView.setLayoutManager(linearLayoutManager);
        //能否刷新
        todoListView.setRefreshEnabled(false);
        //能否加载更多
        todoListView.setLoadMoreEnabled(true);
        todoListView.setLoadingMoreProgressStyle(2);
        todoListView.setSwipeDirection(1);
        todoListView.addOnScrollListener(onScrollListener);
    }

    /**
     * RecyclerView滑动监听事件
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                //开始拖动时收起添加待办布局
                case 1:
                    // State 1 is RecyclerView.SCROLL_STATE_DRAGGING. The create view is closed
                    // without clearing its input, so the typed text is kept for the next time it
                    // opens.
                    if (isCreateMode) {
                        hideTodoCreateView(false);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private TextView bottomAddBtn;


    private void initData() {

        // The presenter and DB must exist before getLocalUnFinishTodolist runs. The cached rows
        // are shown first, and the network first page then replaces them through
        // MSG_GET_UNFINISH_TODO_LIST_SUCCESS.
        presenter = new TodoListPresenter();
        todoListDB = new TodoListDB(this);

        presenter.setCallback(this);
        getLocalUnFinishTodolist();
        loadFirstPage(false);

        todoListView.setLoadingListener(new SuperRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                PALog.i(TAG, "加载更多，onloadMore isFinished:" + isFinished);
                // Requests the next page of whichever section was last loaded, using the matching
                // page counter and the id of the last row as a cursor.
                getTodoListData(isFinished);
            }
        });
    }

    private List<TodoBean> cachedUnFinishedList = new ArrayList();
    private List<TodoBean> cachedFinishedList = new ArrayList<TodoBean>();

    private void getLocalUnFinishTodolist() {
        boolean hasUnFinishedTodo = false;
        cachedUnFinishedList = todoListDB.queryAllTodoList("0");
        Collections.sort(cachedUnFinishedList);
        cachedFinishedList = todoListDB.queryAllTodoList(TodoListCreateActivity.STATUS_FINISHED);
        if(cachedFinishedList != null && cachedFinishedList.size() > 0){
            hasFinishedTodo = true;
        }
        if (cachedUnFinishedList != null && cachedUnFinishedList.size() > 0) {
            if(cachedUnFinishedList.size() > 20){
                cachedUnFinishedList = cachedUnFinishedList.subList(0, 20);
            }
            todoList.addAll(cachedUnFinishedList);
            Collections.sort(todoList);
            hasUnFinishedTodo = true;
            curPageNum++;
        }
        // The marker is added only when both sections have rows; with no unfinished items the
        // finished button in the empty layout is used instead.
        if(hasUnFinishedTodo && hasFinishedTodo){
            todoList.add(new TodoBean());
        }
        unFinishedTodoCount = cachedUnFinishedList.size();
        // Load-more stays off for cached data until a server response calls resetCanMore.
        todoListView.setNoMoreNoFooter(true);
        initFirstPage();
    }

    /**
     * Adds up to 20 cached finished items below the unfinished rows so the section shows at once,
     * while loadFirstPage(true) fetches the server copy.
     */
    private void getLocalFinishTodoList(){
        // Both counters at 1 means nothing has been paged in yet, so any leftover rows are dropped
        // and the cached finished rows start a fresh list.
        if(curPageNum == 1 && finishedCurPageNum == 1){
            todoList.clear();
            finishedTodoList.clear();
        }
        cachedFinishedList.clear();
        cachedFinishedList = todoListDB.queryAllTodoList(TodoListCreateActivity.STATUS_FINISHED);
        if(cachedFinishedList != null && cachedFinishedList.size() > 0){
            hasFinishedTodo = true;
            Collections.sort(cachedFinishedList);
            if(cachedFinishedList.size() > 20){
                cachedFinishedList =  cachedFinishedList.subList(0, 20);
            }
            finishedTodoList.addAll(cachedFinishedList);
            Collections.sort(cachedFinishedList);
            todoList.addAll(cachedFinishedList);
            PALog.i(TAG, "查询本地已完成待办：" + cachedFinishedList.size());
            PALog.i(TAG, "查询本地已完成待办：curPageNum:" + curPageNum + ",finishedCurPageNum:" + finishedCurPageNum);
            // On a fresh list, a marker is put at index 0 when there are no unfinished items and
            // the screen is rebuilt. Otherwise the rows were appended to a live list, so a notify
            // is enough.
            if(curPageNum == 1 && finishedCurPageNum == 1) {
                if(unFinishedTodoCount <= 0){
                    todoList.add(0, new TodoBean());
                }
                initFirstPage();
            }else{
                todoListAdapter.notifyDataSetChanged();
            }
            todoListView.setNoMoreNoFooter(true);
        }
    }

    /**
     * Adapter-driven expand and collapse of the finished section. Expanding swaps in cached rows
     * and then requests server rows. Collapsing cancels that request and strips the finished rows.
     */
    private FinishedListener finishedListener = new FinishedListener() {
        @Override
        public void showFinished() {
            PALog.i(TAG, "展开已完成列表");
            recordShowFinishEvent();
            todoListView.resetCanMore();
            // Old finished rows are removed only when more than one is held; finishedTodoList is
            // then cleared either way before reloading.
            if(finishedTodoList != null && finishedTodoList.size() > 1) {
                todoList.removeAll(finishedTodoList);
            }
            PALog.i(TAG, "展开已完成列表，当前todolist size:" + todoList.size());
            finishedTodoList.clear();
            getLocalFinishTodoList();
            loadFirstPage(true);
        }

        @Override
        public void hideFinished() {
            PALog.i(TAG, "隐藏已完成列表");
            // Cancelling first keeps a late finished-page response from putting rows back after
            // they have been removed.
            presenter.cancelQueryListRequest();
            recordHideFinishEvent();
            isFinished = false;
            todoList.removeAll(finishedTodoList);
            PALog.i(TAG, "隐藏已完成列表，finished todo size:" + finishedTodoList.size());
            // With one row or fewer left, the remaining row is taken to be the marker and is
            // removed too, so the empty-state check below can fire.
            if(todoList.size() <= 1){
                todoList.remove(0);
            }
            PALog.i(TAG, "隐藏已完成列表，当前todolist size:" + todoList.size());
            todoListAdapter.notifyDataSetChanged();
            todoListView.setNoMoreNoFooter(true);
            if(todoList == null || todoList.size() <= 0){
                showEmptyUnFinishTodo();
            }


        }
    };

    /**
     * Builds a page request of 20 for the chosen status. Nothing is sent without a network, and
     * the page counter is only moved when a response arrives.
     */
    private void getTodoListData(boolean isFinished) {
        int pageNum = curPageNum;
        if(isFinished){
            pageNum = finishedCurPageNum;
        }
        if (!CommNetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.login_network_null, Toast.LENGTH_LONG).show();
        } else {
            QueryTodoListRequest request = new QueryTodoListRequest();
            request.setStatus(isFinished ? TodoListCreateActivity.STATUS_FINISHED : "0");
            if (pageNum == 1) {
                request.setLastTodoId("0");
            } else if (todoList.size() > 0) {
                request.setLastTodoId(todoList.get(todoList.size() - 1).getTodolistId());
            }
            request.setUserId(IMClientConfig.getInstance().getUsername());
            request.setPageSize(20);
            presenter.queryTodoList(this, request);
        }

    }

    /**
     * Refreshes the title, then chooses between the empty layout and the list. With rows present
     * it rebuilds the adapter so it takes the current unFinishedTodoCount and hasFinishedTodo.
     */
    private void initFirstPage() {
        updateTitle();
        if (todoList == null || todoList.size() == 0) {
            UiUtilities.setVisibilitySafe(emptyLayout, View.VISIBLE);
            UiUtilities.setVisibilitySafe(emptySrollview, View.VISIBLE);
            UiUtilities.setVisibilitySafe(todoListView, View.GONE);
            if(!hasFinishedTodo){
                UiUtilities.setVisibilitySafe(showFinishBtn, View.GONE);
                UiUtilities.setVisibilitySafe(noTodoTitle, View.VISIBLE);
            }else{
                UiUtilities.setVisibilitySafe(showFinishBtn, View.VISIBLE);
                UiUtilities.setVisibilitySafe(noTodoTitle, View.GONE);
            }
        } else {
            UiUtilities.setVisibilitySafe(emptyLayout, View.GONE);
            UiUtilities.setVisibilitySafe(emptySrollview, View.GONE);
            UiUtilities.setVisibilitySafe(todoListView, View.VISIBLE);
            setAdapter();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        //界面已关闭时不再处理消息
        if (mHandler == null || isFinishing())
            return;
        switch (msg.what) {
            case MSG_GET_UNFINISH_TODO_LIST_SUCCESS:
                PALog.i(TAG, "加载第一页未完成数据，curPageNum:" + curPageNum);
                // A first page replaces everything, including any cached or expanded finished
                // rows, before the server rows are sorted and added.
                todoList.clear();
                finishedTodoList.clear();
                todoListAdapter.notifyDataSetChanged();
                if (msg.obj != null) {
                    TodoListResult result = (TodoListResult) msg.obj;
                    if (result.getTodoLists() != null && result.getTodoLists().size() > 0) {
                        curPageNum++;
                        List todoListTemp = result.getTodoLists();
                        Collections.sort(todoListTemp);
                        todoList.addAll(todoListTemp);
                        PALog.i(TAG, "加载第一页未完成数据，todoList:" + todoList.size());
                    }
                    checkLoadUnfinishTotal(result.getTotal());
                }
                initFirstPage();

                break;

            case MSG_GET_MORE_UNFINISH_TODO_LIST_SUCCESS:
                PALog.i(TAG, "加载更多未完成数据，curPageNum:" + curPageNum);
                // Ends the footer's loading state before the rows are merged, so the next
                // load-more can fire.
                todoListView.completeLoadMore();
                if (msg.obj != null) {
                    TodoListResult result = (TodoListResult) msg.obj;
                    if (result.getTodoLists() != null && result.getTodoLists().size() > 0) {
                        curPageNum++;
                        List todoListTemp = result.getTodoLists();
                        Collections.sort(todoListTemp);
                        todoList.addAll(todoListTemp);
                    }
                    checkLoadUnfinishTotal(result.getTotal());
                    todoListAdapter.notifyDataSetChanged();
                }

                break;

            case MSG_GET_TODO_LIST_FAIL:

                // Shared by first-page and load-more failures. It stops the footer and leaves the
                // current rows and page counters as they are.
                todoListView.completeLoadMore();
                Toast.makeText(this, R.string.query_todo_list_fail, Toast.LENGTH_SHORT).show();

                break;

            case MSG_GET_FINISH_TODO_LIST_SUCCESS:
                PALog.i(TAG, "加载第一页已完成数据，finishedCurPageNum:" + finishedCurPageNum);
                // A first finished page clears the whole list, so only finished rows remain. The
                // marker is put at index 0 when no unfinished items exist.
                todoList.clear();
                finishedTodoList.clear();
                todoListAdapter.notifyDataSetChanged();
                if (msg.obj != null) {
                    TodoListResult result = (TodoListResult) msg.obj;
                    if (result.getTodoLists() != null && result.getTodoLists().size() > 0) {
                        finishedCurPageNum++;
                        if(unFinishedTodoCount <= 0){
                            todoList.add(0, new TodoBean());
                        }
                        List todoListTemp = result.getTodoLists();
                        Collections.sort(todoListTemp);
                        todoList.addAll(todoListTemp);
                        finishedTodoList.addAll(result.getTodoLists());
                    }
                    checkLoadFinishTotal(result.getTotal());
                }
                initFirstPage();

                break;

            case MSG_GET_MORE_FINISH_TODO_LIST_SUCCESS:
                PALog.i(TAG, "加载更多已完成数据，finishedCurPageNum:" + finishedCurPageNum);

                // Expanding while unfinished pages are loaded arrives here with finishedCurPageNum
                // still 1, so the locally cached finished rows are removed before the server rows
                // replace them.
                if(finishedCurPageNum == 1) {
                    finishedTodoList.clear();
                    todoList.removeAll(cachedFinishedList);
                }
                todoListView.completeLoadMore();
                if (msg.obj != null) {
                    TodoListResult result = (TodoListResult) msg.obj;
                    if (result.getTodoLists() != null && result.getTodoLists().size() > 0) {
                        finishedCurPageNum++;
                        List todoListTemp = result.getTodoLists();
                        Collections.sort(todoListTemp);
                        todoList.addAll(todoListTemp);
                        finishedTodoList.addAll(result.getTodoLists());
                    }
                    checkLoadFinishTotal(result.getTotal());
                    todoListAdapter.notifyDataSetChanged();
                }

                break;

            case MSG_UPDATE_TODO_STATUS_SUCCESS:
                PALog.i(TAG, "更新待办状态为已完成");
                int index = (Integer) msg.obj;
                unFinishedTodoCount--;
                updateTitle();
                // The row is removed from the unfinished section, the counts and title drop by
                // one, and the local DB copy is marked finished with the current time, even when
                // the finished section is collapsed.
                TodoBean updateTodo = todoList.get(index - 1);
                todoList.remove(index - 1);
                todoListAdapter.minusUnFinishedTodoCount();
                todoListAdapter.notifyItemRemoved(index);
                updateTodo.setStatus(TodoListCreateActivity.STATUS_FINISHED);
                updateTodo.setFinishedTime(System.currentTimeMillis());
                todoListDB.update(updateTodo);
                PALog.i(TAG, "更新待办状态为已完成，当前待办id：" + updateTodo.getTodolistId());
                // isFinished with a non-empty finishedTodoList means the finished section is
                // expanded. The finished block is taken off, the new item is put in, the block is
                // re-sorted and then appended again, so finished rows stay below the unfinished ones.
                if (isFinished && finishedTodoList != null && finishedTodoList.size() > 0) {
                    PALog.i(TAG, "更新待办状态为已完成，当前已完成为展开状态");
                    todoList.removeAll(finishedTodoList);
                    finishedTodoList.add(0, updateTodo);
                    Collections.sort(finishedTodoList);
                    todoList.addAll(finishedTodoList);
                    todoListAdapter.notifyDataSetChanged();
                } else {
                    // First finished item ever: an empty list falls back to the empty layout,
                    // which now offers the show-finished button because hasFinishedTodo was just
                    // set.
                    if (!hasFinishedTodo) {
                        PALog.i(TAG, "更新待办状态为已完成，之前没有任何已完成的数据");
                        hasFinishedTodo = true;
                        if (todoList.size() <= 0) {
                            showEmptyUnFinishTodo();
                        } else {
                            todoListAdapter.showFinishedBtn(true);
                            // Example: 4 unfinished loaded and the count was 4; after completing
                            // one there are 3 rows and a count of 3, so a marker is appended. With
                            // 20 of 30 loaded there are 19 rows and a count of 29, so none is
                            // added while more pages remain.
                            if (todoList.size() >= unFinishedTodoCount) {
                                todoList.add(new TodoBean());
                                todoListAdapter.notifyItemInserted(todoList.size());
                            }
                        }
                    } else {
                        PALog.i(TAG, "更新待办状态为已完成，之前有任何已完成的数据未展开，现在没有未完成");
                        if (todoList.size() == 1) {
                            //只有底部已完成文字提示布局时，将此提示布局也删除
                            int emptyIndex = todoList.size() - 1;
                            todoList.remove(emptyIndex);
                            todoListAdapter.showFinishedBtn(false);
                            todoListAdapter.notifyItemRemoved(emptyIndex + 1);
                            showEmptyUnFinishTodo();
                        }
                    }
                }

                break;

            case MSG_UPDATE_TODO_STATUS_FAIL:
                PALog.i(TAG, "更新待办失败");
                int failIndex = (Integer) msg.obj;
                // The server rejected the change, so the row's status goes back from the pending
                // value to "0" and only that row is redrawn.
                TodoBean todoBean = todoList.get(failIndex - 1);
                todoBean.setStatus("0");
                todoListAdapter.notifyItemChanged(failIndex);
                Toast.makeText(this, R.string.update_failed, Toast.LENGTH_LONG).show();
                break;

            case MSG_DEL_TODO_SUCCESS:
                PALog.i(TAG, "删除待办成功");
                break;
            case MSG_DEL_TODO_FAIL:
                PALog.i(TAG, "删除待办失败");
                break;

            case MSG_CREATE_TODO_SUCCESS:
                PALog.i(TAG, "创建待办成功");
                Toast.makeText(this, R.string.create_todo_list_success, Toast.LENGTH_LONG).show();
                hideTodoCreateView(true);
                loadFirstPage(false);
                break;

            case MSG_CREATE_TODO_FAIL:
                PALog.i(TAG, "创建待办失败");
                Toast.makeText(this, R.string.create_todo_list_fail, Toast.LENGTH_LONG).show();
                break;
        }

    }

    /**
     * isClearSetting chooses whether the typed content is also wiped. It is true after a
     * successful create and on back, and false when the view is only dismissed by a tap or drag.
     */
    private void hideTodoCreateView(boolean isClearSetting) {
        isCreateMode = false;
        CommonUtils.hideSoftKeyboard(this);
        //清空添加待办布局内容
        if (isClearSetting) {
            bottomView.clearSetting();
        }
        UiUtilities.setVisibilitySafe(bottomView, View.GONE);
        todoListAdapter.setIsCreateMode(isCreateMode);
        todoListAdapter.notifyDataSetChanged();
    }

    //更新待办内容
    private void refreshTodoContent() {
        String content = "";
        if (unFinishedTodoCount > 0 && todoList != null && todoList.size() > 0) {
            content = todoList.get(0).getContent();
        }
        TodoListUiSessionUtil.updateTodoContent(this, content, 0L);
    }

    private void updateTitle() {
        // The title string is expected to hold a format slot for the unfinished count.
        setTitle(String.format(getString(R.string.todo_list_title_with_count), unFinishedTodoCount));
    }

    private void setAdapter() {
        todoListAdapter = new TodoListAdapter(this, todoList, unFinishedTodoCount, hasFinishedTodo);
        todoListAdapter.setOnItemChildClickListener(new SuperBaseAdapter.OnRecyclerViewItemChildClickListener() {
            @Override
            public void onItemChildClick(SuperBaseAdapter adapter, View childView, final int position) {
                switch (childView.getId()) {
                    case R.id.ll_content:
                        if (!isCreateMode) {
                            recordViewDetailEvent();
                            goToDetail(position);
                        } else {
                            hideTodoCreateView(false);
                        }
                        break;
                    case R.id.ll_container:
                        if (isCreateMode) {
                            hideTodoCreateView(false);
                        } else {
                            recordViewDetailEvent();
                            goToDetail(position);
                        }
                        break;
                    case R.id.finish_btn:
                        if (!isCreateMode) {
                            recordSelectUnFinishEvent();
                            // The row shows the pending status at once. After 500 ms the network
                            // is checked, and then the row is either reverted to "0" or sent to
                            // the server.
                            changeTodoStatus(position, TodoListCreateActivity.STATUS_UPDATING);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!CommNetworkUtil.isNetworkAvailable(ToDoListActivity.this)) {
                                        Toast.makeText(ToDoListActivity.this, R.string.login_network_null, Toast.LENGTH_LONG).show();
                                        changeTodoStatus(position, "0");
                                    } else {
                                        changeStatusToFinish(position);
                                    }
                                }
                            }, 500);
                        } else {
                            hideTodoCreateView(false);
                            changeTodoStatus(position, "0");
                        }
                        break;

                    case R.id.btDelete:
                        recordDeleteTodoEvent();
                        // The delete is applied to the screen and the DB first. The server is
                        // called only when a network is present, and its result is only logged.
                        TodoBean delBean = todoList.get(position - 1);
                        String delTodoId = delBean.getTodolistId();
                        String status = delBean.getStatus();
                        // Only unfinished rows change the count and title; finished rows leave
                        // finishedTodoList so that collapsing stays in step.
                        if ("0".equals(status)) {
                            unFinishedTodoCount--;
                            updateTitle();
                            todoListAdapter.minusUnFinishedTodoCount();
                        } else {
                            finishedTodoList.remove(delBean);
                        }
                        todoList.remove(position - 1);
                        todoListAdapter.notifyItemRemoved(position);
                        //展开状态下，最后一条数据删除需要将封存文案布局删除
                        if(TodoListCreateActivity.STATUS_FINISHED.equals(status)) {
                            if (finishedTodoList.size() == 0 && hasFinishedTodo) {
                                hasFinishedTodo = false;
                                int emptyIndex = todoList.size() - 1;
                                todoList.remove(emptyIndex);
                                todoListAdapter.showFinishedBtn(false);
                                todoListAdapter.notifyItemRemoved(emptyIndex + 1);
                            }
                        }
                        if(todoList == null || todoList.size() <= 0){
                            showEmptyUnFinishTodo();
                        }
                        todoListDB.delete(delTodoId);
                        if (!CommNetworkUtil.isNetworkAvailable(ToDoListActivity.this)) {
                            Toast.makeText(ToDoListActivity.this, R.string.login_network_null, Toast.LENGTH_LONG).show();
                        } else {
                            presenter.delTodoList(delTodoId);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        todoListAdapter.setFinishedListener(finishedListener);
        todoListView.setAdapter(todoListAdapter);
    }

    private void showEmptyUnFinishTodo(){
        curPageNum = 1;
        finishedCurPageNum = 1;
        UiUtilities.setVisibilitySafe(emptyLayout, View.VISIBLE);
        UiUtilities.setVisibilitySafe(emptySrollview, View.VISIBLE);
        if(!hasFinishedTodo){
            UiUtilities.setVisibilitySafe(showFinishBtn, View.GONE);
            UiUtilities.setVisibilitySafe(noTodoTitle, View.VISIBLE);
        }else{
            UiUtilities.setVisibilitySafe(showFinishBtn, View.VISIBLE);
            UiUtilities.setVisibilitySafe(noTodoTitle, View.GONE);
        }
    }


    /**
     * 修改为已完成状态
     */
    private void changeStatusToFinish(final int position) {
        // Sends the finished status for the row at position - 1. The presenter returns the same
        // position through onUpdateTodoSuccess or onUpdateTodoError.
        if (!CommNetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.login_network_null, Toast.LENGTH_LONG).show();
        } else {
            UpdateTodoListRequest request = new UpdateTodoListRequest();
            request.setTodolistId(todoList.get(position - 1).getTodolistId());
            request.setStatus(TodoListCreateActivity.STATUS_FINISHED);
            PALog.i(TAG, "修改当前待办为完成状态:todolistid:" + request.getTodolistId());
            presenter.updateTodoList(ToDoListActivity.this, request, position);
        }
    }

    /**
     * Changes only the in-memory bean and redraws its row; nothing is saved or sent.
     */
    private void changeTodoStatus(int position, String newStatus) {
        TodoBean todoBean = todoList.get(position - 1);
        todoBean.setStatus(newStatus);
        todoListAdapter.notifyItemChanged(position);
    }

    private void addTodo() {
        UiUtilities.setVisibilitySafe(bottomView, View.VISIBLE);
        bottomView.setEditRequestFocus();
        CommonUtils.showSoftKeyBoardView(this, bottomView.getMessageTv());
        isCreateMode = true;
        todoListAdapter.setIsCreateMode(isCreateMode);
        todoListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.rl_content:
                UiUtilities.setVisibilitySafe(bottomView, View.GONE);
                break;
            case R.id.ll_empty:
                if (isCreateMode) {
                    hideTodoCreateView(false);
                }
                break;
            case R.id.tv_show_finished:
                PALog.i(TAG, "展开已完成待办列表");
                recordShowFinishEvent();
                // Path from the empty layout: cached finished rows are shown, a server page is
                // requested, and the empty views are hidden.
                getLocalFinishTodoList();
                loadFirstPage(true);
                UiUtilities.setVisibilitySafe(emptyLayout, View.GONE);
                UiUtilities.setVisibilitySafe(emptySrollview, View.GONE);
                break;
            case R.id.tv_bottom_add:
                recordTodoCreateEvent();
                addTodo();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the row at position - 1, telling the detail screen whether that item is finished.
     */
    private void goToDetail(int position) {
        TodoBean todoBean = todoList.get(position - 1);
        String status = todoBean.getStatus();
        TodoListCreateActivity.actionStart(this, todoBean.getTodolistId(), TodoListCreateActivity.STATUS_FINISHED.equals(status));
    }


    /**
     * 空待办列表被点击数据埋点
     */
    private void recordEmptyCreate() {
        MoTCAgent.onEvent(this, getString(R.string.eventid_my_todo), getString(R.string.labelid_empty_todo));
    }

    /**
     * 勾选未完成待办事项
     */
    private void recordSelectUnFinishEvent() {
        MoTCAgent.onEvent(this, getString(R.string.eventid_my_todo), getString(R.string.labelid_select_unfinish_todo));
    }

    /**
     * 进入待办详情
     */
    private void recordViewDetailEvent() {
        MoTCAgent.onEvent(this, getString(R.string.eventid_my_todo), getString(R.string.labelid_view_todo_detail));
    }

    /**
     * 删除待办
     */
    private void recordDeleteTodoEvent() {
        MoTCAgent.onEvent(this, getString(R.string.eventid_my_todo), getString(R.string.labelid_delete_todo));
    }

    /**
     * 待办创建
     */
    private void recordTodoCreateEvent() {
        MoTCAgent.onEvent(this, getString(R.string.eventid_my_todo), getString(R.string.labelid_click_bottom_add_btn));
    }

    /**
     * 展开已完成待办列表
     */
    private void recordShowFinishEvent() {
        MoTCAgent.onEvent(this, getString(R.string.eventid_my_todo), getString(R.string.labelid_show_finish));
    }

    /**
     * 隐藏已完成待办列表
     */
    private void recordHideFinishEvent() {
        MoTCAgent.onEvent(this, getString(R.string.eventid_my_todo), getString(R.string.labelid_hide_finish));
    }

    private TodoListPresenter presenter;
    private TodoListDB todoListDB;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isCreateMode) {
            hideTodoCreateView(true);
        }
        refreshTodoContent();
        presenter.syncLocalTodoList(todoList, todoListDB, finishedTodoList, hasFinishedTodo);
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        PMConversationManager.getInstance().removeListener(myConversationListener);
    }

    @Override
    public void onTodoCreate(String content, String time) {
        if (!CommNetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.login_network_null, Toast.LENGTH_LONG).show();
        } else {
            createTodoList(content, time);
        }
    }

    /**
     * New items are always created with status "0", so they join the unfinished section.
     */
    private void createTodoList(String content, String time) {
        CreateTodoListRequest request = new CreateTodoListRequest();
        request.setStatus("0");
        request.setContent(content);
        request.setRemindTime(time);
        presenter.createTodoList(this, request);

    }

    @Override
    public void onUpdateTodoSuccess(int position) {
        // Every presenter callback below only posts a code; the list is changed in handleMessage.
        mHandler.obtainMessage(MSG_UPDATE_TODO_STATUS_SUCCESS, position).sendToTarget();
    }

    @Override
    public void onUpdateTodoError(int position) {
        mHandler.obtainMessage(MSG_UPDATE_TODO_STATUS_FAIL, position).sendToTarget();
    }

    @Override
    public void onDelTodoSuccess() {
        mHandler.obtainMessage(MSG_DEL_TODO_SUCCESS).sendToTarget();
    }

    @Override
    public void onDelTodoError() {
        mHandler.obtainMessage(MSG_DEL_TODO_FAIL).sendToTarget();
    }

    @Override
    public void onQueryTodoListSuccess(TodoListResult result, String status) {
        if (result != null) {
            // The finished flag is recomputed from each successful result before it is dispatched,
            // so the handlers see the server's view.
            hasFinishedTodo = result.getFinisedCount() > 0;
            if ("0".equals(status)) {
                handleUnFinishedTodoList(result);
            } else {
                handleFinishedTodoList(result);
            }

        }

    }

    @Override
    public void onQueryTodoListError() {
        mHandler.obtainMessage(MSG_GET_TODO_LIST_FAIL).sendToTarget();
    }

    @Override
    public void onCreateTodoSuccess() {
        mHandler.obtainMessage(MSG_CREATE_TODO_SUCCESS).sendToTarget();
    }

    @Override
    public void onCreateTodoError(String errorMsg) {
        mHandler.obtainMessage(MSG_CREATE_TODO_FAIL).sendToTarget();
    }

    @Subscribe
    public void onRefreshTodoEvent(RefreshTodoEvent refreshTodoEvent) {
        loadFirstPage(false);
    }

    /**
     * Unfinished loads reset curPageNum, while finished loads keep it so the unfinished rows stay.
     * finishedCurPageNum is reset on both. isFinished is set even when there is no network.
     */
    private void loadFirstPage(boolean isFinished) {
        this.isFinished = isFinished;
        if (!CommNetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.login_network_null, Toast.LENGTH_LONG).show();
        } else {
            if(isFinished != true){
                curPageNum = 1;
            }
            finishedCurPageNum = 1;
            getTodoListData(isFinished);
        }
    }

    private void handleUnFinishedTodoList(TodoListResult result) {
        unFinishedTodoCount = result.getTotal();
        if (curPageNum == 1) {
            mHandler.obtainMessage(MSG_GET_UNFINISH_TODO_LIST_SUCCESS, result).sendToTarget();
        } else {
            if (todoList.size() <= result.getTotal()) {
                mHandler.obtainMessage(MSG_GET_MORE_UNFINISH_TODO_LIST_SUCCESS, result).sendToTarget();
            }
        }
    }

    /**
     * Example: total 7 with 7 rows loaded and finished items present; a marker is appended and
     * load-more stops. With 5 of 7 loaded, load-more stays on.
     */
    private void checkLoadUnfinishTotal(int total) {
        PALog.i(TAG, "加载第一页未完成数据，checkLoadUnfinishTotal:" + total);
        todoListView.resetCanMore();
        if (todoList.size() == total) {
            if(unFinishedTodoCount > 0){
                if(hasFinishedTodo){
                    todoList.add(new TodoBean());
                }
                todoListView.setNoMoreNoFooter(true);
            }
        }
    }

    /**
     * Load-more stops once finishedTodoList holds as many rows as the server's finished total.
     */
    private void checkLoadFinishTotal(int total) {
        PALog.i(TAG, "加载第一页已完成数据，checkLoadFinishTotal:" + total);
        todoListView.resetCanMore();
        if (finishedTodoList.size() == total) {
            todoListView.setNoMoreNoFooter(true);
        }
    }

    /**
     * The first-page path, which clears the list, is taken only when neither section has paged.
     * Otherwise rows are appended below the unfinished ones.
     */
    private void handleFinishedTodoList(TodoListResult result) {
        if (curPageNum == 1 && finishedCurPageNum == 1) {
            mHandler.obtainMessage(MSG_GET_FINISH_TODO_LIST_SUCCESS, result).sendToTarget();
        } else {
            if (finishedTodoList.size() <= result.getTotal()) {
                mHandler.obtainMessage(MSG_GET_MORE_FINISH_TODO_LIST_SUCCESS, result).sendToTarget();
            }
        }
    }

    private boolean isShowGuide;

    private MyConversationListener myConversationListener = new MyConversationListener();

    /**
     * Only onTodoNotifyReceive acts; the other conversation events are ignored here.
     */
    private class MyConversationListener implements IConversationListener {
        @Override
        public void onUpdate() {

        }

        @Override
        public void onReceive(String id) {

        }

        @Override
        public void onUpdateForCommand(String fromID, String cmd, Object arg) {

        }

        @Override
        public void onTodoNotifyReceive() {
            PALog.i(TAG, "onTodoNotifyReceive clearUnreadTodo");
            clearUnreadTodo();
        }
    }
}
