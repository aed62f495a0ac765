/*
 * Decides whether a group's head needs rebuilding after a member leaves or joins, and if so sets
 * the group's head-update flag to 1 through ImGroup.updateIsHeadUpdate. Both methods return true
 * only when they set that flag, so the return value tells the caller whether a refresh is pending.
 */
package com.garnonia.mo.client.module.mochatsession.util;

import android.content.Context;

import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.log.PALog;

public class GroupHeadUtils {
    public static boolean handleMemberLeaveGroup(Context context, long
            accountId, String groupid, String memberjid) {
        // A null group or member id returns false and leaves the stored flag as it was.
        if (groupid == null || memberjid == null) {
            return false;
        } else {
            PALog.i("updateHead:", "groupid:" + groupid + " memberjid:" +
                    memberjid);
            PALog.i("updateHead:", "currentUserjid:" +
                    IMClientConfig.getInstance().getUsername());
            // Only another user among the first nine members changes the group head
            if (!IMClientConfig.getInstance().getUsername().equals(memberjid)
                    && ImGroupMember.isInFirstNineMember(context, accountId,
                    groupid, memberjid)) {
                PALog.i("updateHead:", "handleMemberLeaveGroup group:" +
                        groupid);
                ImGroup.updateIsHeadUpdate(context, accountId, groupid, 1);
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean handleMemberJoinGroup(Context context, long
            accountId,
                                                String groupid) {
        if (groupid == null) {
            return false;
        } else {
            int count = ImGroupMember.queryMemeberCount(context, accountId,
                    groupid);
            // The head is flagged only for small groups: a count of 5 sets the flag, while 9 or
            // more returns false.
            if (count < 9) {
                ImGroup.updateIsHeadUpdate(context, accountId, groupid, 1);
                return true;
            }
            return false;
        }
    }
}
