/*
 * Keeps a vertical, editable list of option text fields. Each row can be deleted, and an add
 * button appends new rows. Attributes set the hint, add and delete icons, the maximum text length
 * and the row-count limits. The constructor checks the limits and then pre-fills the list with the
 * minimum number of rows. Each row stores an InputViewHolder as its tag, and getOptions and
 * getOptionsAsArray read the trimmed texts back through that tag in row order.
 */
package com.garnonia.mo.client.widgets.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;

import java.util.ArrayList;
import java.util.List;

public class OptionView extends LinearLayout {
	private final LinearLayout mOptionItemContainer;
	private final TextView mAddOptionTextView;

	/**
	 * Applied to every new row as a length filter. Defaults to 10 characters when the attribute is
	 * missing.
	 */
	private int mOptionTextMaxLength;
	private int mMinOptionCount; // 最小选项数量
	private int mMaxOptionCount; // 最大选项数量，若为-1则表示不限，若设置的话只能大于或等于mMinOptionCount
	private String mHint;
	private String mAddButtonText; // 添加按钮文字
	private Drawable mAddButtonImage;
	private Drawable mDelButtonImage;
	
	private OnAddSuccessListener mOnAddSuccessListener;

	public OptionView(Context context) {
		this(context, null);
	}

	public OptionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(VERTICAL);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OptionView);
		this.mHint = typedArray.getString(R.styleable.OptionView_hint);
		this.mAddButtonText = typedArray.getString(R.styleable.OptionView_addButtonText);
		this.mMinOptionCount = typedArray.getInt(R.styleable.OptionView_minOptionCount, 0);
		this.mMaxOptionCount = typedArray.getInt(R.styleable.OptionView_maxOptionCount, -1);
		// Rejects max 0, and any max other than -1 that is below the minimum. For example, min 2
		// with max 1 throws, while min 2 with max -1 is accepted as unlimited.
		if (mMaxOptionCount == 0 || (mMaxOptionCount != -1 && mMaxOptionCount < mMinOptionCount)) {
			throw new IllegalArgumentException("maxOptionCount can not be 0 and must >= minOptionCount");
		}
		this.mOptionTextMaxLength = typedArray.getInt(R.styleable.OptionView_optionTextMaxLength, 10);  
		this.mAddButtonImage = typedArray.getDrawable(R.styleable.OptionView_addButtonImage);
		this.mDelButtonImage = typedArray.getDrawable(R.styleable.OptionView_delButtonImage);
		typedArray.recycle();

		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaches the base layout to this view so the two lookups below can find the container
		// and the add button.
		inflater.inflate(R.layout.base_option_view_layout, this, true);
		this.mOptionItemContainer = (LinearLayout) findViewById(R.id.optionItemContainer);
		this.mAddOptionTextView = (TextView) findViewById(R.id.addOptionTextView);
		mAddOptionTextView.setText(mAddButtonText);
		if (mAddButtonImage != null) {
			mAddOptionTextView.setCompoundDrawablesWithIntrinsicBounds(mAddButtonImage, null, null, null);
		}
		mAddOptionTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v,OptionView.class);
				// Rows start at the minimum count, which is at most the maximum, and clicks add
				// one at a time. The equality check therefore stops the list at exactly the
				// maximum. With -1 there is no cap.
				if (mMaxOptionCount == -1 || mOptionItemContainer.getChildCount() != mMaxOptionCount) {
					addOptionInputView();
				}
			}
		});

		// The listener cannot be set until construction ends, so these initial rows never trigger
		// onAddSuccess.
		for (int i = 0; i < mMinOptionCount; i++) {
			addOptionInputView();
		}
	}

	public void addOptionInputView() {
		// Inflates without attaching so the row can be added to the option container instead of to
		// this view.
		final View inputViewLayout = LayoutInflater.from(getContext()).inflate(
				R.layout.simple_option_input_view_layout, this, false);
		InputViewHolder viewHolder = new InputViewHolder();
		viewHolder.inputEditText = (EditText) inputViewLayout.findViewById(R.id.inputEditText);
		viewHolder.inputEditText.setHint(mHint);
		viewHolder.inputEditText.getText()
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mOptionTextMaxLength) });
		viewHolder.delButton = (ImageButton) inputViewLayout.findViewById(R.id.delButton);
		
		if (mDelButtonImage != null) {
			viewHolder.delButton.setImageDrawable(mDelButtonImage);
		}
		
		viewHolder.delButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v,OptionView.class);
				// Keeps at least the minimum number of rows. With min 2 and two rows, delete does
				// nothing. The closure removes exactly the row this button belongs to.
				if (mOptionItemContainer.getChildCount() != mMinOptionCount) {
					mOptionItemContainer.removeView(inputViewLayout);
				}
			}
		});
		// The holder stored here is what getOptions and getOptionsAsArray read back. Every row
		// must be created through this method for those casts to work.
		inputViewLayout.setTag(viewHolder);
		mOptionItemContainer.addView(inputViewLayout);
		
		// 回调
		if (mOnAddSuccessListener != null) {
			// The new row is always last, so its index is the child count minus one. For example,
			// the third row reports 2.
			mOnAddSuccessListener.onAddSuccess(mOptionItemContainer.getChildCount() - 1);
		}
	}

	public void setOnAddSuccessListener(OnAddSuccessListener onAddSuccessListener) {
		this.mOnAddSuccessListener = onAddSuccessListener;
	}

	/**
	 * 获取指定位置的选项组件
	 */
	public View getOptionItemViewAt(int optionIndex) {
		return mOptionItemContainer.getChildAt(optionIndex);
	}

	/**
	 * Returns the trimmed text of each row in display order. Blank rows are kept as empty strings,
	 * so the list size always equals the row count.
	 */
	public List<String> getOptions() {
		List<String> options = new ArrayList<String>();
		for (int i = 0; i < mOptionItemContainer.getChildCount(); i++) {
			View inputViewLayout = mOptionItemContainer.getChildAt(i);
			InputViewHolder viewHolder = (InputViewHolder) inputViewLayout.getTag();
			String option = viewHolder.inputEditText.getText().toString().trim();
			options.add(option);
		}

		return options;
	}

	/**
	 * Same result as getOptions, but written into an array sized from the row count.
	 */
	public String[] getOptionsAsArray() {
		int childCount = mOptionItemContainer.getChildCount();
		String[] options = new String[childCount];
		for (int i = 0; i < childCount; i++) {
			View inputViewLayout = mOptionItemContainer.getChildAt(i);
			InputViewHolder viewHolder = (InputViewHolder) inputViewLayout.getTag();
			String option = viewHolder.inputEditText.getText().toString().trim();
			options[i] = option;
		}

		return options;
	}

	private static class InputViewHolder {
		EditText inputEditText;
		ImageButton delButton;
	}

	public interface OnAddSuccessListener {
		/**
		 * @param index 刚添加成功的项目索引序号（从0开始）
		 */
		void onAddSuccess(int index);
	}
}
