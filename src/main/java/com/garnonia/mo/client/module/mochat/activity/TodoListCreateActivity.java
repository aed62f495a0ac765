/*
 * A screen for creating a to-do from an email or a chat text, or for viewing and editing an
 * existing to-do given by its id. The mode is set by whether a to-do id came in the launching
 * intent: no id means create. In edit mode the presenter queries the detail, the callback copies
 * it into fields and posts a message to mHandler, and handleMessage rebinds the views from those
 * fields. The save button builds a create or update request after checking the reminder lead time,
 * and success posts EventBus refresh events and finishes. A conversation listener is registered in
 * onCreate and removed in onDestroy, and it reacts to incoming to-do notifications.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.garnonia.lib.androidtools.util.DateFormatUtil;
import com.garnonia.lib.androidtools.util.DateUtil;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.bean.CreateTodoListRequest;
import com.garnonia.mo.client.module.mochat.bean.TodoDetailBean;
import com.garnonia.mo.client.module.mochat.bean.TodoEmailBean;
import com.garnonia.mo.client.module.mochat.bean.UpdateTodoListRequest;
import com.garnonia.mo.client.module.mochat.event.RefreshTodoEvent;
import com.garnonia.mo.client.module.mochat.presenter.ChatPresenter;
import com.garnonia.mo.client.module.mochat.presenter.TodoListCreatePresenter;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.util.TextParserUtils;
import com.garnonia.mo.client.module.mochatsession.event.RefreshSessionListEvent;
import com.garnonia.mo.client.module.momycenter.util.TodoListUiSessionUtil;
import com.garnonia.mo.client.widgets.views.TodoListDatePickerView;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.conversation.listerner.IConversationListener;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity is its own text watcher, click listener and presenter callback, and its fields
 * carry the state between the intent, the detail query, the time picker and the save requests.
 */
@Instrumented
public class TodoListCreateActivity extends BackActivity implements TextWatcher, View.OnClickListener, TodoListCreatePresenter.TodoListCreateDataCallback {
    /**
     * Intent extra keys read in initView; each actionStart overload and getNotifyIntent sets only
     * the subset it needs, so any missing value stays null or false.
     */
    public static final String EXTRA_EMAIL_TITLE = "email_title_param";
    public static final String EXTRA_EMAIL_URL = "email_url_param";
    public static final String EXTRA_TEXT_MESSAGE = "text_message_param";
    public static final String EXTRA_TODO_ID = "todo_list_id_param";
    public static final String EXTRA_IS_FINISHED = "todo_is_finished_param";
    public static final String EXTRA_REMIND_TIME = "remind_time";
    public static final String EXTRA_FROM_NOTIFICATION = "is_from_notification";
    /**
     * Sent as the status of every newly created to-do, while STATUS_FINISHED is compared against
     * the status returned by the detail query.
     */
    public static final String STATUS_NO_FINISHED = "0";
    /**
     * Codes posted to mHandler by the presenter callbacks and dispatched in handleMessage; each
     * result maps to exactly one code.
     */
    public static final int MSG_GET_TODO_DETAIL_SUCCESS = 300;
    public static final int MSG_CREATE_TODO_SUCCESS = 301;
    public static final int MSG_CREATE_TODO_FAIL = 302;
    public static final int MSG_UPDATE_TODO_SUCCESS = 303;
    public static final int MSG_UPDATE_TODO_FAIL = 304;
    public static final int MSG_GET_TODO_DETAIL_FAIL = 305;
    /**
     * 15 * 60 * 1000 = 900000 ms, the minimum lead a reminder must have over the current time, and
     * also the offset of the picker's default time.
     */
    private static long TIME_MIN_INTERVAL = 15 * 60 * 1000;
    /**
     * Used both as the input length cap and as the base of the remaining-character counter.
     */
    private static int MAX_LENGTH = 100;
    private static final String TAG = TodoListCreateActivity.class.getSimpleName();
    public static String STATUS_FINISHED = "1";
    public static String STATUS_UPDATING = "2";
    protected ChatPresenter chatPresenter;
    private TodoListCreatePresenter presenter;
    private View rootView;
    private LinearLayout emailLayout;
    private TextView emailTv;
    private EditText messageTv;
    private TextView restCountTv;
    private ImageView ivClock;
    private TextView clockTv;
    private View clockSetContainer;
    private boolean isCreate = true;
    private TodoListDatePickerView todoListDatePickerView;
    private String emailTitle;
    private String emailUrl;
    private String textMsg;
    /**
     * Null or empty means create mode (see isTodoCreate); otherwise it is the id sent with the
     * detail query and the update request.
     */
    private String todoListId;
    /**
     * Starts from the intent and is overwritten by the detail status; when true, editing and
     * saving are turned off in bindData.
     */
    private boolean isFinished;
    /**
     * Reminder as text in "yyyy/MM/dd HH:mm", the form sent to the server; it is kept in step with
     * remindTime, which holds epoch milliseconds and uses 0 or less for no reminder.
     */
    private String remindTimeStr;
    private long remindTime;
    /**
     * The reminder as loaded, so updateTodoList can tell whether the user changed it.
     */
    private long oldRemindTime;
    private final String TYPE_IMAGE = "1";
    /**
     * Attachment type sent with a create request that carries an email.
     */
    private final String TYPE_EMAIL = "2";

