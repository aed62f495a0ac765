/*
 * Builds the chat emoticon panel: a paging grid of emoticons, one tab button per emoticon set, and
 * a page indicator. dataInit turns each ExpressionType into one or more EmoticonBean pages via
 * add, which also calls addButton for that set's tab. EmoticonAdapter turns each page into a
 * GridView, and the grid's click listeners report picks through Callback. Page changes, tab clicks
 * and the shared oldButton keep the tab highlight and page indicator in step. A long press or a
 * held finger on a GIF grid shows a floating preview above the touched cell, and while it shows
 * the pager stops swiping.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.AnimeUtils;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.bean.EmoticonBean;
import com.garnonia.mo.client.module.mochat.bean.ExpressionType;
import com.garnonia.mo.client.module.mochat.httpmanger.ExpressionHttpManager;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.pingan.core.im.AppGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情控件视图
 */
public class ChatExpressionView extends LinearLayout {

    private static final String TAG = ChatExpressionView.class.getSimpleName();
    
    /** 视图子元素工厂 */
    private LayoutInflater factory;

    private Callback callback;

    private LinearLayout expression_btn_layout;

    private ChatExpressionViewPager expression_pager;

    private PageControlView expressionPageControlView;

    private ArrayList<EmoticonBean> allEmoticon;

    private boolean isNone = false;

    private PopupWindow popupWindow;

    private GifView preViewImage;

    //背景按钮
    private int[] allButtom = {R.drawable.chat_bottom_emoji_bg,
            R.drawable.chat_bottom_rabbitpd_bg
            };

    private ImageButton oldButton;

    private String eventId;

    private String converType;

    /**
     * Grid cell last previewed during a finger move, or -1 when no preview is open; lets ontouch
     * skip re-showing the same cell.
     */
    private int oldPosition = -1;
    
    public ChatExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** 创建之初，做一些初始化操作 */
    private void init() {
        factory = LayoutInflater.from(getContext());

        View.inflate(getContext(), R.layout.chat_content_expression, this);

        expression_pager = (ChatExpressionViewPager) findViewById(R.id.expression_pager);

        expressionPageControlView = (PageControlView) findViewById(R.id.expression_page_control);

        expression_btn_layout = (LinearLayout) findViewById(R.id.expression_btn_layout);
    }
    
    /**
     * Must run before the panel is shown, since the pager has no adapter until dataInit sets one.
     */
    public void preLoadData(boolean isPointTag){
    	dataInit(isPointTag);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void hideEmojiButton() {
        findViewById(R.id.expression_btn_layout).setVisibility(View.GONE);
    }

    public void showEmojiButton() {
        findViewById(R.id.expression_btn_layout).setVisibility(View.VISIBLE);
    }

    public void setNoneNormalEmoji(boolean b) {
        isNone = b;
    }

    @SuppressLint("NewApi")
    private void showPopWindow(View v, int resId) {
        // Turns off pager interception so the finger's moves reach the grid's touch listener
        // rather than swiping pages; dismissPreExpressionView turns it back on.
        if (v != null) {
            expression_pager.setCanMove(false);

            // Only one preview is kept; a new cell replaces the old popup instead of stacking
            // another.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            View view = factory.inflate(R.layout.chat_preview_pop, null);

            preViewImage = (GifView) view.findViewById(R.id.content_view);

            popupWindow = new PopupWindow(view);

            popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popupWindow
                    .setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
            popupWindow.setOutsideTouchable(true);
            if (!CommonUtils.is233Version()) {
                // Applied only when CommonUtils reports the device is not the 2.3.3 version.
                preViewImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 非2.3.3版本使用软件层绘制
            }

            AnimeUtils anUtils = new AnimeUtils();
            Drawable iconDrawable = anUtils.loadDrawableFromResource(getResources(), resId);;
            preViewImage.setBackgroundDrawable(iconDrawable);
            anUtils.startViewAnimation(preViewImage, true);
            /**
             * 获取需要在其上方显示的控件的位置信息
             */
            LinearLayout popUpView = (LinearLayout) popupWindow
                    .getContentView();
            // The popup is not yet laid out, so its content is measured unconstrained to learn the
            // size it will take on screen.
            popUpView.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);
            int popupHeight = popUpView.getMeasuredHeight();
            int popupWidth = popUpView.getMeasuredWidth();
            
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            /**
             * 设置popUpWindow显示的位置
             */
            int showX = location[0] + (v.getWidth() - popupWidth) / 2;
            // Places the popup above the cell, lowered by 20 px so it slightly overlaps the cell's
            // top.
            int showY = location[1] - popupHeight + 20;

            popupWindow
                    .showAtLocation(v, Gravity.START | Gravity.TOP, showX, showY);
        }
    }

