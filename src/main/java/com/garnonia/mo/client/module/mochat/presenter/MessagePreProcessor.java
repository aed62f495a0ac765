/*
 * Fills in sender details and image sizes on chat messages before they are shown, and fetches
 * audio and video attachments. processMessage first resolves the sender's avatar, display name and
 * id through an in-memory LRU cache, falling back to public-account, group-member and friend
 * lookups and caching what they return; image messages then get a bitmap size bounded by a square
 * of mSize pixels. downMessageFile starts a download only for audio or video messages without a
 * usable local file, and its callbacks update the message, write it back to storage and notify the
 * caller. One shared instance owns the cache, which clearCache empties.
 */
package com.garnonia.mo.client.module.mochat.presenter;

import android.text.TextUtils;
import android.util.LruCache;

import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.module.mochat.bean.MessageCacheInfo;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.util.ModuleChatUtils;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.http.util.BitmapUtils;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNetData;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.chat.manager.PMPublicAccountManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;
import com.pingan.paimkit.plugins.iobs.IobsResponse;
import com.pingan.paimkit.plugins.iobs.listener.IobsResultListener;
import com.pingan.paimkit.plugins.iobs.manager.IobsDownloadManager;

public class MessagePreProcessor {

    private final String TAG = MessagePreProcessor.class.getSimpleName();
    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile MessagePreProcessor nMessagePreProcessorInstance = null;
    private static final int MAX = 1024 * 1024;
    /**
     * Pixel bound for each side of an image preview, fixed once in the constructor from 140 dp.
     */
    private int mSize;
    private LruCache<String, MessageCacheInfo> mContactCache;

    private MessagePreProcessor() {
        // LruCache without a sizeOf override counts each entry as 1, so MAX caps the number of
        // cached entries (1,048,576), not bytes.
        mContactCache = new LruCache<String, MessageCacheInfo>(MAX);
        mSize = DensityUtil.dip2px(AppGlobal.getInstance().getApplicationContext(), 140.0F);
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from building two instances.
     */
    public static MessagePreProcessor getInstance() {
        if (null == nMessagePreProcessorInstance) {
            synchronized (MessagePreProcessor.class) {
                if (null == nMessagePreProcessorInstance) {
                    nMessagePreProcessorInstance = new MessagePreProcessor();
                }
            }
        }
        return nMessagePreProcessorInstance;
    }

    /**
     * A null message is ignored; sender details are resolved for every type before the
     * type-specific step, and the text step does nothing.
     */
    public void processMessage(BaseChatMessage msg) {
        if (msg != null) {
            processBaseMsg(msg);
            if (msg instanceof ChatMessageImage) {
                processImageMsg((ChatMessageImage) msg);
            } else if (msg instanceof ChatMessageText) {
                processTextMsg((ChatMessageText) msg);
            }
        }
    }

    private void processBaseMsg(BaseChatMessage msg) {
        if (!TextUtil.isEmpty(msg.getSendUsername())) {
            // Group chats key by group username plus sender, so one sender in two groups gets two
            // entries, e.g. "groupA/alice" and "groupB/alice"; other chats key by sender alone.
            String cacheKey = msg.isGroupChat()
                    ? JidManipulator.Factory.create().getUsername(msg.getMsgFrom()) + "/" + msg.getSendUsername()
                    : msg.getSendUsername();
            MessageCacheInfo cacheInfo = mContactCache.get(cacheKey);
            if (cacheInfo != null) { //在缓存里面找到了
                //名字不为um帐号且不是会议消息时，直接使用缓存信息
                if (!CommonUtils.isUmAccount(cacheInfo.getNickName()) && !msg.isMeetingChat()) {
                    msg.setUser_imageUrl(cacheInfo.getImagePath());
                    msg.setUser_membername(cacheInfo.getNickName());
                    msg.setUmId(cacheInfo.getUmId());
                    return;
                }
            } else {
                // On a cache hit that could not be used, the cached object is kept and refreshed
                // in place by the lookups below; on a miss a new one is filled.
                cacheInfo = new MessageCacheInfo();
            }
            // For received public-account messages only the image path is set; the name and id on
            // the message stay as they were.
            if (msg.isPublicChat() && msg.isReceiveMessage()) {
                PublicAccountContact publicAccount = PMPublicAccountManager.getInstance().getPublicAccount(msg.getSendUsername());
                if (publicAccount != null) {
                    cacheInfo.setImagePath(publicAccount.getImagePath());
                    msg.setUser_imageUrl(publicAccount.getImagePath());
                    mContactCache.put(msg.getSendUsername(), cacheInfo);
                    return;
                }
            }

            if (msg.isGroupChat() && msg.isReceiveMessage()) {
                GroupMemberContact member = PMGroupManager.getInstance().getGroupMemberContact(JidManipulator.Factory.create().getUsername(msg.getMsgFrom()), msg.getSendUsername());
                if (member != null) {
                    cacheInfo.setImagePath(member.getImagePath());
                    msg.setUser_imageUrl(member.getImagePath());
                    String nickName = member.getNickname();
                    // When the group nickname looks like an UM account, the group manager is asked
                    // for the member nickname instead; either name is cached, so a later hit skips
                    // lookups unless it still looks like an UM account.
                    if (CommonUtils.isUmAccount(nickName)) {
                        String groupJid = JidManipulator.Factory.create().getUsername(msg.getMsgFrom());
                        String memberNickName = PMGroupManager.getInstance().getMemberNickName(groupJid, msg.getSendUsername());
                        msg.setUser_membername(memberNickName);
                        cacheInfo.setNickName(memberNickName);
                    } else {
                        msg.setUser_membername(nickName);
                        cacheInfo.setNickName(nickName);
                    }
                    msg.setUmId(member.getUserName());
                    cacheInfo.setUmId(member.getUserName());
                    mContactCache.put(cacheKey, cacheInfo);
                    return;
                }
            }

            // Reached when the earlier lookups did not apply or found nothing; only the image path
            // reaches the message, and if no contact is found nothing is cached, so the next
            // message from this sender repeats every lookup.
            FriendsContact contact = PMContactManager.getInstance().getUserInfoFromDB(ModuleChatUtils.getRealFriendsUsername(msg.getSendUsername()));
            if (contact != null) {
                msg.setUser_imageUrl(contact.getImagePath());
                cacheInfo.setImagePath(contact.getImagePath());
                cacheInfo.setUserName(contact.getUserName());
                mContactCache.put(cacheKey, cacheInfo);
            }
        }
    }

    private void processImageMsg(ChatMessageImage msg) {
        // A local file is preferred; the remote URL is used only when no local path is set.
        String imagePath = msg.getmLocalPath();
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = msg.getmUrlPath();
        }
        msg.setBitmapSize(BitmapUtils.getSmallBitmapSize(imagePath, mSize, mSize));
    }

