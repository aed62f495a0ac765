/*
 * Builds a group avatar by tiling member head images into one bitmap and saving it as a JPEG in
 * the user image cache directory. Each constructor sets up one way of working: a list of groups
 * whose members are looked up by owner, one group with a given list of image URLs, or one group
 * looked up by owner. The execute methods start one CreateAsyncTask per group on the parallel
 * executor; that task fetches member URLs from the database when an owner id is set, calls
 * buildSquareAvatar and hands the saved path to the OnFinishListener from doInBackground. The
 * static creationIdentify map, filled by skipCreatingAvatarGroups and cleared by clearTask, keeps
 * a group from being queued twice.
 */
package com.garnonia.mo.client.module.mochatsession.httpmanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.mochatsession.bean.BitmapBean;
import com.garnonia.mo.client.module.mochatsession.bean.ConversationExtInfo;
import com.garnonia.mo.client.module.mochatsession.util.BitmapUtils;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.log.PALog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用群成员的头像合成九宫格群头像
 */
public class CreateSquareAvatarTask {
    private static final String TAG = CreateSquareAvatarTask.class.getSimpleName();

    /**
     * 保证同一个群的任务只执行一次
     */
    public static ConcurrentHashMap<String, Integer> creationIdentify = new ConcurrentHashMap<String, Integer>();

    /**
     * Passed to every CreateAsyncTask this instance starts.
     */
    private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();

    public static final int LIMIT_COUNT = 9;

    private static final int DEFAULT_ICON_RES_ID = R.drawable.ic_contact_head_search;

    private Context context;
    private String groupJid;
    private String ownerId;
    private long accountId;
    private List<String> memberList;
    private List<ConversationExtInfo> groups;
    private OnFinishListener onFinishListener;

    /**
     * 处理整个群列表，不传memberIds重新生成头像，
     * 
     * @param onFinishListener
     */
    public CreateSquareAvatarTask(Context context, long accountId, List<ConversationExtInfo> groups,
            OnFinishListener onFinishListener) {
        this.context = context;
        this.accountId = accountId;
        this.groups = groups;
        this.onFinishListener = onFinishListener;
    }

    /**
     * 处理单个群，不指定更新头像的成员列表则重新生成头像
     * 
     * @param context
     * @param groupJid
     * @param memberList
     * @param onFinishListener
     */
    public CreateSquareAvatarTask(Context context, String groupJid, List<String> memberList,
            OnFinishListener onFinishListener) {
        this.context = context;
        this.groupJid = groupJid;
        this.memberList = memberList;
        this.onFinishListener = onFinishListener;
    }

    /**
     * 处理单个群，传入群ID和群的所有者，从db查询成员后重新生成这个群头像
     * 
     * @param context
     * @param accountId
     * @param groupJid
     * @param ownerId
     * @param onFinishListener
     */
    public CreateSquareAvatarTask(Context context, long accountId, String groupJid,
            String ownerId, OnFinishListener onFinishListener) {
        this.context = context;
        this.groupJid = groupJid;
        this.ownerId = ownerId;
        this.accountId = accountId;
        this.onFinishListener = onFinishListener;
    }

    /**
     * 多个任务并发执行
     */
    public void executeMultipleGroupsAsync() {
        // One task per group; each group's owner id is passed so its members are queried from the
        // database, and no member list is supplied.
        if (groups != null && groups.size() > 0) {
            for (ConversationExtInfo info : groups) {
                new CreateAsyncTask(tracker, accountId, info.getJid(), info.getGroupOwnJid(), null,
                        onFinishListener).executeParallel();
            }
        }
    }

    /**
     * 对于单个群的处理
     */
    public void executeOneGroup() {
        if (!TextUtils.isEmpty(groupJid)) {
            PALog.i(TAG, "需要更新九宫格头像的群:" + groupJid);
            // Keeps the first nine URLs, the most one grid holds; e.g. 12 members become indexes 0
            // to 8. subList is a view over the caller's list, not a copy.
            if (memberList != null && memberList.size() > 0 && memberList.size() > 9) {
                memberList = memberList.subList(0, 9);
            }

            new CreateAsyncTask(tracker, accountId, groupJid, ownerId, memberList, onFinishListener)
                    .executeParallel();
        }
    }