    /**
     * Does nothing if no preview is open; otherwise it also re-enables pager swiping and clears
     * oldPosition so the next hold shows a fresh preview.
     */
    private void dismissPreExpressionView() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            expression_pager.setCanMove(true);

            oldPosition = -1;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any finger lift within the panel closes the preview; the event is still passed on so
        // normal clicks work.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                dismissPreExpressionView();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * With isPointTag every type from ExpressionHttpManager's list gets a page group and a tab;
     * otherwise only the emoji2 set is added, using tab image index 0.
     */
    private void dataInit(boolean isPointTag) {
        List<Integer> tempList = new ArrayList<Integer>();
        // 通过Manager方式，获取支持的表情包列表。
        tempList.addAll(ExpressionHttpManager.getInstance().getEmojiList());
        allEmoticon = new ArrayList<EmoticonBean>();
        showEmojiButton();
        if (isPointTag) {
            for (int type : tempList) {
                // Each value is used both as an index into ExpressionType.values() and as the
                // tab's image index and view id, so it must be in range for both ExpressionType
                // and allButtom.
                add(ExpressionType.values()[type], type);
            }
        } else {
            /*
             * 聊天页面的表情键盘弹出时，只需要显示emoji表情即可，其他表情无需加载
             */
        	add(ExpressionType.emoji2, 0);
        }
        // The adapter keeps a reference to the same allEmoticon list this view reads from in its
        // listeners.
        expression_pager.setAdapter(new EmoticonAdapter(getContext(), allEmoticon));
        expression_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                CrashTrail.getInstance().onPageSelectedEnter(position, ChatExpressionView.class);
                // Each page knows its set's page count and its own index within that set, so the
                // indicator shows the position inside the current set, not in the whole pager.
                expressionPageControlView.bindScrollViewGroup(allEmoticon.get(position).getPage(),
                        allEmoticon.get(position).getPageIndex());
                // 改变按钮的样式
                changeButBack((ImageButton) expression_btn_layout.findViewById(allEmoticon.get(position).getButId()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Starts the indicator on the first page; this assumes at least one page was added above.
        expressionPageControlView.bindScrollViewGroup(allEmoticon.get(0).getPage(),
                allEmoticon.get(0).getPageIndex());
    }

    private void loadFromCache(List<Integer> tempList) {
        tempList.clear();
        SharedPreferences sp = AppGlobal.getInstance().getApplicationContext()
                .getSharedPreferences("expression", Context.MODE_PRIVATE);
        int expSize = sp.getInt("expSize", 0);

        for (int i = 0; i < expSize; i++) {
            int index = sp.getInt("exp_" + i, i);
            tempList.add(index);
        }
        if (tempList.size() == 0) {
            tempList.add(0);
        }
    }

    /**
     * Splits one expression set into grid pages. The page count is a ceiling division by the
     * bean's default maxSize: if maxSize were 20 and the set had 45 ids, count = (45 - 1) / 20 + 1
     * = 3 pages holding 20, 20 and 5 items.
     */
    private void add(ExpressionType expressionType, int index) {
        // The tab is tagged with the current list size, which is the pager index of this set's
        // first page, so a tab click jumps to the start of the set.
        addButton(allEmoticon.size(), index);

        EmoticonBean emoticonSum = new EmoticonBean();
        emoticonSum.setType(expressionType.getFlag());
        // A throwaway bean, used only to read the default page size.
        int count = (expressionType.getIds().length - 1) / emoticonSum.getMaxSize() + 1;

        int start = 0;
        for (int i = 0; i < count; i++) {
            EmoticonBean emoticon = new EmoticonBean();

            emoticon.setType(expressionType.getFlag());
            emoticon.setButId(index);

            emoticon.setPage(count);
            emoticon.setPageIndex(i);

            // Only the last page can be short; its maxSize is cut to the ids left so the copies
            // below stay within bounds.
            if (expressionType.getIds().length - start < emoticon.getMaxSize()) {
                emoticon.setMaxSize(expressionType.getIds().length - start);
            }

            // 设置图片数据/标题数据
            if (expressionType.getFlag() == 1) {
                int[] temp = new int[emoticon.getMaxSize() + 1];
                System.arraycopy(expressionType.getIds(), start, temp, 0, emoticon.getMaxSize());
                temp[emoticon.getMaxSize()] = R.drawable.face_del;
                emoticon.setIds(temp);

                String[] titles = new String[emoticon.getMaxSize() + 1];
                System.arraycopy(expressionType.getTitles(), start, titles, 0, emoticon.getMaxSize());
                titles[emoticon.getMaxSize()] = "";
                emoticon.setTitles(titles);
            } else {
                int[] temp = new int[emoticon.getMaxSize()];
                System.arraycopy(expressionType.getIds(), start, temp, 0, emoticon.getMaxSize());
                emoticon.setIds(temp);

                String[] titles = new String[emoticon.getMaxSize()];
                System.arraycopy(expressionType.getTitles(), start, titles, 0, emoticon.getMaxSize());
                emoticon.setTitles(titles);
            }

            // Image and description arrays are optional and are copied for the same slice only
            // when the set has them.
            if (expressionType.getImages() != null) {
                int[] temp = new int[emoticon.getMaxSize()];

                System.arraycopy(expressionType.getImages(), start, temp, 0, emoticon.getMaxSize());
                emoticon.setImages(temp);
            }

            if (expressionType.getDescription() != null) {
                int[] temp = new int[emoticon.getMaxSize()];

                System.arraycopy(expressionType.getDescription(), start, temp, 0, emoticon.getMaxSize());
                emoticon.setDescription(temp);
            }

            // Advances past this page's items so the next page copies the following slice.
            start += emoticon.getMaxSize();

            allEmoticon.add(emoticon);
        }
    }

    /**
     * page is the pager index to jump to on click; index picks the tab image from allButtom and
     * becomes the button's view id.
     */
    private void addButton(int page, int index) {
        // Every tab after the first is preceded by a 1 px wide, 24 dp tall separator line.
        if (expression_btn_layout.getChildCount() != 0) {
            View view = new View(getContext());
            view.setLayoutParams(new LayoutParams(1,
                    DensityUtil.dip2px(getContext(), 24)));
            view.setBackgroundResource(R.color.color_c2c6d1);
            expression_btn_layout.addView(view);
        }

        ImageButton imageBut = new ImageButton(getContext());
        imageBut.setLayoutParams(new LayoutParams(DensityUtil.dip2px(getContext(), 60),
                DensityUtil.dip2px(getContext(), 60)));
        imageBut.setImageDrawable(getResources().getDrawable(allButtom[index]));
        imageBut.setTag(page);
        imageBut.setId(index);
        
        imageBut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ChatExpressionView.class);
                expression_pager.setCurrentItem((Integer) v.getTag());
                changeButBack((ImageButton) v);
            }
        });

        // 设置初始样式
        if (expression_btn_layout.getChildCount() == 0) {
            imageBut.setBackgroundResource(R.color.color_f2f0f0);
            oldButton = imageBut;
        } else {
            imageBut.setBackgroundResource(R.color.color_ffffff);
        }

        expression_btn_layout.addView(imageBut);
    }

    /**
     * Highlights the given tab and restores the plain background on the previously selected one;
     * selecting the same tab again leaves it highlighted.
     */
    private void changeButBack(ImageButton imageBut) {
        // 改变本按钮样式
        imageBut.setBackgroundResource(R.color.color_f2f0f0);

        // 改变上次选中按钮样式
        if (oldButton != null && oldButton != imageBut) {
            oldButton.setBackgroundResource(R.color.color_ffffff);
        }
        oldButton = imageBut;
    }

    /**
     * Always resets eventId to the base express id first. A non-empty type adds a prefix label:
     * "room", for example, gives the group-chat label followed by the express id, while an unknown
     * type adds no prefix. An empty type keeps only the base id.
     */
    public void setConverType(String converType) {
        eventId = getContext().getString(R.string.eventid_express);
        if (!TextUtils.isEmpty(converType)) {
            this.converType = converType;
            switch (converType) {
                case "friends":// 区分是否办公网单聊
                    eventId = getContext().getString(R.string.labelid_chatlist_single_chat);
                    break;
                case "private":
                    eventId = getContext().getString(R.string.labelid_chatlist_private_single_chat);
                    break;
                case "room":// 区分是否办公网群聊
                    eventId = getContext().getString(R.string.labelid_chatlist_group_chat);
                    break;
                case "secret":
                    eventId = getContext().getString(R.string.labelid_chatlist_private_group_chat);
                    break;
                default:
                    eventId = "";
                    break;
            }
            eventId = eventId + getContext().getString(R.string.eventid_express);
        }
    }
    
    /**
     * Handles taps on emoji pages; position indexes the page's titles, so the trailing empty title
     * from add means delete.
     */
    private AdapterView.OnItemClickListener expresssionEmojiItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	CrashTrail.getInstance().onItemClickEnter(view, position, ChatExpressionView.class);
            Adapter adpter = parent.getAdapter();
            EmoticonBean item = (EmoticonBean) adpter.getItem(position);
            String tag = item.getTitles()[position];
            if ("".equals(tag)) {//删除按钮
                if (callback != null) {
                    callback.onEmojiDelete();
                }
            } else {
                if (callback != null) {
                    callback.onEmojiClick(item.getTitles()[position]);
                    MoTCAgent.onEvent(getContext(), eventId,
                            eventId + getContext().getString(R.string.labeild_express_send_emoji));
                }
            }
        }
    };
    
    /**
     * Sends the tapped GIF's title through the callback, then logs an analytics event chosen by
     * set type; types other than 2 to 5 send no event, and nothing happens without a callback.
     */
    private AdapterView.OnItemClickListener expresssionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CrashTrail.getInstance().onItemClickEnter(view, position, ChatExpressionView.class);
            Adapter adpter = parent.getAdapter();
            EmoticonBean item = (EmoticonBean) adpter.getItem(position);
            if (callback != null) {
                callback.onGifClick(item.getTitles()[position]);
                switch (item.getType()) {
                    case 2:
                        MoTCAgent.onEvent(getContext(), eventId, eventId + getContext().getString(R.string.labeild_express_send_rabbit));
                        break;
                    case 3:
                        MoTCAgent.onEvent(getContext(), eventId, eventId + getContext().getString(R.string.labeild_express_send_zombie));
                        break;
                    case 4:
                        MoTCAgent.onEvent(getContext(), eventId, eventId + getContext().getString(R.string.labeild_express_send_poruby));
                        break;
                    case 5:
                        MoTCAgent.onEvent(getContext(), eventId, eventId + getContext().getString(R.string.labeild_express_send_dumpling));
                        break;
                }
            }
        }
    };

    /**
     * Returns true so the long press is consumed and no normal click fires after it.
     */
    private AdapterView.OnItemLongClickListener onGIFEmojiLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adpter = parent.getAdapter();
            EmoticonBean item = (EmoticonBean) adpter.getItem(position);
            int resId = item.getIds()[position];
            showPopWindow(view, resId);
            return true;
        }
    };

    /**
     * Shared by every grid page. While a preview is open it follows the finger across a fixed
     * 4-column, 2-row layout and moves the preview to the cell under it.
     */
    private OnTouchListener ontouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    dismissPreExpressionView();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (popupWindow == null || !popupWindow.isShowing()) break;
                    // 按4列2行的表格计算手指所在的表情位置
                    float x = event.getX();
                    float y = event.getY();
                    int viewWidth = expression_pager.getWidth();
                    // Cell size is taken from the pager's size, e.g. a 400 x 200 pager gives 100 x
                    // 100 cells, and a finger at (250, 130) maps to row 1, column 2, position 1 *
                    // 4 + 2 = 6.
                    int width = viewWidth / 4;

                    float viewHeight = expression_pager.getHeight();
                    int height = (int) viewHeight / 2;
                    int currentLine = (int) y / height;
                    int currentRow = (int) x / width;
                    int currentPosition = currentLine * 4 + currentRow;
                    if (currentPosition < 0) {
                        dismissPreExpressionView();
                        return true;
                    }
                    GridView grv = (GridView) v;
                    if ( grv == null) {
                        return true;
                    }
                    // Skips the work while the finger stays on the same cell, and ignores
                    // positions past the grid's child views.
                    if (oldPosition != currentPosition && currentPosition < grv.getChildCount()) {
                        View view = grv.getChildAt(currentPosition);
                        // Ids are read from the pager's current page, which is the page this grid
                        // shows while the pager cannot swipe.
                        EmoticonBean emoticonBean = allEmoticon.get(expression_pager.getCurrentItem());
                        int resId = emoticonBean.getIds()[currentPosition];
                        showPopWindow(view, resId);
                        oldPosition = currentPosition;
                    }
                    // The move is consumed only while a preview is open; otherwise it falls
                    // through to return false and the grid handles it normally.
                    return true;
            }
            return false;
        }
    };

    /**
     * Creates one GridView per EmoticonBean page, picking the grid adapter and listeners by the
     * page's type.
     */
    public class EmoticonAdapter extends PagerAdapter {

        private ArrayList<EmoticonBean> allEmoticon;

        public EmoticonAdapter(Context context, ArrayList<EmoticonBean> allEmoticon) {
            this.allEmoticon = allEmoticon;
        }

        @Override
        public int getCount() {
            return allEmoticon.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so the key and the view are compared
            // by identity.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getView(position);
            view.setTag(position);
            container.addView(view);

            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so notifyDataSetChanged rebuilds all pages instead of
            // reusing them.
            return POSITION_NONE;
        }

        /**
         * 根据表情数据源初始化页面数据
         */
        private View getView(int position) {
            GridView gridView = (GridView) factory.inflate(R.layout.expression_grid_view, null);
            
            // Type 1 pages use EmojiAdapter and tap only; every other type uses TuzikAdapter and
            // also gets the long-press preview.
            if (allEmoticon.get(position).getType() == 1) {
                gridView.setAdapter(new EmojiAdapter(getContext(), allEmoticon.get(position)));
                gridView.setOnItemClickListener(expresssionEmojiItemClickListener);
            } else {
                gridView.setAdapter(new TuzikAdapter(getContext(), allEmoticon.get(position)));
                gridView.setOnItemClickListener(expresssionClickListener);
                gridView.setOnItemLongClickListener(onGIFEmojiLongClick);
            }
            
            gridView.setNumColumns(allEmoticon.get(position).getNumCoumt());
            
            gridView.setTag(position);
            gridView.setOnTouchListener(ontouch);
            return gridView;
        }
    }

    public interface Callback {
        void onEmojiDelete();

        void onEmojiClick(String text);

        void onGifClick(String data);
    }
}
