/*
 * Sorts a caller-supplied list of classify entries in place, as soon as the object is constructed.
 * The constructor registers two ascending comparators, on orderno and then on recommendid, and
 * passes them to sort. sort chains them into one comparator and flips the sign of each result. The
 * net order is descending by orderno, with ties broken by descending recommendid.
 */
package com.garnonia.mo.client.module.mochat.util;

import com.pingan.paimkit.module.chat.bean.PublicAccountClassifyBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 公共号分类排序实现类，构造时即完成排序
 */
public class SortForPublicAccountClassify {
    /**
     * 待排序的集合
     */
    public List<PublicAccountClassifyBean.PublicAccountClassifyContentBean> mList = new ArrayList<PublicAccountClassifyBean.PublicAccountClassifyContentBean>();
    /**
     * 比较器的集合
     */
    public List<Comparator<PublicAccountClassifyBean.PublicAccountClassifyContentBean>> mCmpList = new ArrayList<Comparator<PublicAccountClassifyBean.PublicAccountClassifyContentBean>>();
    /**
     * @param bean 待排序的集合
     */
   public SortForPublicAccountClassify(List<PublicAccountClassifyBean.PublicAccountClassifyContentBean> bean){
       // The caller's list itself is kept, not a copy, so the reordering done by sort is visible
       // through the caller's own reference.
       this.mList = bean;
       // Both comparator fields are already set at this point, because instance field initializers
       // run before the constructor body even though they appear later. Adding orderno first makes
       // it the primary key.
       mCmpList.add(compareOrderNoDESC);
       mCmpList.add(compareRecommendIdDESC);
       this.sort(mList,mCmpList);
    }
    /**
     * 根据 A.orderno 比较(升序)
     */
    private Comparator<PublicAccountClassifyBean.PublicAccountClassifyContentBean> compareOrderNoDESC = new Comparator<PublicAccountClassifyBean.PublicAccountClassifyContentBean>() {
        @Override
        public int compare(PublicAccountClassifyBean.PublicAccountClassifyContentBean lhs, PublicAccountClassifyBean.PublicAccountClassifyContentBean rhs) {
        	if (lhs == null && rhs == null) {
    			return 1;
    		} else if (lhs == null) {
    			return -1;
    		} else if (rhs == null) {
    			return 1;
    		}
    		if (lhs.orderno < rhs.orderno) {
    			return -1;
    		} else if (lhs.orderno > rhs.orderno) {
    			return 1;
    		}
    		return 0;
       }
    };
    
    /**
     * 根据 A.recommendid 比较(升序)
     */
    private Comparator<PublicAccountClassifyBean.PublicAccountClassifyContentBean> compareRecommendIdDESC = new Comparator<PublicAccountClassifyBean.PublicAccountClassifyContentBean>() {
        @Override
        public int compare(PublicAccountClassifyBean.PublicAccountClassifyContentBean lhs, PublicAccountClassifyBean.PublicAccountClassifyContentBean rhs) {
        	if (lhs == null && rhs == null) {
    			return 1;
    		} else if (lhs == null) {
    			return -1;
    		} else if (rhs == null) {
    			return 1;
    		}
    		if (lhs.recommendid < rhs.recommendid) {
    			return -1;
    		} else if (lhs.recommendid > rhs.recommendid) {
    			return 1;
    		}
    		return 0;
       }
    };

    /**
     * 按比较器集合依次排序，结果与各比较器的顺序相反(降序)
     * @param list    待排序的集合
     * @param comList    比较器 集合
     * 
     */
   public void  sort(List<PublicAccountClassifyBean.PublicAccountClassifyContentBean> list,
            final List<Comparator<PublicAccountClassifyBean.PublicAccountClassifyContentBean>> comList) {
        // With a null comparator list the list is left untouched. An empty list makes every pair
        // compare equal, and the stable Collections.sort then keeps the original order.
        if (comList == null) {
            return;
        }
        Collections.sort(list, new Comparator<PublicAccountClassifyBean.PublicAccountClassifyContentBean>() {
            @Override
            public int compare(PublicAccountClassifyBean.PublicAccountClassifyContentBean lhs,
                               PublicAccountClassifyBean.PublicAccountClassifyContentBean rhs) {
                for (Comparator<PublicAccountClassifyBean.PublicAccountClassifyContentBean> com : comList) {
                    // Each comparator's sign is inverted here, so an ascending comparator gives a
                    // descending sort. Example: orderno 3 vs 5 gets -1 from the first comparator,
                    // this returns 1, and the entry with 5 is placed first. With equal orderno and
                    // recommendid 7 vs 9, the second comparator decides and 9 comes first.
                    if (com.compare(lhs, rhs) > 0) {
                        return -1;
                    } else if (com.compare(lhs, rhs) < 0) {
                        return 1;
                    }
                }
                // Reached only when every comparator returns 0, so entries equal on both keys keep
                // their relative order.
                return 0;
            }
        });
    }
}
