/*
 * Shows a sticker message as an animated GIF in a GifView, with no bubble background. onBind picks
 * the source: a built-in expression found by the lowercased gif name, otherwise the message's
 * local file, otherwise a placeholder plus a download request to the chat session. loadGifView
 * shows a first frame at once and then starts a LoadGifDrawableTask that loads the full drawable
 * and starts the animation when it is done. The holder keeps one current task in mAsyncTask and
 * cancels the earlier one before replacing it, and the task reuses the holder's anime helper and
 * gifview.
 */
package com.garnonia.mo.client.module.mochat.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.garnonia.lib.androidtools.tool.imagefecher.AsyncTask;
import com.garnonia.lib.androidtools.util.AnimeUtils;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.holder.base.MessageViewHolder;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.view.Expression;
import com.garnonia.mo.client.module.mochat.view.GifView;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuDelete;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuForward;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuMore;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuRecall;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageTietu;

import java.util.ArrayList;
import java.util.List;

public class TieTuMessageViewHolder extends MessageViewHolder {
    /**
     * Shared between loadGifView, for the quick first frame, and LoadGifDrawableTask, for the full
     * drawable and animation.
     */
    private AnimeUtils anime;
    private Drawable drawable;
    private GifView gifview;
    /**
     * The most recent background load for this holder.
     */
    private LoadGifDrawableTask mAsyncTask;

    public TieTuMessageViewHolder(Context context, View emptyView, ChatSessionDecorator chatSessionDecorator) {
        super(context, emptyView, chatSessionDecorator);
        initView(emptyView);
        initData();

    }

    private void initView(View emptyView) {
        gifview = emptyView.findViewById(R.id.gifview);

    }

    private void initData() {
        anime = new AnimeUtils();
    }

    @Override
    protected boolean isShowBackground() {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.chat_message_item_expression;
    }

    @Override
    public void onBind(BaseChatMessage message) {
        if (message != null) {
            ChatMessageTietu chatMessage = (ChatMessageTietu) message;
            String gifName = chatMessage.getGifName();
            if (!TextUtils.isEmpty(gifName)) {

                // A result of -1 means no built-in expression matches. Lowercasing first makes
                // names differing only in case give the same lookup.
                int id = Expression.getGifExpressionName(gifName.toLowerCase());

                // The tag holds the unlowercased name, and loadGifView checks it before starting
                // the background load.
                gifview.setTag(gifName);

                if (-1 != id) {
                    loadGifView(false, id, "", gifName);
                } else if (!TextUtil.isEmpty(chatMessage.getmLocalPath())) {
                    // The -1 id is passed through but not used, because isFile selects the file
                    // path.
                    loadGifView(true, id, chatMessage.getmLocalPath(), gifName);
                } else {
                    // With no resource and no file yet, any earlier load is cancelled, the
                    // placeholder is shown, and the file is requested.
                    if (null != mAsyncTask) {
                        mAsyncTask.cancel(true);
                    }
                    gifview.setBackgroundResource(R.drawable.default_center);
                    loadGifFile(chatMessage);
                }
            }
        }
    }

    private void loadGifView(boolean isFile, int resId, String path, String gifName) {
        if(!CommonUtils.is233Version()){
            gifview.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
        if (!isFile) {
            // Only the first frame is loaded here, synchronously, so something shows right away. A
            // file that cannot be read falls back to default_center.
            drawable = anime.loadDrawableFirstFromResource(mContext.getResources(), resId);
        } else {
            drawable = anime.loadDrawableFirstFromFile(mContext.getResources(), path, R.drawable.default_center);
        }
        gifview.setBackgroundDrawable(drawable);
        /**
         * 图片加载
         */
        if (gifview.getTag() != null && gifview.getTag()
                .equals(gifName)) {

            // Only a task still in RUNNING state is cancelled before mAsyncTask is replaced.
            if (null != mAsyncTask && AsyncTask.Status.RUNNING == mAsyncTask.getStatus()) {
                mAsyncTask.cancel(true);
            }

            mAsyncTask = new LoadGifDrawableTask(mContext.getResources(), resId, path, isFile);
            mAsyncTask.execute();
        }
    }

    @Override
    protected void onMessageClick(BaseChatMessage message) {
        // Tapping a sticker does nothing
    }

    private void loadGifFile(ChatMessageTietu chatMessage) {
        // The upload flag is set to 2 before the download is requested, and a message already at 2
        // is skipped. Rebinding the same message therefore asks for the download only once.
        // Nothing is requested when the decorator has no chat session.
        if (null != chatSessionDecorator.getBaseChatSession() && 2 != chatMessage.getIsUpload()) {
            chatMessage.setIsUpload(2);
            chatSessionDecorator.getBaseChatSession().downloadTieTuMessage(chatMessage);
        }
    }


    @Override
    protected List<LongClickMenu> createNormalClickMenu() {
        List<LongClickMenu> menuList = new ArrayList<>();
        if (isLimitChat()) {
            if(enableRecall()) {
                menuList.add(new LongClickMenuRecall());
            }
            menuList.add(new LongClickMenuDelete());
        } else {
            menuList.add(new LongClickMenuForward());
            if(enableRecall()) {
                menuList.add(new LongClickMenuRecall());
            }
            menuList.add(new LongClickMenuDelete());
            if(isNotSearchContentMode()&&isNotPublicChat()) {
                menuList.add(new LongClickMenuMore());
            }
        }
        return menuList;
    }


    @Override
    protected List<LongClickMenu> createChatHistoryMenu() {
        List<LongClickMenu> menuList = new ArrayList<>();
        menuList.add(new LongClickMenuForward());
        menuList.add(new LongClickMenuMore());
        return menuList;
    }

    /**
     * An inner, non-static class, so it can paint the enclosing holder's gifview and reuse its
     * anime helper.
     */
    class LoadGifDrawableTask extends AsyncTask<Void, Void, Drawable> {
        private int resId;
        private String path;
        private boolean isFile;
        private Resources resources;

        public LoadGifDrawableTask(Resources resources, int resId, String path, boolean isFile) {
            this.resources = resources;
            this.resId = resId;
            this.path = path;
            this.isFile = isFile;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            Drawable dra = null;
            if (!isFile) {

                dra = anime.loadDrawableFromResource(resources, resId);
            } else {
                dra = anime.loadDrawableFromFile(resources, path);
            }
            return dra;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // A null result leaves the first frame from loadGifView in place; otherwise the full
            // drawable replaces it and its animation starts.
            if (drawable != null) {
                gifview.setBackgroundDrawable(drawable);
                anime.startViewAnimation(gifview, true);
            }
        }
    }

}
