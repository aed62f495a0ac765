/*
 * Binds a to-do list in which one optional row toggles whether finished items are shown. Every
 * other row is a swipeable item with a completion checkbox, a reminder, an attachment marker and
 * an overdue label. isShowFinishButtonRow picks the toggle row's position from hasFinished and
 * unFinishedTodoCount, and both getItemViewLayoutId and convert call it so layout and binding
 * agree. Clicking the toggle flips isShowed and reports the new state to the FinishedListener.
 * showFinishedBtn and minusUnFinishedTodoCount change the same state from outside.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.DateFormatUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.activity.ToDoListActivity;
import com.garnonia.mo.client.module.mochat.activity.TodoListCreateActivity;
import com.garnonia.mo.client.module.mochat.bean.TodoBean;
import com.garnonia.mo.client.module.mochat.util.TextParserUtils;
import com.garnonia.view.custom.CancelTextView;
import com.garnonia.view.custom.classicalrefreshrecyclerview.adapter.BaseViewHolder;
import com.garnonia.view.custom.classicalrefreshrecyclerview.adapter.SuperBaseAdapter;
import com.garnonia.view.custom.classicalrefreshrecyclerview.recycleview.swipemenu.SuperSwipeMenuLayout;
import com.pingan.core.im.log.PALog;

import java.util.Date;
import java.util.List;

public class TodoListAdapter extends SuperBaseAdapter<TodoBean> {
	private TextParserUtils mTextParser;
	private boolean isCreateMode;
	private List<TodoBean> datas;
	/**
	 * Whether finished items are currently shown; drives the toggle row's label and which listener
	 * callback fires.
	 */
	private boolean isShowed;
	/**
	 * When false there is no toggle row at all.
	 */
	private boolean hasFinished;

	/**
	 * The toggle row sits at this index when it is positive.
	 */
	private int unFinishedTodoCount;
	private Context context;
	private ToDoListActivity.FinishedListener finishedListener;

	public void setFinishedListener(ToDoListActivity.FinishedListener finishedListener) {
		this.finishedListener = finishedListener;
	}

	/**
	 * 控制取消完成按钮是否已显示
	 *
	 * @param isFinished
	 */
	public void showFinishedBtn(boolean isFinished) {
		// Resets to the collapsed state; isFinished decides whether a toggle row exists.
		this.isShowed = false;
		this.hasFinished = isFinished;
	}

	public void minusUnFinishedTodoCount() {
		// Lowers the index of the toggle row, e.g. from 3 to 2, which takes effect when rows are
		// bound again.
		this.unFinishedTodoCount--;
	}

	public void setIsCreateMode(boolean isCreateMode) {
		this.isCreateMode = isCreateMode;
	}

	public TodoListAdapter(Context context,
						   List<TodoBean> datas, int unFinishedTodoCount, boolean isFinished) {
		super(context, datas);

		// Finished items start shown when nothing is unfinished and the list holds more than one
		// entry.
		if (unFinishedTodoCount <= 0 && datas.size() > 1) {
			this.isShowed = true;
		}

		this.unFinishedTodoCount = unFinishedTodoCount;
		this.hasFinished = isFinished;
		this.context = context;
		mTextParser = new TextParserUtils(context);
		this.datas = datas;
	}

	@Override
	protected void convert(BaseViewHolder holder, final TodoBean item, final int position) {
		// The toggle row shows the hide label in color_015FFF with arrow_wanshang3 when finished
		// items are shown, and otherwise the show label in color_999999 with arrow_wanxia2.
		if (isShowFinishButtonRow(position)) {
			TextView tvShowFinished = ((TextView) holder.getView(R.id.tv_show_finished));
			if (isShowed) {
				tvShowFinished.setText(context.getString(R.string.hide_finished_todo_list));
				tvShowFinished.setTextColor(context.getResources().getColor(R.color.color_015FFF));
				Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_wanshang3);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvShowFinished.setCompoundDrawables(null, null, drawable, null);
			} else {
				tvShowFinished.setText(context.getString(R.string.show_finished_todo_list));
				tvShowFinished.setTextColor(context.getResources().getColor(R.color.color_999999));
				Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_wanxia2);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvShowFinished.setCompoundDrawables(null, null, drawable, null);
			}
			holder.getView(R.id.tv_show_finished).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CrashTrail.getInstance().onClickEventEnter(view, TodoListAdapter.class);
					TextView textView = ((TextView) view);
					// State flips first so label and callback both use the new value; the label is
					// restyled here only while unfinished items exist, otherwise it keeps its look
					// until the row is bound again.
					isShowed = !isShowed;
					if (unFinishedTodoCount > 0) {
						if (isShowed) {
							textView.setText(context.getString(R.string.hide_finished_todo_list));
							textView.setTextColor(context.getResources().getColor(R.color.color_015FFF));
							Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_wanshang3);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							textView.setCompoundDrawables(null, null, drawable, null);
						} else {
							textView.setText(context.getString(R.string.show_finished_todo_list));
							textView.setTextColor(context.getResources().getColor(R.color.color_999999));
							Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_wanxia2);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							textView.setCompoundDrawables(null, null, drawable, null);
						}
					}

					// Listener is optional; the callback matches the new isShowed.
					if (finishedListener != null) {
						if (isShowed) {
							finishedListener.showFinished();
						} else {
							finishedListener.hideFinished();
						}
					}
				}
			});
		} else {
			((SuperSwipeMenuLayout) holder.itemView).setSwipeEnable(true);

			// Swipe is re-enabled above because the view may be recycled. Any status other than
			// "0" checks the box and greys the summary, while only STATUS_FINISHED locks the
			// checkbox and marks the summary cancelled.
			String status = item.getStatus();
			boolean isChecked = TodoListCreateActivity.STATUS_FINISHED.equals(status);
			boolean isShowOverDue;
			if ("0".equals(status)) {
				//未完成
				isShowOverDue = false;
			} else {
				isShowOverDue = true;
			}
			CheckBox checkBox = (CheckBox) holder.getView(R.id.finish_btn);
			checkBox.setChecked(isShowOverDue);
			// Disabled in create mode; a finished item stays disabled and unclickable in any mode.
			checkBox.setEnabled(isCreateMode ? false : true);
			if (isChecked) { //已完成
				checkBox.setClickable(false);
				checkBox.setEnabled(false);
			}

			// Black summary text for status "0", color_999999 otherwise.
			int tvTextColor = context.getResources().getColor(R.color.color_000000);
			tvTextColor = isShowOverDue ? context
					.getResources().getColor(R.color.color_999999) : tvTextColor;

			((CancelTextView) holder.getView(R.id.tv_summary)).setTextColor(tvTextColor);
			((CancelTextView) holder.getView(R.id.tv_summary)).setIsCancel(isChecked);

			// Clock and attachment visibility are set in both branches because rows are recycled.
			if (TextUtils.isEmpty(item.getRemindTime())) {
				holder.getView(R.id.tv_clock).setVisibility(View.GONE);
			} else {
				holder.getView(R.id.tv_clock).setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(item.getAttachmentType())) {
				holder.getView(R.id.iv_attachment).setVisibility(View.GONE);
			} else {
				holder.getView(R.id.iv_attachment).setVisibility(View.VISIBLE);
			}
			// An empty content clears tv_summary, because rows are recycled.
			if (!TextUtils.isEmpty(item.getContent())) {
				holder.setText(R.id.tv_summary, mTextParser.emojiParser(item.getContent(), mTextParser.getExpressionSize()));
			} else {
				holder.setText(R.id.tv_summary, "");
			}
			// Fresh OnItemChildClickListener instances are attached on each bind to the content,
			// checkbox, container and delete views.
			holder.setText(R.id.tv_clock, item.getRemindTime())
					.setOnClickListener(R.id.ll_content, new OnItemChildClickListener())
					.setOnClickListener(R.id.finish_btn, new OnItemChildClickListener())
					.setOnClickListener(R.id.ll_container, new OnItemChildClickListener())
					.setOnClickListener(R.id.btDelete, new OnItemChildClickListener());
			// The remind time is parsed as yyyy-MM-dd HH:mm; the emptiness test comes first, so
			// date is used only when a reminder exists. Overdue shows when that moment is now or
			// past and the item is not finished.
			Date date = DateFormatUtil.parseDate(item.getRemindTime(), "yyyy-MM-dd HH:mm");
			if (!TextUtils.isEmpty(item.getRemindTime()) && date.getTime() <= System.currentTimeMillis() && !isChecked) {
				holder.getView(R.id.tv_overdue).setVisibility(View.VISIBLE);
			} else {
				holder.getView(R.id.tv_overdue).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected int getItemViewLayoutId(int position, TodoBean item) {
		// Toggle row gets the button layout and every other row the swipe-menu layout, by the same
		// test convert uses.
		return isShowFinishButtonRow(position) ? R.layout.item_todo_show_finish_btn : R.layout.item_todo_swipemenu_layout;
	}

	private boolean isShowFinishButtonRow(int position) {
		// True only when finished items exist: with no unfinished items the toggle is row 0,
		// otherwise it sits at index unFinishedTodoCount, e.g. a count of 3 puts it at position 3
		// after rows 0 to 2.
		return hasFinished && ((unFinishedTodoCount <= 0 && position == 0) || (unFinishedTodoCount > 0 && position == unFinishedTodoCount));
	}

	@Override
	public int getItemCount() {
		// Count comes from the base adapter and is logged under tag "test" on each call.
		int count = super.getItemCount();
		PALog.i("test", count + "");
		return count;
	}
}
