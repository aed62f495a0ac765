/*
 * Holds the parsed reply to a face-to-face group creation request in three nested layers. The
 * outer result-code bean holds a First object, which carries a total count and a Second object.
 * The Second object holds the temporary group id, the member list and a max-update-time string.
 * All members are plain getters and setters with no checks, so any layer may be null when the
 * reply lacks it.
 */
package com.garnonia.mo.client.module.mofriend.bean.result;

import com.garnonia.mo.client.module.mofriend.bean.ResultCodeBean;
import com.garnonia.mo.client.module.mofriend.bean.info.FaceToFaceCreateGroupNumberInfo;
import com.pingan.mo.volley.volley.base.BaseInfo;

import java.util.List;

public class FaceToFaceCreateGroupResultBean extends ResultCodeBean {

    /**
     * Holds the middle layer; it stays null until setValue is called, so callers must check it
     * before reaching the inner layer.
     */
    private FaceToFaceCreateGroupResultBeanFirst value;

    public FaceToFaceCreateGroupResultBeanFirst getValue ( ) {
        return value;
    }

    public void setValue ( FaceToFaceCreateGroupResultBeanFirst value ) {
        this.value = value;
    }

    public static class FaceToFaceCreateGroupResultBeanFirst extends BaseInfo {

        private FaceToFaceCreateGroupResultBeanSecond value;

        private long total;

        public  FaceToFaceCreateGroupResultBeanSecond getValue ( ) {
            return value;
        }

        public void setValue ( FaceToFaceCreateGroupResultBeanSecond value ) {
            this.value = value;
        }

        public long getTotal ( ) {
            return total;
        }

        public void setTotal ( long total ) {
            this.total = total;
        }

        /**
         * Declared as an inner, non-static class, so creating it directly in Java needs an
         * enclosing First instance, as in first.new FaceToFaceCreateGroupResultBeanSecond().
         */
        public class FaceToFaceCreateGroupResultBeanSecond extends BaseInfo {

            private String      tempGroupId;

            private List< FaceToFaceCreateGroupNumberInfo > members;

            public String getMaxUpdatetime ( ) {
                return maxUpdatetime;
            }

            public void setMaxUpdatetime ( String maxUpdatetime ) {
                this.maxUpdatetime = maxUpdatetime;
            }

            private String maxUpdatetime;

            public String getTempGroupId ( ) {
                return tempGroupId;
            }

            public void setTempGroupId ( String tempGroupId ) {
                this.tempGroupId = tempGroupId;
            }

            public List< FaceToFaceCreateGroupNumberInfo > getMembers ( ) {
                return members;
            }

            public void setMembers ( List< FaceToFaceCreateGroupNumberInfo > members ) {
                this.members = members;
            }
        }
    }

}
