/*
 * Models the reply to joining a face-to-face group: the result-code bean wraps one info object
 * that carries the joined group's id and an entry number, both kept as strings.
 */
package com.garnonia.mo.client.module.mofriend.bean.result;

import com.garnonia.mo.client.module.mofriend.bean.ResultCodeBean;
import com.pingan.mo.volley.volley.base.BaseInfo;

public class JoinFaceToFaceGroupResultBean extends ResultCodeBean {

    private JoinFaceToFaceGroupResultBeanInfo value;

    public JoinFaceToFaceGroupResultBeanInfo getValue ( ) {
        return value;
    }

    public void setValue ( JoinFaceToFaceGroupResultBeanInfo value ) {
        this.value = value;
    }

    public static class JoinFaceToFaceGroupResultBeanInfo extends BaseInfo {

        public String getGroupID ( ) {
            return groupID;
        }

        public void setGroupID ( String groupID ) {
            this.groupID = groupID;
        }

        private String groupID;

        public String getEntryNum ( ) {
            return entryNum;
        }

        public void setEntryNum ( String entryNum ) {
            this.entryNum = entryNum;
        }

        /**
         * Kept as a String rather than a number, so callers must parse it themselves if they need
         * arithmetic.
         */
        private String entryNum;

    }

}
