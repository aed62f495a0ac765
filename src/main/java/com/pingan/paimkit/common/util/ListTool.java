/*
 * Splits a list into consecutive chunks of a given length, with the last chunk holding the
 * remainder; for example, 7 items with length 3 give chunks of 3, 3 and 1. splitList returns
 * subList views backed by the input, and an empty list for bad input. split copies items into new
 * lists and returns null for bad input. When the input is not longer than length, split returns
 * the input itself as the single chunk.
 */
package com.pingan.paimkit.common.util;

import java.util.ArrayList;
import java.util.List;

public class ListTool {
    private ListTool(){}
    public static ListTool instance = new ListTool();
    public List<List> splitList(List li,int length){ //按每份length个元素拆分list
        List splitList= new ArrayList();
        if(li!=null && length>0){
            int i=0;
            while (i+length<=li.size()){
                splitList.add(li.subList(i, i + length));
                i=i+length;
            }
            if(i<li.size()){
                splitList.add(li.subList(i,li.size()));
            }
        }
        return splitList;
    }

    public <T> List<List<T>> split(List<T> list, int length) {
        if (list==null || length < 1) {
            return null;
        }

        List<List<T>> result = new ArrayList<List<T>>();
        int size = list.size();
        if (size <= length) {
            result.add(list);
            return result;
        }

        int division = size / length;
        int remainder = size % length;

        //do for the quotient
        for (int i=0; i<division; i++) {
            List<T> temp = new ArrayList<T>();

            for (int j=0; j<length; j++) {
                T d = list.get(i*length+j);
                temp.add(d);
            }
            result.add(temp);
        }

        //do for the remainder
        if (remainder > 0) {
            List<T> temp = new ArrayList<T>();
            for (int i=0; i<remainder; i++) {
                temp.add(list.get(division*length+i));
            }
            result.add(temp);
        }

        return result;
    }
}
