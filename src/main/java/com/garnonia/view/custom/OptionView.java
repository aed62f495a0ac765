/*
 * A vertical editor for a list of text options, with a count kept between a minimum and an
 * optional maximum. The constructor reads its limits, hint, labels and images from XML attributes
 * and creates the minimum number of rows. The add button and each row's delete button grow and
 * shrink the container within those limits. Each row stores an InputViewHolder as its tag, and
 * getOptions and getOptionsAsArray read the trimmed texts back through that tag in display order.
 */
package com.garnonia.view.custom;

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
import com.garnonia.view.R;

import java.util.ArrayList;
import java.util.List;

public class OptionView extends LinearLayout {

    private final TextView mAddOptionTextView;
    private final LinearLayout mOptionItemContainer;
    private String mHint;
    private String mAddButtonText;
    private int mMinOptionCount;
    private int mMaxOptionCount;
    private int mOptionTextMaxLength;
    private Drawable mAddButtonImage;
    private Drawable mDelButtonImage;
    private OnAddSuccessListener mOnAddSuccessListener;

    public OptionView(Context context) {
        this(context, null);
    }

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.OptionView);
        mHint = ta.getString(R.styleable.OptionView_hint);
        mAddButtonText = ta.getString(R.styleable.OptionView_addButtonText);
        mMinOptionCount = ta.getInt(R.styleable.OptionView_minOptionCount, 0);
        // A value of -1 means there is no upper limit on the number of rows.
        mMaxOptionCount = ta.getInt(R.styleable.OptionView_maxOptionCount, -1);
        // Settings are rejected when the maximum is 0, or when it is set and below the minimum;
        // e.g. min 2 with max 1 throws, while min 2 with max -1 is accepted.
        if (mMaxOptionCount == 0 || (mMaxOptionCount != -1 && mMaxOptionCount < mMinOptionCount))
            throw new IllegalArgumentException("maxOptionCount can not be 0 and must >= minOptionCount");
        // Each option's text is capped at 10 characters unless the attribute sets another length.
        mOptionTextMaxLength = ta.getInt(R.styleable.OptionView_optionTextMaxLength, 10);
        mAddButtonImage = ta.getDrawable(R.styleable.OptionView_addButtonImage);
        mDelButtonImage = ta.getDrawable(R.styleable.OptionView_delButtonImage);
        ta.recycle();

        // The inflated layout must contain optionItemContainer and addOptionTextView, because the
        // next lines look both up.
        LayoutInflater.from(context).inflate(R.layout.base_option_view_layout, this, true);
        mOptionItemContainer = (LinearLayout) findViewById(R.id.optionItemContainer);
        mAddOptionTextView = (TextView) findViewById(R.id.addOptionTextView);
        mAddOptionTextView.setText(mAddButtonText);
        if (mAddButtonImage != null) mAddOptionTextView.setCompoundDrawablesWithIntrinsicBounds(mAddButtonImage, null, null, null);
        mAddOptionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, OptionView.class);
                // A click adds a row only when there is no limit or the row count differs from the
                // maximum; e.g. with a max of 5 and 5 rows, the click does nothing. Direct calls
                // to addOptionInputView skip this check.
                if (mMaxOptionCount == -1 || mOptionItemContainer.getChildCount() != mMaxOptionCount) addOptionInputView();
            }
        });
        // These rows are built before any listener can be registered, so onAddSuccess is not
        // called for them.
        for (int i = 0; i < mMinOptionCount; i++) {
            addOptionInputView();
        }
    }

    public void addOptionInputView() {
        // The row is inflated against this view with attach set to false, so it gets suitable
        // layout params and is then added to the inner container.
        final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.simple_option_input_view_layout, this, false);
        InputViewHolder viewHolder = new InputViewHolder();
        viewHolder.inputEditText = (EditText) itemView.findViewById(R.id.inputEditText);
        viewHolder.inputEditText.setHint(mHint);
        // The LengthFilter stops input beyond mOptionTextMaxLength characters.
        viewHolder.inputEditText.getText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(mOptionTextMaxLength) });
        viewHolder.delButton = (ImageButton) itemView.findViewById(R.id.delButton);
        if (mDelButtonImage != null) viewHolder.delButton.setImageDrawable(mDelButtonImage);
        viewHolder.delButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, OptionView.class);
                // A row is removed only when the count differs from the minimum; e.g. with min 2
                // and 2 rows, delete leaves the row in place.
                if (mOptionItemContainer.getChildCount() != mMinOptionCount) mOptionItemContainer.removeView(itemView);
            }
        });
        itemView.setTag(viewHolder);
        mOptionItemContainer.addView(itemView);
        // The index passed to the listener is that of the row just added, which is the last child.
        if (mOnAddSuccessListener != null) mOnAddSuccessListener.onAddSuccess(mOptionItemContainer.getChildCount() - 1);
    }

    public void setOnAddSuccessListener(OnAddSuccessListener onAddSuccessListener) {
        this.mOnAddSuccessListener = onAddSuccessListener;
    }

    /**
     * Out-of-range indexes return null, as ViewGroup.getChildAt does.
     */
    public View getOptionItemViewAt(int index) {
        return mOptionItemContainer.getChildAt(index);
    }

    /**
     * The result holds one trimmed string per row in display order, and it is empty when there are
     * no rows.
     */
    public List<String> getOptions() {
        List<String> ss = new ArrayList<String>();
        for (int i = 0; i < mOptionItemContainer.getChildCount(); i++) {
            View view = mOptionItemContainer.getChildAt(i);
            EditText editText = ((InputViewHolder) view.getTag()).inputEditText;
            ss.add(editText.getText().toString().trim());
        }
        return ss;
    }

    public String[] getOptionsAsArray() {
        int childCount = mOptionItemContainer.getChildCount();
        String[] ss = new String[childCount];
        for (int i = 0; i < childCount; i++) {
            View view = mOptionItemContainer.getChildAt(i);
            EditText editText = ((InputViewHolder) view.getTag()).inputEditText;
            ss[i] = editText.getText().toString().trim();
        }
        return ss;
    }

    private static class InputViewHolder {

        EditText inputEditText;
        ImageButton delButton;

    }

    public interface OnAddSuccessListener {

        void onAddSuccess(int index);

    }

}
