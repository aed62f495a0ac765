/*
 * Abstract activity base that replaces the action bar's custom view with the actionbar_back layout
 * and keeps references to its title, left text, right text and image, close controls, number label
 * and divider. onCreate looks these views up once, so every setter here assumes onCreate has
 * already run; only the setTitle overrides check for a missing view. The three close text views
 * call onClickClose, an empty hook for subclasses, while the close image finishes the activity
 * directly. The other onClick methods are overridable hooks with empty bodies, except onClickLeft,
 * which goes back.
 */
package com.garnonia.mo.client.base.basemo;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;

public abstract class BackActivity extends BaseActivity {
    /**
     * Root of the custom action bar; setHeaderViewVisibility and setTitleBack act on it.
     */
    public RelativeLayout root;
    private ViewGroup rightContainer;
    private ViewGroup rightImageContainer;
    protected TextView titleView;
    protected TextView leftTextView;
    private ImageView mClose_imageview;
    protected TextView rightTextView;
    private TextView sipNumView;
    private ImageView rightImageView;
    private TextView back_close;
    private LinearLayout layout_divider_yellowline;
    public ActionBar bar;
    private View weixinShareContainer;
    private TextView back_close_container;
    private TextView back_cancle_container;
    private View unReadSignView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom view is installed on the framework action bar and then read back, so the ids
        // below are searched inside that inflated layout.
        bar = getActionBar();
        bar.setCustomView(R.layout.actionbar_back);
        View view = bar.getCustomView();

        root = (RelativeLayout) view.findViewById(R.id.back_actionbar_container);

        leftTextView = (TextView) view.findViewById(R.id.back_left_container);
        mClose_imageview = (ImageView) view.findViewById(R.id.close_imageview);
        rightTextView = (TextView) view.findViewById(R.id.back_right_text);
        back_close = (TextView) view.findViewById(R.id.back_close);
        rightContainer = (ViewGroup) view.findViewById(R.id.back_right_container);
        rightImageContainer = (ViewGroup) view.findViewById(R.id.back_right_image_container);
        rightImageView = (ImageView) view.findViewById(R.id.back_right_image);
        titleView = (TextView) view.findViewById(R.id.back_title);
        // The bar starts with the activity title; later setTitle calls keep it in step through the
        // overrides below.
        titleView.setText(getTitle());
        sipNumView = (TextView) view.findViewById(R.id.ip_number);
        layout_divider_yellowline = (LinearLayout) view.findViewById(R.id.layout_divider_yellowline);
        // Unlike the other bar views, this view and the share container are looked up through the
        // activity's findViewById rather than inside the bar view.
        unReadSignView = findViewById(R.id.unread_sign_view);

        weixinShareContainer = findViewById(R.id.weixin_share_container);
        back_close_container = (TextView) view.findViewById(R.id.back_close_container);
        back_cancle_container = (TextView) view.findViewById(R.id.back_cancle_container);