    /**
     * Registered in onCreate and removed in onDestroy, so it only acts while this activity exists.
     */
    private MyConversationListener myConversationListener = new MyConversationListener();


    /**
     * 开始邮箱创建页
     * @param context
     * @param title
     * @param url
     */
    public static void actionStart(Context context, String title, String url) {
        // Create mode with an email; the email block appears only if both title and url are
        // non-empty.
        Intent intent = new Intent(context, TodoListCreateActivity.class);
        intent.putExtra(EXTRA_EMAIL_TITLE, title);
        intent.putExtra(EXTRA_EMAIL_URL, url);
        context.startActivity(intent);
    }

    /**
     * 开始文本创建页
     * @param context
     * @param message
     */
    public static void actionStart(Context context, String message) {
        Intent intent = new Intent(context, TodoListCreateActivity.class);
        intent.putExtra(EXTRA_TEXT_MESSAGE, message);
        context.startActivity(intent);
    }

    /**
     * 开始详情页面
     * @param context
     * @param todoId
     * @param finished
     */
    public static void actionStart(Context context, String todoId, boolean finished) {
        // Detail mode; the finished flag sets the read-only state before the detail query answers.
        Intent intent = new Intent(context, TodoListCreateActivity.class);
        intent.putExtra(EXTRA_TODO_ID, todoId);
        intent.putExtra(EXTRA_IS_FINISHED, finished);
        context.startActivity(intent);
    }