    /**
     * 对于单个群的处理
     */
    public void executeOneGroupForView(View view) {
        // Same as executeOneGroup, but the view is carried through the task and handed back
        // unchanged in onFinished.
        if (!TextUtils.isEmpty(groupJid)) {
            PALog.i(TAG, "需要更新九宫格头像的群:" + groupJid);
            if (memberList != null && memberList.size() > 0 && memberList.size() > 9) {
                memberList = memberList.subList(0, 9);
            }

            new CreateAsyncTask(tracker, accountId, groupJid, ownerId, memberList, view,
                    onFinishListener).executeParallel();
        }
    }

    /**
     * Does the whole job for one group in doInBackground; the path it returns is the same value
     * given to the listener.
     */
    class CreateAsyncTask extends MoAsyncTask<Void, Integer, String> {

        private String groupJid;
        private String groupOwnerId;
        private List<String> memberList;
        private long accountId;
        private View targetView;
        private OnFinishListener finishListener;

        public CreateAsyncTask(MoAsyncTask.Tracker tracker, long accountId, String grouJid,
                String groupOwnerId, List<String> memberList, OnFinishListener finishListener) {
            super(tracker);
            this.accountId = accountId;
            this.groupJid = grouJid;
            this.groupOwnerId = groupOwnerId;
            this.memberList = memberList;
            this.finishListener = finishListener;
        }

        public CreateAsyncTask(MoAsyncTask.Tracker tracker, long accountId, String grouJid,
                String groupOwnerId, List<String> memberList, View targetView,
                OnFinishListener finishListener) {
            super(tracker);
            this.groupJid = grouJid;
            this.accountId = accountId;
            this.groupOwnerId = groupOwnerId;
            this.memberList = memberList;
            this.targetView = targetView;
            this.finishListener = finishListener;
        }

        @Override
        protected String doInBackground(Void... params) {
            String groupHeadUrl = null;

            if (groupJid != null) {
                long startQueryDb = System.currentTimeMillis();
                // An owner id means members are loaded from the database, replacing any list
                // passed in; without one the given list is used as it is, and it may be null.
                if (groupOwnerId != null) {
                    memberList = new ImGroupMember().queryMemberIcons(context, accountId, groupJid,
                            groupOwnerId);
                }

                if (memberList != null) {
                    PALog.i(TAG, "群Jid:" + groupJid + ",db中查询最多前9个成员" + ",实际:" + memberList.size()
                            + "个,耗时:" + (System.currentTimeMillis() - startQueryDb));
                }
                // A null or empty list makes buildSquareAvatar return null, and that null is still
                // reported to the listener.
                groupHeadUrl = buildSquareAvatar(groupJid, memberList);
                PALog.i(TAG, "群Jid:" + groupJid + ",总共耗时:"
                        + (System.currentTimeMillis() - startQueryDb));
                if (finishListener != null) {
                    finishListener.onFinished(groupJid, groupHeadUrl, targetView);
                }

            }

            return groupHeadUrl;
        }

    }

