/*
 * Lays out the chat's function menu as swipeable pages, each page a four-column grid of buttons
 * taken from one inner list of the constructor's list of lists. instantiateItem inflates a page
 * and gives its RecyclerView a FunctionMenuAdapter over that page's items. Taps on enabled buttons
 * pass the item id to the shared callback. In reply mode only items that support replying are
 * enabled; the rest are dimmed and do nothing when tapped. Because getItemPosition returns
 * POSITION_NONE, calling notifyDataSetChanged after a mode change destroys and recreates every
 * page with the new state.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.view.ChatFunctionMenuView;
import com.garnonia.mo.client.module.mochat.view.messageitems.ChatFunctionMenuItem;
import com.garnonia.mo.client.module.mochat.view.recyclerview.Itemdecoration.GridSpacingItemDecoration;

import java.util.List;

public class FunctionMenuPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<List<ChatFunctionMenuItem>> chatFunctionMenuCollections;
    private ChatFunctionMenuView.Callback callback;
    private boolean isReplyMode = false; // 是否在回复消息模式下，此模式下只有支持回复的按钮可用

    public FunctionMenuPagerAdapter(Context context,
                                    List<List<ChatFunctionMenuItem>> chatFunctionMenuCollections, ChatFunctionMenuView.Callback callback) {
        this.mContext = context;
        this.chatFunctionMenuCollections = chatFunctionMenuCollections;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // One page per inner list; an empty outer list gives no pages.
        return chatFunctionMenuCollections.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The object returned by instantiateItem is the page view itself, so an identity
        // comparison is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = generateView(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private View generateView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.chat_function_menu_pager_item, null);
        RecyclerView recyclerView = view.findViewById(R.id.chat_function_grid);
        initRecyclerViewConfig(recyclerView);
        recyclerView.setAdapter(new FunctionMenuAdapter(mContext, chatFunctionMenuCollections.get(position)));
        return view;
    }

    private void initRecyclerViewConfig(RecyclerView recyclerView) {
        // The layout manager and the spacing decoration both use 4 columns, so the two values must
        // change together.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        int spacing = DensityUtil.dip2px(mContext, 8);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, spacing, true));
    }

    class FunctionMenuAdapter extends RecyclerView.Adapter<FunctionMenuAdapter.ViewHolder> {
        private Context context;
        private List<ChatFunctionMenuItem> menuItems;

        public FunctionMenuAdapter(Context context, List<ChatFunctionMenuItem> menuItems) {
            this.context = context;
            this.menuItems = menuItems;
        }

        @Override
        public FunctionMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.chat_bottom_function_menu_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(FunctionMenuAdapter.ViewHolder viewHolder, final int position) {

            if (viewHolder != null) {

                if (isReplyMode) {
                    // Every branch sets the enabled state, both alphas and the click listener
                    // explicitly, because recycled holders would otherwise keep the look or
                    // listener of another item.
                    if (menuItems.get(position).isSupportReplay()) {
                        viewHolder.menuImageView.setEnabled(true);
                        viewHolder.menuImageView.setImageAlpha(255);
                        viewHolder.menuTextView.setAlpha(1.0f);
                        itemOnClick(true, viewHolder);
                    } else {
                        viewHolder.menuImageView.setEnabled(false);
                        // 179 is about 0.7 × 255, so the icon and the text both fade to the same
                        // 70 percent.
                        viewHolder.menuImageView.setImageAlpha(179);
                        viewHolder.menuTextView.setAlpha(0.7f);
                        itemOnClick(false, viewHolder);
                    }
                } else {
                    viewHolder.menuImageView.setEnabled(true);
                    viewHolder.menuImageView.setImageAlpha(255);
                    viewHolder.menuTextView.setAlpha(1.0f);
                    itemOnClick(true, viewHolder);
                }
                // The item id is stored on the button and read back at click time, so the listener
                // always acts for the item the holder is currently bound to.
                viewHolder.menuImageView.setTag(menuItems.get(position).getId());
                viewHolder.menuImageView.setImageResource(menuItems.get(position).getIconResId());
                viewHolder.menuTextView.setText(menuItems.get(position).getNameResId());
            }
        }

        @Override
        public int getItemCount() {
            return menuItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageButton menuImageView;
            TextView menuTextView;

            public ViewHolder(View v) {
                super(v);
                menuImageView = v.findViewById(R.id.menu_image);
                menuTextView = v.findViewById(R.id.menu_text);
            }

        }

        /**
         * Installs or clears the button's listener; disabled items get a null listener, so a tap
         * never reaches the callback.
         */
        private void itemOnClick(boolean isCanActivity, final ViewHolder viewHolder) {
            if (isCanActivity) {
                viewHolder.menuImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the tap to the crash trail before acting on it.
                        CrashTrail.getInstance().onClickEventEnter(view, FunctionMenuPagerAdapter.class);
                        int id = (int) viewHolder.menuImageView.getTag();
                        // An id of 0 is ignored and never reaches the callback.
                        if (id != 0) {
                            callback.onFunctionMenuItemClick(id);
                        }
                    }
                });
            } else {
                viewHolder.menuImageView.setOnClickListener(null);
            }
        }
    }

    public void setIsReplyMode(boolean isReplyMode) {
        // Takes effect only when each cell is next bound; no refresh is triggered here.
        this.isReplyMode = isReplyMode;
    }
}