    private void processTextMsg(ChatMessageText msg) {
    }

    public interface DownloadStateListener {
        void notify(BaseChatMessage msg);
    }

    /**
     * Does nothing for a null message, a type other than audio or video, an existing local file,
     * or an empty URL.
     */
    public void downMessageFile(final ChatMessageNetData chatMsg, final DownloadStateListener downloadStateListener) {
        final int msgContentType = chatMsg != null ? chatMsg.getMsgContentType() : 0;
        if (chatMsg != null && (msgContentType == MsgContentType.CONTENT_TYPE_AUDIO || msgContentType == MsgContentType.CONTENT_TYPE_VIDEO)) {
            if ((TextUtils.isEmpty(chatMsg.getmLocalPath()) || !FileUtil.isFile(chatMsg.getmLocalPath())) && !TextUtils.isEmpty(chatMsg.getmUrlPath())) {
                // The content type is passed as a string and the packet id as the last argument,
                // alongside the URL.
                IobsDownloadManager.getInstace().downloadFile(chatMsg.getmUrlPath(), "" + msgContentType, new IobsResultListener() {
                    @Override
                    public void onProgress(double progress) {
                        // Each progress callback notifies the listener again with the same message
                        // object, so it may be called many times; nothing is written to storage
                        // until the download ends.
                        chatMsg.setIsUpload(2);
                        if (downloadStateListener != null) {
                            downloadStateListener.notify(chatMsg);
                        }
                    }

                    @Override
                    public void onSucess(String filePath) {
                        chatMsg.setmLocalPath(filePath);
                        chatMsg.setIsUpload(3);
                        PMChatBaseManager.getInstace().updateMessageAll(chatMsg.getMsgFrom(), chatMsg); //下载之后更新数据库
                        if (downloadStateListener != null) {
                            downloadStateListener.notify(chatMsg);
                        }
                    }

                    @Override
                    public void onError(String msg, IobsResponse response) {
                        // The local path is left unchanged on error; only the status is updated
                        // and saved before notifying.
                        chatMsg.setIsUpload(-1);
                        PMChatBaseManager.getInstace().updateMessageAll(chatMsg.getMsgFrom(), chatMsg); //下载之后更新数据库
                        if (downloadStateListener != null) {
                            downloadStateListener.notify(chatMsg);
                        }
                    }
                }, chatMsg.getMsgPacketId());
            }
        }
    }

    public void clearCache() {
        // After eviction the next message from any sender goes through the full lookup chain
        // again.
        mContactCache.evictAll();
    }
}