        back_cancle_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Each of these listeners first reports the click to the CrashTrail agent, then
                // hands it to the shared close hook, so the cancel, close-container and close
                // views behave alike.
                CrashTrail.getInstance().onClickEventEnter(v, BackActivity.class);
                onClickClose(v);
            }
        });
        back_close_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                CrashTrail.getInstance().onClickEventEnter(v, BackActivity.class);
                onClickClose(v);
            }
        });
        back_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                CrashTrail.getInstance().onClickEventEnter(v, BackActivity.class);
                onClickClose(v);
            }
        });
        mClose_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                CrashTrail.getInstance().onClickEventEnter(v, BackActivity.class);
                // The close image skips the hook and ends the activity straight away.
                onClickImageClose();
            }
        });
        // The left text starts empty; subclasses fill it with setLeftText or show an icon with
        // setLeftIcon.
        leftTextView.setText("");
    }


    private void onClickImageClose() {
        finish();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The null check covers calls made before onCreate has assigned titleView; the activity
        // title is still set through super.
        if (titleView != null)
            titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (titleView != null)
            titleView.setText(titleId);
    }

    public int getContentId() {
        return android.R.id.content;
    }

    public void setLeftIcon(int resId) {
        // Puts the drawable on the left side of the left text at its intrinsic size; 0 for the
        // other sides means no drawable there.
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setLeftText(int resId) {
        leftTextView.setText(resId);
    }

    public void setHeaderViewVisibility(int visibility) {
        root.setVisibility(visibility);
    }

    public void setTitleBack(int actionBgId, int textColorAndTitleColor) {
        root.setBackgroundResource(actionBgId);
        back_close.setTextColor(textColorAndTitleColor);
        titleView.setTextColor(textColorAndTitleColor);
    }

    public void setLeftVisibility(int visibility) {
        UiUtilities.setVisibilitySafe(leftTextView, visibility);
    }

    public ViewGroup getRightContainer() {
        return rightContainer;
    }

    /**
     * Removes whatever the right container held before, so afterwards it holds only the given
     * view.
     */
    public void setCustomRightView(View view) {
        rightContainer.removeAllViews();
        rightContainer.addView(view);
    }

    public void setRightTextVisibility(int visibility) {
        UiUtilities.setVisibilitySafe(rightTextView, visibility);
    }

    public void setRightTextEnabled(boolean enabled) {
        UiUtilities.setEnabledSafe(rightTextView, enabled);
    }

    public void setRightText(CharSequence text) {
        rightTextView.setText(text);
    }

    public void setRightText(int resId) {
        rightTextView.setText(resId);
    }

    public void setRightTextColor(int colorId) {
        rightTextView.setTextColor(colorId);
    }

    /**
     * Enables or disables the right text and switches its color with it: disabled uses
     * color_ffffff, enabled uses color_2D81FF, both read from resources on each call.
     */
    public void setRightTextEnableWithColor(boolean enable) {
        UiUtilities.setEnabledSafe(rightTextView, enable);
        if (!enable) {
            setRightTextColor(getResources().getColor(R.color.color_ffffff));
        } else {
            setRightTextColor(getResources().getColor(R.color.color_2D81FF));
        }
    }

    public void setRightImageVisibility(int visibility) {
        // Hides or shows the whole container around the right image, not just the image.
        UiUtilities.setVisibilitySafe(rightImageContainer, visibility);
    }

    public void setleftImageVisibility(int visibility) {
        UiUtilities.setVisibilitySafe(mClose_imageview, visibility);
    }

    public void setRightImage(int resId) {
        rightImageView.setImageResource(resId);
    }

    public void setWeixinShareVisibility(int visibility) {
        UiUtilities.setVisibilitySafe(weixinShareContainer, visibility);
    }

    public void setFavoriteUnReadSignVisibility(int visibility) {
        UiUtilities.setVisibilitySafe(unReadSignView, visibility);
    }

    /**
     * The default left action runs the normal back handling; override to change it.
     */
    public void onClickLeft(View v) {
        onBackPressed();
    }

    public void onClickRight(View v) {

    }

    public void onClickRightImage(View v) {

    }

    public void onClickShare(View v) {
    }

    public void setSipNumber(CharSequence number) {
        sipNumView.setText(number);
    }

    public void setSipNumberVisibility(int visibility) {
        UiUtilities.setVisibilitySafe(sipNumView, visibility);
    }

    public void setCloserVisibility(int visibility) {
        UiUtilities.setVisibilitySafe(back_close_container, visibility);
    }

    public void setCancleVisibility(int visibility) {
        UiUtilities.setVisibilitySafe(back_cancle_container, visibility);
    }


    public void setCloseBackVisibility(int visibility) {
        UiUtilities.setVisibilitySafe(back_close, visibility);
    }

    public void setYellowLineVisibility(int visibility) {
        UiUtilities.setVisibilitySafe(layout_divider_yellowline, visibility);
    }

    /**
     * Empty hook run by the three close text views; subclasses override it to react.
     */
    public void onClickClose(View v) {

    }

    /**
     * Only changes whether the right text takes clicks; its enabled state and color stay as they
     * are.
     */
    public void onRightTextClick(boolean canClick) {
        rightTextView.setClickable(canClick);
    }
}