    /**
     * 生成九宫格头像并保存指定目录下
     * 
     * @param groupJid
     * @param userIconUrls
     * @return 返回生成的群头像路径
     */
    public String buildSquareAvatar(String groupJid, List<String> userIconUrls) {
        // Returns the saved file path, or null when the URL list is null or empty or when
        // combining the tiles gives no bitmap.
        if (userIconUrls != null && userIconUrls.size() > 0) {
            PALog.i(TAG, "该群jid:" + groupJid + "member size:" + userIconUrls.size());

            int size = userIconUrls.size();

            // 20 x 20 is the fallback tile size when BitmapUtils gives no layout for this member
            // count; otherwise the first layout entry sets the size used for downloads and default
            // icons.
            int width = 20, height = 20;

            List<BitmapBean> beans = BitmapUtils.getBitmapEntitys(context, size);
            if (beans != null && beans.size() > 0) {
                width = beans.get(0).getWidth();
                height = beans.get(0).getHeight();
            }

            int downloadIconCount = 0;

            // Downloads are requested at tile size and kept in both disk and memory caches, with
            // the default head icon configured for the loader.
            ImageConfig config = new ImageConfig();
            config.mWidht = width;
            config.mHeight = height;
            // 同时缓存在磁盘以及内存中
            config.isCacheDisk = true;
            config.isCacheMemory = true;
            config.mDefaultResId = DEFAULT_ICON_RES_ID;

            Bitmap tmpBitmap = null;
            List<Bitmap> memberBitmaps = new ArrayList<Bitmap>();

            int index = 0;
            for (String userHeadUrl : userIconUrls) {
                PALog.i(TAG, "headUrl:" + userHeadUrl);
                // An empty URL and a failed download both fall back to the default icon cropped to
                // a width x width square, so each member still fills one tile.
                if (TextUtils.isEmpty(userHeadUrl)) {
                    PALog.i(TAG, "第" + index + "个用户没有头像,使用默认头像");
                    Bitmap tmp = BitmapUtils.getScaleBitmap(context.getResources(),
                            DEFAULT_ICON_RES_ID);
                    tmpBitmap = ThumbnailUtils.extractThumbnail(tmp, width, width);
                } else {
                    PALog.i(TAG, "第" + index + "个用户有头像,开始下载");
                    downloadIconCount++;
                    // Each download goes through the environment's image action endpoint, with the
                    // member's URL encoded as the imageUrl parameter.
                    String tmpImageUrl = MoEnvironment.getInstance().getImageAction() + "?imageUrl="
                            + Uri.encode(userHeadUrl);
                    PAImage mPaImage = PAImage.getInstance(context);
                    tmpBitmap = mPaImage.loadImageUrlToBitmap(tmpImageUrl, config);
                    if (tmpBitmap == null) {
                        PALog.i(TAG, "第" + index + "个用户有头像,下载头像失败，使用默认头像");
                        Bitmap tmp = BitmapUtils.getScaleBitmap(context.getResources(),
                                DEFAULT_ICON_RES_ID);
                        tmpBitmap = ThumbnailUtils.extractThumbnail(tmp, width, width);
                    }
                }
                // One bitmap is added per URL in list order, so memberBitmaps always has as many
                // entries as userIconUrls.
                memberBitmaps.add(tmpBitmap);
                index++;
            }

            PALog.i(TAG, "群Jid:" + groupJid + ",成员个数:" + memberBitmaps.size() + ",下载头像个数:"
                    + downloadIconCount);
            Bitmap[] membersBitmap = new Bitmap[memberBitmaps.size()];
            membersBitmap = memberBitmaps.toArray(membersBitmap);

            // The layout entries from getBitmapEntitys for this member count are used to place the
            // member bitmaps into one combined image.
            Bitmap saveBitmap = BitmapUtils.getCombineBitmaps(
                    context, beans, membersBitmap);
            String localUrl = null;
            if (saveBitmap != null) {
                PALog.i(TAG, "合成的九宫格bitmap不为空");
                if (FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH != null) {

                }
                // Saved as JPEG under the user image cache path; whatever path saveBitmap returns
                // is passed back, even an empty one.
                localUrl = FileUtil.saveBitmap(FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH, saveBitmap,
                        Bitmap.CompressFormat.JPEG, "jpg");
                if (!TextUtils.isEmpty(localUrl)) {
                    PALog.i("updateHead:", "保存的群:" + groupJid + " 九宫格头像localUrl:" + localUrl);
                }

                return localUrl;
            }

        }
        return null;
    }

    /**
     * Returns only groups whose jid is not yet in creationIdentify and claims each as it goes, so
     * a jid repeated in the list is kept once; e.g. [A, B, A] with A already claimed returns [B],
     * and with nothing claimed returns [A, B].
     */
    public static List<ConversationExtInfo> skipCreatingAvatarGroups(List<ConversationExtInfo> groups) {
        List<ConversationExtInfo> toUpdateGroupList = new ArrayList<ConversationExtInfo>();
        if (groups != null) {
            for (ConversationExtInfo extInfo : groups) {
                String jid = extInfo.getJid();
                if (!creationIdentify.containsKey(jid)) {
                    toUpdateGroupList.add(extInfo);
                    creationIdentify.put(jid, 1);
                }

            }
        }

        return toUpdateGroupList;
    }

    /**
     * Releases a group's claim so a later skipCreatingAvatarGroups call lets that group through
     * again; an empty jid is ignored.
     */
    public static void clearTask(String groupJid) {
        if (!TextUtils.isEmpty(groupJid)) {
            if (creationIdentify.containsKey(groupJid)) {
                creationIdentify.remove(groupJid);
            }
        }
    }

    /**
     * groupHeadUrl is the saved file path or null; targetView is null unless the task was started
     * by executeOneGroupForView.
     */
    public interface OnFinishListener {
        public void onFinished(String groupJid, String groupHeadUrl, View targetView);
    }

}
