/*
 * Input bar for creating a to-do item: a text field capped at 100 characters, a label showing how
 * many characters remain, a reminder clock and a commit button. Typing updates the count and
 * enables commit only for non-blank text. The clock hides the bar and opens a date picker, whose
 * result sets remindTime and its string form. Commit checks that any reminder is at least 15
 * minutes ahead, then passes the trimmed text and the reminder string to the CallBack.
 * clearSetting resets everything for the next item.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.DateFormatUtil;
import com.garnonia.lib.androidtools.util.DateUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.widgets.views.TodoListDatePickerView;

@Instrumented
public class TodoListBottomView extends LinearLayout implements TextWatcher, View.OnClickListener {

    /**
     * Minimum lead time for a reminder, 900000 ms; it serves as both the picker's default offset
     * and the commit check.
     */
    private static long TIME_MIN_INTERVAL = 15 * 60 * 1000;
    private static int MAX_LENGTH = 100;

    private EditText messageTv;
    private View rootView;
    private TextView restCountTv;
    private ImageView clockBtn;
    private TextView clockTv;
    private ImageView commitBtn;

    private Context mContext;

    private TodoListDatePickerView todoListDatePickerView;

    private long remindTime;
    private String remindTimeStr;
    private CallBack mCallback;

    /**
     * Only this constructor inflates the layout and wires the listeners; inflation from XML goes
     * through this two-argument form.
     */
    public TodoListBottomView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.mContext = context;
        initView();
    }

    public TodoListBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TodoListBottomView(Context context) {
        super(context, null);
    }

    private void initView() {
        inflate(getContext(), R.layout.todo_bottom_create_view, this);
        rootView = findViewById(R.id.root_view);
        messageTv = (EditText) findViewById(R.id.et_message);
        restCountTv = (TextView) findViewById(R.id.tv_rest_of_count);
        clockBtn = (ImageView) findViewById(R.id.iv_clock);
        clockTv = (TextView) findViewById(R.id.tv_clock);
        commitBtn = (ImageView) findViewById(R.id.iv_commit);

        // Commit starts disabled because the field starts empty; afterTextChanged toggles it.
        commitBtn.setEnabled(false);
        messageTv.addTextChangedListener(this);
        messageTv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        clockBtn.setOnClickListener(this);
        clockTv.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    public CallBack getmCallback() {
        return mCallback;
    }

    public void setmCallback(CallBack mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, TodoListBottomView.class);
        switch (v.getId()){
            case R.id.iv_clock:
            case R.id.tv_clock:{
                recordSetRemindTimeEvent();
                // The bar stays hidden while the picker shows; the picker's dismiss listener makes
                // it visible again.
                rootView.setVisibility(GONE);
                showTimePicker();
            }break;
            case R.id.iv_commit:{
                // A remindTime of 0 means no reminder and skips the check. The picker may have
                // been confirmed long before commit, so the time is checked again here; if it is
                // too close, a toast shows and nothing is created.
                if (remindTime > 0 && !checkRemindTime()) {
                    Toast.makeText(mContext, R.string.todo_list_clock_time_limit, Toast.LENGTH_LONG).show();
                    break;
                }
                recordSaveTodoEvent();
                if (mCallback != null) {
                    // remindTimeStr is null after clearSetting, empty after the picker's remove
                    // action, or "yyyy/MM/dd HH:mm" when a reminder is set.
                    mCallback.onTodoCreate(messageTv.getText().toString().trim(), remindTimeStr);
                }
            }break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The remaining count uses the trimmed text: "  hi " has length 2 and shows 98. The length
        // filter caps raw input at 100, so the value never goes below 0.
        int count_tmp = s.toString().trim().length();
        restCountTv.setText(String.valueOf(MAX_LENGTH - count_tmp));
        recordContentInputEvent();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Blank or whitespace-only text keeps commit disabled and shows the disabled icon.
        boolean enable = s.toString().trim().length() > 0;
        commitBtn.setEnabled(enable);
        if (enable) {
            commitBtn.setImageDrawable(getResources().getDrawable(R.drawable.daiban_comfirm));
        }else {
            commitBtn.setImageDrawable(getResources().getDrawable(R.drawable.daiban_comfirm_disable));
        }
    }

    private void showTimePicker() {
        // The picker opens at now plus 15 minutes; it is built once, and later calls only reset
        // its date.
        long currentTimeMillis = System.currentTimeMillis() + TIME_MIN_INTERVAL;
        if (todoListDatePickerView == null) {
            todoListDatePickerView = new TodoListDatePickerView(mContext, new TodoListDatePickerView.ResultHandler() {
                @Override
                public void handle(long time) {
                    recordSureRemindTimeEvent();
                    remindTime = time;
                    // The callback gets the slash format, while the label shows the display
                    // format.
                    remindTimeStr = DateFormatUtil.format(remindTime, "yyyy/MM/dd HH:mm");
                    clockTv.setText(DateFormatUtil.format(time, "yyyy年MM月dd日 HH:mm"));
                    clockBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gtd_icon_timereminder_selected));
                }

                @Override
                public void cancle() {
                    recordClearRemindTimeEvent();
                    // The remove action clears the reminder; onDismiss then resets the label and
                    // icon.
                    remindTime = 0;
                    remindTimeStr = "";
                }
            }, DateUtil.getDate(currentTimeMillis), R.string.todo_list_picker_time_remove, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on every dismiss, so any path that leaves remindTime at 0 restores the
                    // empty label and the plain clock icon.
                    if (remindTime <= 0) {
                        clockTv.setText("");
                        clockBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gtd_icon_timereminder));
                    }
                    rootView.setVisibility(VISIBLE);
                }
            });
        }else {
            todoListDatePickerView.setData(DateUtil.getDate(currentTimeMillis));
        }
        todoListDatePickerView.show();
    }

    public EditText getMessageTv() {
        return messageTv;
    }

    public interface CallBack {
        void onTodoCreate(String content, String remindTime);
    }

    public void setEditRequestFocus() {
        messageTv.requestFocus();
    }

    public void clearSetting() {
        remindTime = 0;
        remindTimeStr = null;
        messageTv.setText("");
        clockTv.setText("");
        clockBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gtd_icon_timereminder));
    }

    private boolean checkRemindTime() {
        // Example: a reminder 10 minutes ahead gives 600000, below 900000, so commit is refused.
        return remindTime - System.currentTimeMillis() >= TIME_MIN_INTERVAL;
    }

    private void recordSetRemindTimeEvent() {
    }

    private void recordSureRemindTimeEvent() {
    }

    private void recordClearRemindTimeEvent() {
    }

    private void recordContentInputEvent() {
    }

    private void recordSaveTodoEvent() {
    }
}