    /**
     * 获取通知栏点击，启动 TodoListCreateActivity 的意图
     * @param context
     * @param todoId
     * @return
     */
    public static Intent getNotifyIntent(Context context, String todoId) {
        // NEW_TASK with CLEAR_TASK leaves this activity alone in its task, which is why
        // onBackPressed opens MainActivity for this case instead of just finishing.
        Intent intent = new Intent(context, TodoListCreateActivity.class);
        intent.putExtra(EXTRA_TODO_ID, todoId);
        intent.putExtra(EXTRA_FROM_NOTIFICATION, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trace calls wrap the whole setup so it is measured as one span.
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_list_create);
        PMConversationManager.getInstance().addListener(myConversationListener);
        // initView must run before initData, since initData reads the extras and views that
        // initView sets up.
        initView();
        initData();
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    /**
     * 初始化 ActionBar
     */
    private void initActionbar() {
        if (isTodoCreate()) {
            setTitle(R.string.todo_list_add_title);
        } else {
            setTitle(R.string.todo_list_detail_title);
        }

        if (TextUtils.isEmpty(textMsg)) {
            setRightTextEnableWithColor(false);
        } else {
            setRightTextEnableWithColor(true);
        }
        setRightText(R.string.common_save);
        // The save button starts hidden; initData shows it unless the to-do is finished, and
        // leaves it hidden when detail mode has no network.
        setRightTextVisibility(View.GONE);
    }

    private void clearTodoSessionUnreadState(){
        TodoListUiSessionUtil.clearUnreadCount(this);
    }

    /**
     * 初始化View
     */
    private void initView() {
        emailTitle = getIntent().getStringExtra(EXTRA_EMAIL_TITLE);
        emailUrl = getIntent().getStringExtra(EXTRA_EMAIL_URL);
        textMsg = getIntent().getStringExtra(EXTRA_TEXT_MESSAGE);

        todoListId = getIntent().getStringExtra(EXTRA_TODO_ID);

        isFinished = getIntent().getBooleanExtra(EXTRA_IS_FINISHED, false);

        remindTimeStr = getIntent().getStringExtra(EXTRA_REMIND_TIME);
        if (!TextUtils.isEmpty(remindTimeStr)) {
            remindTime = DateFormatUtil.parseDate(remindTimeStr, "yyyy/MM/dd HH:mm").getTime();
            // Matching the old value means an untouched reminder is not resent by updateTodoList.
            oldRemindTime = remindTime;
        }

        /**
         * 点击通知后，清除未读数
         */
        if (getIntent() != null && getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)){
            // Clears the to-do session unread count, then runs clearUnreadTodo.
            clearTodoSessionUnreadState();
            clearUnreadTodo();
        }


        initActionbar();

        rootView = findViewById(R.id.root_view);
        // A tap on empty space only hides the soft keyboard.
        rootView.setOnClickListener(this);

        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        emailTv = (TextView) findViewById(R.id.tv_email_title);
        emailLayout.setOnClickListener(this);

        messageTv = (EditText) findViewById(R.id.et_message);
        messageTv.addTextChangedListener(this);
        // The filter caps raw input at 100 characters including spaces, while the counter uses the
        // trimmed length; for example 100 characters with 2 leading spaces shows 2 left.
        messageTv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});

        restCountTv = (TextView) findViewById(R.id.tv_rest_of_count);
        ivClock = (ImageView) findViewById(R.id.iv_clock);
        clockTv = (TextView) findViewById(R.id.tv_clock);
        clockSetContainer = findViewById(R.id.ll_clock);
        clockSetContainer.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Detail mode without network hides the whole layout and returns without creating the
        // presenter, so no query is made.
        if (!isTodoCreate() && !CommNetworkUtil.isNetworkAvailable(this)) {
            rootView.setVisibility(View.GONE);
            Toast.makeText(this, R.string.login_network_null, Toast.LENGTH_LONG).show();
        } else {
            setRightTextVisibility(isFinished ? View.GONE : View.VISIBLE);

            // The first bind uses intent values only; in detail mode the views are bound again
            // once the query result arrives.
            bindData(isTodoCreate());

            presenter = new TodoListCreatePresenter();
            presenter.setCallback(this);
            if (!isTodoCreate()) {
                // The result comes back through onQueryDetailSuccess or onQueryDetailError.
                presenter.queryTodoListDetail(this, todoListId);
            }
        }
    }

    private void clearUnreadTodo(){
        // The ChatPresenter is created once and reused on later calls, such as from the
        // conversation listener.
        if(chatPresenter==null){
            chatPresenter = new ChatPresenter(this);
        }
        chatPresenter.initChatParams("10461","public");
    }

    /**
     * 绑定数据
     * @param created
     */
    private void bindData(boolean created) {
        // Both title and url are needed to show the email block; otherwise it is hidden.
        if (!TextUtils.isEmpty(emailTitle) && !TextUtils.isEmpty(emailUrl)) {
            emailLayout.setVisibility(View.VISIBLE);
            emailTv.setText(emailTitle);
        } else {
            emailLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(textMsg)) {
            TextParserUtils textParserUtils = new TextParserUtils(this);
            // The text is parsed for emoji at the expression size, and the cursor is moved to the
            // end of it.
            messageTv.setText(textParserUtils.emojiParser(textMsg, textParserUtils.getExpressionSize()));
            messageTv.setSelection(messageTv.getText().length());
        }

        // In create mode the clock always shows the unset state, even if a reminder time came in
        // the intent.
        if (created || remindTime<=0) {
            ivClock.setImageDrawable(getResources().getDrawable(R.drawable.gtd_icon_timereminder));
            clockTv.setText(getString(R.string.todo_list_clock_set));
        } else {
            ivClock.setImageDrawable(getResources().getDrawable(R.drawable.gtd_icon_timereminder_selected));
            clockTv.setText(getClockTimeString(remindTime));
        }

        // A finished to-do locks the text, the clock and its container.
        messageTv.setEnabled(!isFinished);
        clockTv.setEnabled(!isFinished);
        ivClock.setEnabled(!isFinished);
        clockSetContainer.setEnabled(!isFinished);
        // Save is enabled only for an unfinished to-do with non-empty text, and hidden when it is
        // finished.
        setRightTextEnabled(isFinished? false: !TextUtils.isEmpty(textMsg));
        setRightTextVisibility(isFinished? View.GONE: View.VISIBLE);
    }

    /**
     * 获取提醒时间展示字样
     * @param time
     * @return
     */
    private String getClockTimeString(long time) {
        // Fills the reminder label template with the time formatted as year, month, day, hour and
        // minute.
        return String.format(getString(R.string.todo_remind_time), DateFormatUtil.format(time, "yyyy年MM月dd日 HH:mm"));
    }

    @Override
    public void onClickRight(View v) {
        super.onClickRight(v);

        // Hides the keyboard and checks the network before anything else; without network only a
        // toast is shown and nothing is sent.
        CommonUtils.hideSoftKeyboard(this);
        if (!CommNetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.login_network_null, Toast.LENGTH_LONG).show();
        } else {
            if (isTodoCreate()) {
                // The analytics event id differs by mode, and then the create or update request is
                // built.
                recordSaveTodoEvent(R.string.eventid_chat_email_create_todo);
                createTodoList();
            } else {
                recordSaveTodoEvent(R.string.eventid_edit_my_todo);
                updateTodoList();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Records the click for crash tracking before handling it.
        CrashTrail.getInstance().onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.root_view:
                CommonUtils.hideSoftKeyboard(this);
                break;
            case R.id.ll_clock:
                showTimePicker();
                break;

        }
    }

    private void showTimePicker() {
        // 计算默认时间
        long defaultTime;
        boolean isTimeSetted;
        // With no reminder the picker defaults to now plus 900000 ms and shows no removal state;
        // otherwise it starts at the current reminder.
        if (remindTime <= 0) {
            defaultTime = System.currentTimeMillis() + TIME_MIN_INTERVAL;
            isTimeSetted = false;
        } else {
            defaultTime = remindTime;
            isTimeSetted = true;
        }
        // The picker is built once and reused; its callbacks read the fields when they fire, so a
        // reused picker still sees the current state.
        if (todoListDatePickerView == null) {
            todoListDatePickerView = new TodoListDatePickerView(this, new TodoListDatePickerView.ResultHandler() {
                @Override
                public void handle(long selectedTime) {
                    if (isTodoCreate()) {
                        recordSureRemindTimeEvent(R.string.eventid_chat_email_create_todo);
                    } else {
                        recordSureRemindTimeEvent(R.string.eventid_edit_my_todo);
                    }

                    // Choosing a time updates both the millisecond and the text forms of the
                    // reminder, and shows the selected icon and label.
                    remindTime = selectedTime;
                    remindTimeStr = DateFormatUtil.format(remindTime, "yyyy/MM/dd HH:mm");
                    clockTv.setText(getClockTimeString(remindTime));
                    ivClock.setImageDrawable(getResources().getDrawable(R.drawable.gtd_icon_timereminder_selected));
                }

                @Override
                public void cancle() {
                    // Removing the reminder zeroes both forms; the label and icon are reset in
                    // onDismiss, which checks remindTime.
                    remindTime = 0;
                    remindTimeStr = "";
                    if (isTodoCreate()) {
                        recordCancelRemindTimeEvent(R.string.eventid_chat_email_create_todo);
                    } else {
                        recordCancelRemindTimeEvent(R.string.eventid_edit_my_todo);
                    }

                }
            }, DateUtil.getDate(defaultTime), isTimeSetted, R.string.todo_list_picker_time_remove, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Restores the unset label and icon whenever the dialog closes with no
                    // reminder.
                    if (remindTime<=0) {
                        clockTv.setText(getString(R.string.todo_list_clock_set));
                        ivClock.setImageDrawable(getResources().getDrawable(R.drawable.gtd_icon_timereminder));
                    }
                }
            });
        } else {
            // A reused picker gets a fresh default time and set flag on each opening.
            todoListDatePickerView.setData(DateUtil.getDate(defaultTime), isTimeSetted);
        }
        todoListDatePickerView.show();
    }

    @Override
    public void onCreateTodoSuccess() {
        // Presenter callbacks only forward to mHandler, so the UI work happens in handleMessage
        // rather than in the callback.
        mHandler.obtainMessage(MSG_CREATE_TODO_SUCCESS).sendToTarget();
    }

    @Override
    public void onCreateTodoError(String errorCode) {
        // The error code travels as msg.obj and is later read back as a String.
        mHandler.obtainMessage(MSG_CREATE_TODO_FAIL, errorCode).sendToTarget();
    }

    @Override
    public void onUpdateTodoSuccess() {
        mHandler.obtainMessage(MSG_UPDATE_TODO_SUCCESS).sendToTarget();
    }

    @Override
    public void onUpdateTodoError(String errorCode) {
        mHandler.obtainMessage(MSG_UPDATE_TODO_FAIL, errorCode).sendToTarget();
    }

    @Override
    public void onQueryDetailSuccess(TodoDetailBean bean) {
        // A null bean posts nothing, so the views keep the intent values and no error is shown.
        if (bean != null) {
            remindTimeStr = bean.getRemindTime();
            // An empty reminder leaves remindTime at its earlier value, taken from the intent or
            // 0.
            if (!TextUtils.isEmpty(remindTimeStr)) {
                remindTime = DateFormatUtil.parseDate(remindTimeStr, "yyyy/MM/dd HH:mm").getTime();
                oldRemindTime = remindTime;
            }

            // The to-do counts as finished only when its status equals "1".
            isFinished = STATUS_FINISHED.equals(bean.getStatus());

            textMsg = bean.getContent();

            if (!TextUtils.isEmpty(bean.getAttachment())) {
                String attachment = bean.getAttachment().replace("\n", "");
                TodoEmailBean emailBean = new Gson().fromJson(attachment, TodoEmailBean.class);
                if (emailBean != null) {
                    emailTitle = emailBean.getEmailTitle();
                    emailUrl = emailBean.getEmailUrl();
                }
            }



            mHandler.obtainMessage(MSG_GET_TODO_DETAIL_SUCCESS).sendToTarget();
        }
    }

    @Override
    public void onQueryDetailError() {
        mHandler.obtainMessage(MSG_GET_TODO_DETAIL_FAIL).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_GET_TODO_DETAIL_SUCCESS:
                // Binding with false lets a loaded reminder be shown with its time.
                bindData(false);
                break;
            case MSG_CREATE_TODO_SUCCESS:
                Toast.makeText(TodoListCreateActivity.this, R.string.create_todo_list_success, Toast.LENGTH_LONG).show();
                // Create success stores the trimmed text and the current time as the latest to-do,
                // then posts both refresh events; update success posts only RefreshTodoEvent.
                TodoListUiSessionUtil.updateLastestTodo(this, messageTv.getText().toString().trim(), System.currentTimeMillis(), true);
                EventBus.getDefault().post(new RefreshTodoEvent());
                EventBus.getDefault().post(new RefreshSessionListEvent());
                finish();
                break;
            case MSG_CREATE_TODO_FAIL:
                // An error code of "400" shows the reminder-time limit message, and any other code
                // shows the generic failure.
                Toast.makeText(TodoListCreateActivity.this, "400".equals((String)msg.obj) ? R.string.todo_list_clock_time_limit : R.string.create_todo_list_fail, Toast.LENGTH_LONG).show();
                break;
            case MSG_UPDATE_TODO_SUCCESS:
                Toast.makeText(TodoListCreateActivity.this, R.string.update_todo_list_success, Toast.LENGTH_LONG).show();
                EventBus.getDefault().post(new RefreshTodoEvent());
                finish();
                break;
            case MSG_UPDATE_TODO_FAIL:
                Toast.makeText(TodoListCreateActivity.this, "400".equals((String) msg.obj) ? R.string.todo_list_clock_time_limit : R.string.update_todo_list_fail, Toast.LENGTH_LONG).show();
                break;
            case MSG_GET_TODO_DETAIL_FAIL:
                Toast.makeText(TodoListCreateActivity.this, R.string.get_todo_detail_fail, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The counter is 100 minus the trimmed length, and each change also logs a content-input
        // analytics event.
        String msg = s.toString().trim();
        int length = msg.length();
        restCountTv.setText(String.valueOf(MAX_LENGTH - length));

        if (isTodoCreate()) {
            recordContentInputEvent(R.string.eventid_chat_email_create_todo);
        } else {
            recordContentInputEvent(R.string.eventid_edit_my_todo);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String msg = s.toString().trim();
        // Save is enabled only when the trimmed text is non-empty, so text made only of spaces
        // keeps it disabled.
        setRightTextEnableWithColor(msg.length() > 0);
    }

    private boolean checkRemindTime() {
        // True when the reminder is at least 900000 ms ahead; for example now plus 600000 gives
        // 600000, which is less than 900000, so false.
        return remindTime - System.currentTimeMillis() >= TIME_MIN_INTERVAL;
    }

    /**
     * 调用创建Todo的接口
     */
    private void createTodoList() {

        // A reminder of 0 or less skips the check and sends remindTimeStr as it stands, which may
        // be null or empty.
        if (remindTime > 0 && !checkRemindTime()) {
            Toast.makeText(this, R.string.todo_list_clock_time_limit, Toast.LENGTH_LONG).show();
        } else {
            String content = messageTv.getText().toString().trim();

            CreateTodoListRequest request = new CreateTodoListRequest();
            request.setStatus(STATUS_NO_FINISHED);
            request.setContent(content);
            request.setRemindTime(remindTimeStr);

            if (isEmailAttachment()) {
                request.setAttachmentType(TYPE_EMAIL);
                TodoEmailBean emailBean = new TodoEmailBean();
                // Titles over 40 characters become their first 37 plus "...", which is 40 in all;
                // for example a 50-character title becomes 40.
                String title = emailTitle.length() > 40 ? emailTitle.substring(0, 37) + "..." : emailTitle;
                emailBean.setEmailTitle(title);
                emailBean.setEmailUrl(emailUrl);
                String emailJson = new Gson().toJson(emailBean);
                request.setAttachment(emailJson);
            }

            // The outcome returns through onCreateTodoSuccess or onCreateTodoError.
            presenter.createTodoList(this, request);
        }
    }

    /**
     * 调用更新Todo的接口
     */
    private void updateTodoList() {
        // The lead time is checked only when the reminder changed, so an unchanged reminder that
        // is now within 15 minutes still saves.
        if (remindTime > 0 && (oldRemindTime != remindTime) && !checkRemindTime()) {
            Toast.makeText(this, R.string.todo_list_clock_time_limit, Toast.LENGTH_LONG).show();
        } else {
            UpdateTodoListRequest request = new UpdateTodoListRequest();
            String content = messageTv.getText().toString().trim();
            request.setContent(content);
            // The time is sent only if it changed; a removed reminder gives remindTime 0, which
            // differs from the old value, so an empty string is sent.
            if (oldRemindTime != remindTime) {
                request.setRemindTime(remindTimeStr);
            }
            request.setTodolistId(todoListId);

            presenter.updateTodoList(this, request);
        }
    }

    private boolean isEmailAttachment() {
        // An email attachment is decided by the URL alone.
        return !TextUtils.isEmpty(emailUrl);
    }

    private boolean isTodoCreate() {
        // Create mode means no id, whether null or empty.
        return TextUtils.isEmpty(todoListId);
    }

    @Override
    public void onBackPressed() {
        CommonUtils.hideSoftKeyboard(this);
        //返回时，清除待办会话板的未读数
        clearTodoSessionUnreadState();
        // When opened from a notification, back opens MainActivity with 0 and sets mRecoveryLeap
        // to 1, because the cleared task has nothing behind this activity.
        if (getIntent() != null && getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)) {
            MainActivity.actionStart(TodoListCreateActivity.this, 0);
            MainActivity.mRecoveryLeap = 1;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addListener in onCreate.
        PMConversationManager.getInstance().removeListener(myConversationListener);
    }

    /**
     * 编辑内容事件
     * @param typeId
     */
    private void recordContentInputEvent(int typeId){
        // Each record helper logs the analytics event named by the typeId string, with a label
        // fixed for that helper.
        MoTCAgent.onEvent(TodoListCreateActivity.this,this.getString(typeId),
                this.getString(R.string.labelid_input_content));
    }

    /**
     * 查看附件事件
     * @param typeId
     */
    private void recordViewAttachmentEvent(int typeId){
        MoTCAgent.onEvent(TodoListCreateActivity.this,this.getString(typeId),
                this.getString(R.string.labelid_view_attachment));
    }

    /**
     * 提醒开关事件
     * @param typeId
     */
    private void recordRemindSwitchEvent(int typeId){
        MoTCAgent.onEvent(TodoListCreateActivity.this,this.getString(typeId),
                this.getString(R.string.labelid_remind_switch));
    }

    /**
     * 取消提醒时间事件
     * @param typeId
     */
    private void recordCancelRemindTimeEvent(int typeId){
        MoTCAgent.onEvent(TodoListCreateActivity.this,this.getString(typeId),
                this.getString(R.string.labelid_cancel_remind_time));
    }

    /**
     * 确认提醒时间事件
     * @param typeId
     */
    private void recordSureRemindTimeEvent(int typeId){
        MoTCAgent.onEvent(TodoListCreateActivity.this,this.getString(typeId),
                this.getString(R.string.labelid_ensure_remind_time));
    }

    /**
     * 保存待办、修改待办事件
     * @param typeId
     */
    private void recordSaveTodoEvent(int typeId){
        MoTCAgent.onEvent(TodoListCreateActivity.this,this.getString(typeId),
                this.getString(R.string.labelid_save_todo));
    }
    /**
     * Only onTodoNotifyReceive acts; the other callbacks are left empty.
     */
    private class MyConversationListener implements IConversationListener {

        @Override
        public void onReceive(String s) {

        }

        @Override
        public void onUpdate() {

        }

        @Override
        public void onUpdateForCommand(String commandType, String commandState, Object content) {

        }

        @Override
        public void onTodoNotifyReceive() {
            //收到待办通知时，清除待办未读数
            PALog.i(TAG,"onTodoNotifyReceive clearUnreadTodo");
            clearUnreadTodo();
        }
    }
}
