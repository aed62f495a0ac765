/*
 * Builds the frame in code in the constructor, so titles, button texts and listeners can be set
 * before show. The subclass content is asked for only in onCreate, on first show, and placed in
 * the padded middle area. Each of the four buttons carries its index as a tag, and one shared
 * click handler uses that tag to run the button's listener before dismissing. Only buttons 1 and 2
 * can get listeners, so buttons 3 and 4 only close the dialog.
 */
package com.garnonia.mo.client.module.mochat.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog frame: an optional title, the subclass content (createContentView) and a row of up to
 * four buttons split by vertical lines. Button 1 (left) and 2 (right) are shown by default;
 * each button runs its listener, if any, and then dismisses.
 */
public abstract class ABaseDialog extends Dialog implements View.OnClickListener {

    private TextView mTitleView;
    private final Button[] mButtons = new Button[4];
    private final View.OnClickListener[] mListeners = new View.OnClickListener[4];
    private final View[] mLines = new View[3];
    private FrameLayout mContent;

    public ABaseDialog(Context context) {
        super(context);
        // Must come before initFrame sets the content, because the framework refuses window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initFrame();
    }

    /**
     * 对话框内容
     */
    public abstract View createContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = createContentView();
        // A view that already has a parent is left out, since addView throws for it; a null
        // content leaves the middle area empty.
        if (content != null && content.getParent() == null) {
            mContent.addView(content);
        }
        Window window = getWindow();
        if (window != null) {
            // The window background is made clear so only the white frame shows around the
            // content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void initFrame() {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(16);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setPadding(pad, pad, pad, 0);
        // Hidden until setTitleEnable(true); setTitle alone does not show it.
        mTitleView.setVisibility(View.GONE);
        root.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mContent = new FrameLayout(context);
        mContent.setPadding(pad, pad, pad, pad);
        root.addView(mContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setBackgroundColor(0xFFDDDDDD);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < mButtons.length; i++) {
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(0xFFDDDDDD);
                buttons.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                mLines[i - 1] = line;
            }
            Button button = new Button(context);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setTag(i);
            button.setOnClickListener(this);
            // Zero width with weight 1 shares the row equally among the visible buttons, and a
            // GONE button gives up its share, so two visible buttons take half each.
            buttons.addView(button, new LinearLayout.LayoutParams(0, dp(48), 1));
            mButtons[i] = button;
        }
        mButtons[0].setText(android.R.string.cancel);
        mButtons[1].setText(android.R.string.ok);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Buttons 3 and 4 start hidden, together with their leading lines.
        setBtn3Visible(false);
        setBtn4Visible(false);
        // The frame is a fixed 280 dp wide, and its height follows the content.
        super.setContentView(root, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // The cast truncates, so 16 dp at density 2.625 is 42 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        // The tag set in initFrame is the index into mListeners.
        int index = (Integer) v.getTag();
        if (mListeners[index] != null) {
            mListeners[index].onClick(v);
        }
        // Dismisses whether or not a listener is set, and after the listener has run.
        dismiss();
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    @Override
    public void setTitle(int txId) {
        mTitleView.setText(txId);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitleEnable(boolean enable) {
        mTitleView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setBtn1Visible(boolean visible) {
        mButtons[0].setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBtn2Visible(boolean visible) {
        mButtons[1].setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBtn3Visible(boolean visible) {
        mButtons[2].setVisibility(visible ? View.VISIBLE : View.GONE);
        // Also hides or shows the line before the button, so no stray divider is left at the row's
        // end.
        mLines[1].setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBtn4Visible(boolean visible) {
        mButtons[3].setVisibility(visible ? View.VISIBLE : View.GONE);
        mLines[2].setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setVerticalLine1Visible(boolean visible) {
        // This is the line between buttons 1 and 2. The button visibility setters leave it alone,
        // so hiding one of those buttons may also need this call.
        mLines[0].setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBtn1Text(CharSequence text) {
        mButtons[0].setText(text);
    }

    public void setBtn2Text(CharSequence text) {
        mButtons[1].setText(text);
    }

    public void setBtn2TextColor(int color) {
        mButtons[1].setTextColor(color);
    }

    public void setBtn1ClickListener(View.OnClickListener listener) {
        mListeners[0] = listener;
    }

    public void setBtn2ClickListener(View.OnClickListener listener) {
        mListeners[1] = listener;
    }
}
