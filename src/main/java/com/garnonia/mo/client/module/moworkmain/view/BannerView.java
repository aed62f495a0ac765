/*
 * Shows adverts as an auto-rotating image pager with dot indicators. setData builds the adapter,
 * registers a page-change listener, jumps to a far-out start page and queues a six-second delayed
 * message. With two or more adverts the adapter reports Integer.MAX_VALUE pages and folds each
 * position onto the list by modulus. The handler is built with this view as its MessageListener,
 * whose handleMessage advances one page per message. Dragging pauses the rotation and settling
 * restarts it, and every advert tap opens the same work detail screen.
 */
package com.garnonia.mo.client.module.moworkmain.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.UHandlerUtils;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.module.moworkmain.activity.WorkDetailActivity;
import com.garnonia.mo.client.module.moworkmain.bean.AdvertData;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告条View
 *
 */
public class BannerView extends LinearLayout implements UHandlerUtils.MessageListener {

    public BannerView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    /**
     * setData stores this by reference, so getCount reads its live size while mBannerSize stays
     * fixed at setData time.
     */
    private List<AdvertData> mBannerList = new ArrayList<AdvertData>();

    private ViewPagerForNotScroll viewPager;
    private LinearLayout iconLayout;
    /**
     * Modulus for instantiateItem and initIcon; it is at least 2 whenever the endless count
     * applies.
     */
    private int mBannerSize;
    /**
     * Kept so the next setData can unregister it, because addOnPageChangeListener accumulates
     * listeners.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    private Context context;

    private static final int MSG_SHOW_NEXT = 0;
    private boolean isDisable = false;

    /**
     * Passing this ties the handler to the handleMessage below through the MessageListener
     * interface.
     */
    private Handler mHandler = new UHandlerUtils.StaticHandler(this);

    @Override
    public void handleMessage(Message message) {
        // MSG_SHOW_NEXT is the only message handled; the next one is queued when the resulting
        // scroll settles.
        switch (message.what) {
            case MSG_SHOW_NEXT:
                setIndex();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears pending advances so no page change runs after the view is detached.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.my_banner_layout, this);
        viewPager = (ViewPagerForNotScroll) findViewById(R.id.pager_view);
        iconLayout = (LinearLayout) findViewById(R.id.ll_guideView_pager_icon);
    }

    public void setData(final List<AdvertData> bannerList) {
        if (bannerList == null) {
            return;
        }
        mBannerList = bannerList;
        mBannerSize = mBannerList.size();
        viewPager.setAdapter(new MyAdapter());
        // Without this removal every setData would add another listener, and each page change
        // would rebuild the dots and restart the timer once per stale listener. With one or fewer
        // adverts the old listener is dropped and none replaces it.
        if (mPageChangeListener != null) {
            viewPager.removeOnPageChangeListener(mPageChangeListener);
            mPageChangeListener = null;
        }
        // There is nothing to rotate, so the timer is turned off, the dots are hidden and swiping
        // is disabled.
        if (mBannerSize <= 1) {
            cancelTimer();
            iconLayout.setVisibility(View.GONE);
            viewPager.setScroll(false);
        } else {
            viewPager.setScroll(true);
            iconLayout.setVisibility(View.VISIBLE);
            mPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    CrashTrail.getInstance().onPageSelectedEnter(position, BannerView.class);
                    initIcon(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                    // 1 is SCROLL_STATE_DRAGGING, which pauses rotation; other states restart the
                    // six-second countdown, and startTimer's cancel keeps only one pending.
                    if (1 == state) {
                        cancelTimer();
                    } else {
                        if (bannerList.size() > 1) {
                            startTimer();
                        }
                    }
                }
            };
            // Registered before the jump below so the start page selection can draw the dots.
            viewPager.addOnPageChangeListener(mPageChangeListener);
            // The length equals the advert count. Example with 4 adverts: the start page is 4 *
            // 500 = 2000, and 2000 % 4 = 0 shows the first advert.
            final ImageView[] mImageView = new ImageView[bannerList.size()];
            viewPager
                    .setCurrentItem(mImageView.length * 500
                    );// 无限循环
            startTimer();
        }

    }

    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Zero or one banner gives that many pages. Otherwise the count is effectively endless and
            // positions wrap onto the list.
            return mBannerList.size() <= 1 ? mBannerList.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            View view = (View) object;
            ((ViewPager) container).removeView(view);
        }

        /**
         * Position 2001 with 4 adverts maps to entry 1. A null entry or a thrown exception returns
         * an ImageView that was never added to the container.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            final ImageView image = new ImageView(getContext());
            try {
                int realPosition = position % mBannerSize;
                final AdvertData advertData;
                advertData = mBannerList.get(realPosition);

                if (advertData != null) {
                    ImageConfig config = new ImageConfig();
                    config.isCut = true;
                    // A resource id of 0 means the advert has none, so the shared default
                    // background is used.
                    config.mDefaultResId = advertData.getResId() == 0 ? R.drawable.advert_defualt_bg : advertData.getResId();
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Encoding keeps ? and & in the advert's image address from breaking the outer
                    // imageUrl query.
                    String url = MoEnvironment.getInstance().getImageAction() + "?imageUrl=" + Uri.encode(advertData.getImage());
                    //显示图片
                    PAImage.getInstance(context).loadImageUrl(url, config, image);

                    image.setTag(advertData);
                    imageClick(advertData, image);
                    ((ViewPager) container).addView(image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE forces notifyDataSetChanged to recreate all pages.
            return POSITION_NONE;
        }

    }

    /**
     * The click target does not depend on which advert was tapped: every image opens the work
     * detail screen after the tap is recorded.
     */
    public void imageClick(final AdvertData advertData, ImageView image) {
        image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, BannerView.class);
                WorkDetailActivity.actionStart(context);
            }
        });
    }

    //设置下标
    private void initIcon(int index) {
        // Redraws every dot on each call as 5dp squares spaced 5dp apart, with index % mBannerSize
        // focused, e.g. page 2002 with 4 adverts lights dot 2.
        iconLayout.removeAllViews();
        if (mBannerSize <= 1) {

        } else {
            for (int i = 0; i < mBannerSize; i++) {
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 5), DensityUtil.dip2px(getContext(), 5));
                if (i != 0) {
                    params.setMargins(DensityUtil.dip2px(getContext(), 5), 0, 0, 0);
                }
                imageView.setLayoutParams(params);
                if (i == (index % mBannerSize)) {
                    imageView.setBackgroundResource(R.drawable.boot_page_focused);
                } else {
                    imageView.setBackgroundResource(R.drawable.boot_page_unfocused);
                }
                iconLayout.addView(imageView);
            }

        }
    }

    /**
     * Steps one page right; the scroll that follows re-arms the timer through the listener.
     */
    private void setIndex() {
        int index = viewPager.getCurrentItem();
        index += 1;
        viewPager.setCurrentItem(index);
    }

    /**
     * 关闭定时器
     */
    public void cancelTimer() {
        mHandler.removeMessages(MSG_SHOW_NEXT);
    }

    /**
     * 重启 6 秒后的自动轮播
     */
    public void startTimer() {
        // Cancelling before sending keeps only one advance queued.
        cancelTimer();
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT, 6000);
    }

    /**
     * Passing true makes this layout intercept every touch, so the pager and images receive none.
     */
    public void setClickDisable(boolean isEnable) {
        isDisable = isEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isDisable) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
