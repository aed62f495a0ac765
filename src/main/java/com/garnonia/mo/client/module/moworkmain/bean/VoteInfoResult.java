/*
 * Vote response, with nested serializable records for a vote, its options and choices. The status,
 * button type and voted flags are strings that are read only through equality checks against fixed
 * constants.
 */
package com.garnonia.mo.client.module.moworkmain.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

import java.io.Serializable;
import java.util.List;

public class VoteInfoResult extends BaseResult {
    public VoteInfoValue value;

    public static class VoteInfo implements Serializable {

        /**
         * Compared with equals; isClose and isDeleted check only "1" and "2".
         */
        public static final String STATUS_ENABLED = "0";
        public static final String STATUS_CLOSE = "1";
        public static final String STATUS_DELETED = "2";

        public static final String BUTTON_TYPE_CHECKBOX = "checkbox";

        /**
         * Explicit serial versions keep serialized objects readable across builds.
         */
        private static final long serialVersionUID = 4160373076196596202L;

        public String groupChatId;
        public String groupChatName;
        public String jid;
        public String voteId;
        public String topic;
        public String sponsorDeptName;
        public String sponsorName;
        public String sponsorUm;
        public String status;
        public String dateCreated;
        public String bottonType;
        public String deadline;

        public List<VoteOption> options;

        /**
         * Anything other than exactly "checkbox", including null, counts as single choice.
         */
        public boolean isSingleCheck() {
            return !BUTTON_TYPE_CHECKBOX.equals(bottonType);
        }

        /**
         * False for null or any value other than "1".
         */
        public boolean isClose() {
            return STATUS_CLOSE.equals(status);
        }

        public boolean isDeleted() {
            return STATUS_DELETED.equals(status);
        }
    }

    /**
     * Declares no fields besides its serial version.
     */
    public static class VoteInfoValue implements Serializable {
        private static final long serialVersionUID = -552449060317024103L;
    }

    public static class VoteOption implements Serializable {
        private static final long serialVersionUID = 4682145922609789273L;
        public String title;
    }

    public static class VoteOptionDetail implements Serializable {
        private static final long serialVersionUID = 4437847465088245162L;
    }

    public static class VoteChoice implements Serializable {
        private static final long serialVersionUID = -3373196143643516644L;
        public String isVoted;
        public String serialNumber;

        /**
         * True only for "1"; null or any other text gives false.
         */
        public boolean isVoted(){
            return "1".equals(isVoted);
        }
    }
}
