/*
 * Shows a list of adverts as a swipeable, self-advancing image strip with a row of dots marking
 * the current advert. setData is the entry point. It installs an adapter whose page count is
 * effectively endless for two or more adverts, so positions are wrapped onto the list with a
 * modulus. It then jumps to a large start page so the user can swipe either way. A delayed handler
 * message moves one page right every six seconds, and the pager's scroll-state callback pauses
 * that while the user drags and re-arms it afterwards. Tapping an advert logs an event and may
 * open its link in the in-app web page.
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
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.moworkmain.bean.AdvertData;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.utils.WebViewTools;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告条View
 *
 */
public class AdvertViewPager extends LinearLayout {

    /**
     * Both constructors save the context before initView because the adapter loads images and
     * starts activities through this field.
     */
    public AdvertViewPager(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public AdvertViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    /**
     * setData replaces this by reference, so getCount reads the caller's list live while
     * mBannerSize keeps the size taken at setData time.
     */
    private List<AdvertData> mBannerList = new ArrayList<AdvertData>();

    private ViewPagerForNotScroll viewPager;
    private LinearLayout iconLayout;
    /**
     * Used as the modulus in instantiateItem and initIcon; it is at least 2 whenever the endless
     * page count is in force, so those divisions never see zero on that path.
     */
    private int mBannerSize;

    private Context context;

    private static final int MSG_SHOW_NEXT = 0;
    private boolean isDisable = false;

    /**
     * Works as a one-shot timer: each MSG_SHOW_NEXT advances a single page, and the next message
     * is queued only when that scroll settles (see onPageScrollStateChanged).
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_NEXT:
                    setIndex();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending advance so setIndex does not run on a pager that has left the window.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout, which must happen before the two
        // findViewById lookups.
        LayoutInflater.from(context).inflate(R.layout.my_banner_layout, this);
        viewPager = (ViewPagerForNotScroll) findViewById(R.id.pager_view);
        iconLayout = (LinearLayout) findViewById(R.id.ll_guideView_pager_icon);
    }

    /**
     * Null is ignored and the previous data stays. Example with 3 adverts: the adapter reports
     * Integer.MAX_VALUE pages, the pager starts at 3 * 10000 = 30000, and 30000 % 3 = 0 shows the
     * first advert with about 30000 pages of room to swipe back.
     */
    public void setData(final List<AdvertData> bannerList) {
        if (bannerList == null) {
            return;
        }
        mBannerList = bannerList;
        mBannerSize = mBannerList.size();
        viewPager.setAdapter(new MyAdapter());
        // With zero or one advert there is nothing to rotate, so the timer stops, the dots are
        // hidden and swiping is turned off.
        if (mBannerSize <= 1) {
            cancelTimer();
            iconLayout.setVisibility(View.GONE);
            viewPager.setScroll(false);
        } else {
            viewPager.setScroll(true);
            iconLayout.setVisibility(View.VISIBLE);
            // setOnPageChangeListener keeps a single listener, so a later setData replaces this
            // one rather than adding another.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    CrashTrail.getInstance().onPageSelectedEnter(position, AdvertViewPager.class);
                    // Dots are redrawn only here; the listener is set before the jump to the start
                    // page so that jump can draw them.
                    initIcon(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                    // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so auto-advance pauses while a
                    // finger moves the pager. Settling and idle both call startTimer, which
                    // cancels first, so the countdown restarts six seconds after the last change
                    // and never doubles up.
                    if (1 == state) {
                        cancelTimer();
                    } else {
                        // bannerList is the list from this setData call, captured by the listener.
                        if (bannerList.size() > 1) {
                            startTimer();
                        }
                    }
                }
            });
            // Only the length is read, and it equals the advert count.
            final ImageView[] mImageView = new ImageView[bannerList.size()];
            viewPager
                    .setCurrentItem(mImageView.length * 10000
                    );// 无限循环
            startTimer();
        }

    }

    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One banner gives exactly one page and no banners give none. Otherwise the count is
            // effectively endless, and instantiateItem wraps positions onto the list.
            return mBannerList.size() <= 1 ? mBannerList.size() : Integer.MAX_VALUE;
        }

        /**
         * Each page object is the ImageView itself, so identity decides the match.
         */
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
         * Maps the endless position onto the list, e.g. position 30004 with 3 adverts gives 30004
         * % 3 = 1. A null entry or any exception yields an ImageView that is returned without
         * being added to the container.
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
                    config.isCut = false;

                    config.mDefaultResId = R.drawable.advert_defualt_bg;
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The advert's image address is URI-encoded and passed as the imageUrl query
                    // parameter of the configured image action, so its own ? or & cannot split the
                    // outer query.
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

        /**
         * POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping existing
         * views.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    /**
     * The title is logged as an analytics event on every tap; the redirect page opens only when
     * WebViewTools.isNewWebView is set.
     */
    public void imageClick(final AdvertData advertData, ImageView image) {
        image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, AdvertViewPager.class);
                if (WebViewTools.isNewWebView) {
                    WebViewActivity.actionStart(context, advertData.getRedirectUrl(), advertData.getTitie(), true, true);
                }
                MoTCAgent.onEvent(context, context.getString(R.string.eventid_mainwork_advert), advertData.getTitie());
            }
        });
    }

    //设置下标
    private void initIcon(int index) {
        // Rebuilds all dots on each call as 5dp squares, with a 5dp left gap on all but the first.
        // The dot at index % mBannerSize is focused, e.g. page 30005 with 3 adverts highlights dot
        // 2.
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
     * Moves one page right; with Integer.MAX_VALUE pages the end is never reached in practice. The
     * resulting scroll settles and re-arms the timer.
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
        // Cancelling first keeps at most one advance message pending.
        cancelTimer();
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT, 6000);
    }

    /**
     * Passing true makes onInterceptTouchEvent take every touch, so the pager and advert images
     * stop receiving any.
     */
    public void setClickDisable(boolean isEnable) {
        isDisable = isEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting routes the gesture to this layout's own onTouchEvent instead of to its
        // children.
        if (isDisable) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
