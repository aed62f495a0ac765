/*
 * Keeps a chat history in an ArrayList and decides which messages show a time stamp, recorded
 * through setTimeFlag on each message. A message is flagged when diffTime finds it far enough from
 * the baseline, which is the creation time of the last flagged message. Notices are never set to
 * flagged here, while link, short-link, web-view and template messages always are. Add and remove
 * methods recompute flags over the whole list or from the changed index onward, with mLastMessage
 * carrying the baseline between appends; changes made through iterator, listIterator, subList or
 * set do not recompute flags.
 */
package com.pingan.paimkit.module.chat.bean;

import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * @Description： 聊天记录列表管理
 */
public class ChatMessageList implements List<BaseChatMessage> {

    private static final int TIME_INTERVAL = 3 * 60 * 1000; //三分钟

    private ArrayList<BaseChatMessage> mChatMessagesList;
    /**
     * Most recent flagged message, though after a full pass it may be a leading notice; it is null
     * on a new or cleared list. Its creation time is the baseline for appended messages.
     */
    private BaseChatMessage mLastMessage;

    public ChatMessageList() {
        mChatMessagesList = new ArrayList<BaseChatMessage>(5);
    }

    /**
     * 是否需要显示时间
     */
    boolean diffTime(BaseChatMessage message, long lastMessageCST) {
        // Returns false for notices whatever the times. For other types the gap is taken as an
        // absolute value, so an older message counts too. Example: with a baseline of 10:00:00, a
        // text at 10:02:59 gives 179000 ms and stays unflagged, while one at 10:03:00 gives 180000
        // ms, reaches TIME_INTERVAL and is flagged.
        boolean flag = false;
        int contentType = message.getMsgContentType();
        if (BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE != contentType) {
            long msgCreateCST = message.getMsgCreateCST();
            //这些类型的消息总是显示时间
            if (BaseChatMessage.MsgContentType.CONTENT_TYPE_SLINK == contentType
                    || BaseChatMessage.MsgContentType.CONTENT_TYPE_LINK == contentType || BaseChatMessage.MsgContentType.CONTENT_TYPE_WEBVIEW == contentType || BaseChatMessage.MsgContentType.CONTENT_TYPE_TEMPLATE == contentType) {
                flag = true;
            } else {
                long diffTime = (msgCreateCST - lastMessageCST) > 0 ? (msgCreateCST - lastMessageCST) :
                        (lastMessageCST - msgCreateCST);
                if (diffTime >= TIME_INTERVAL) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    //第一次计时
    private void firstComputingTime() {
        // Full pass from the start: the first message is flagged unless it is a notice, and each
        // later one is compared with the last flagged one. mLastMessage ends on the last baseline;
        // an empty list leaves it unchanged.
        int size = mChatMessagesList.size();
        long currentMessageCST = 0;
        for (int i = 0; i < size; i++) {
            BaseChatMessage message = mChatMessagesList.get(i);
            if (0 == i) {
                //首次时间
                currentMessageCST = message.getMsgCreateCST();
                if (BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE != message.getMsgContentType()) {
                    message.setTimeFlag(true);
                }
                mLastMessage = message;
            } else if (diffTime(message, currentMessageCST)) {
                currentMessageCST = message.getMsgCreateCST();
                message.setTimeFlag(true);
                mLastMessage = message;
            } else {
                message.setTimeFlag(false);
            }
        }
    }

    //加之前的条数
    private void specialComputingTime() {
        // Same full pass as firstComputingTime, but mLastMessage keeps the message it pointed to
        // before. addAllWithCount uses this after prepending older history.
        int size = mChatMessagesList.size();
        long currentMessageCST = 0;
        for (int i = 0; i < size; i++) {
            BaseChatMessage message = mChatMessagesList.get(i);
            if (0 == i) {
                //首次时间
                currentMessageCST = message.getMsgCreateCST();
                if (BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE != message.getMsgContentType()) {
                    message.setTimeFlag(true);
                }
            } else if (diffTime(message, currentMessageCST)) {
                currentMessageCST = message.getMsgCreateCST();
                message.setTimeFlag(true);
            } else {
                message.setTimeFlag(false);
            }
        }
    }

    //从index下标向后计时
    private void computingTime(int index) {
        // An index of 0 or less recomputes the whole list. Otherwise messages from index to the
        // end are rechecked against mLastMessage, which must be non-null and already set to the
        // last flagged message before index.
        if (index <= 0) {
            firstComputingTime();
        } else {
            long currentMessageCST = mLastMessage.getMsgCreateCST();
            int size = mChatMessagesList.size();
            for (int i = index; i < size; i++) {
                BaseChatMessage message = mChatMessagesList.get(i);
                if (0 == i) {
                    //首次时间
                    currentMessageCST = message.getMsgCreateCST();
                    if (BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE != message.getMsgContentType()) {
                        message.setTimeFlag(true);
                    }
                    mLastMessage = message;
                } else if (diffTime(message, currentMessageCST)) {
                    currentMessageCST = message.getMsgCreateCST();
                    message.setTimeFlag(true);
                    mLastMessage = message;
                } else {
                    message.setTimeFlag(false);
                }
            }
        }
    }

    /**
     * @param index           指定消息的下标，-1 表示追加到末尾
     * @param appendedMessage 追加到末尾的单条消息
     */
    private void computingTime(int index, BaseChatMessage appendedMessage) {
        // A list of at most one message, or a change at position 0, is recomputed in full.
        if (mChatMessagesList.size() <= 1) {//只有第一条
            firstComputingTime();
        } else if (0 == index) {//指定消息在第0条
            firstComputingTime();
        } else {
            if (-1 == index) {//与最后一条显示时间的消息比较
                // An append compares only the new message with the baseline instead of walking the
                // list.
                if (diffTime(appendedMessage, mLastMessage.getMsgCreateCST())) {
                    this.mLastMessage = appendedMessage;
                    this.mLastMessage.setTimeFlag(true);
                }
            } else {//指定mLastMessage为最后一条时间消息, 再次计算时间
                // Walks back from the message before index to the nearest flagged message, down to
                // 0, and uses it as the baseline. If none is flagged, mLastMessage keeps its old value.
                for (int i = index - 1; i >= 0; i--) {
                    BaseChatMessage baseChatMessage = mChatMessagesList.get(i);
                    if (baseChatMessage.isTimeFlag()) {
                        this.mLastMessage = baseChatMessage;
                        break;
                    }
                }
                // When the last element was removed, index equals the new size, so this pass only
                // resets the baseline.
                computingTime(index);
            }
        }
    }

    @Override
    public void add(int index, BaseChatMessage object) {
        // ArrayList throws IndexOutOfBoundsException for an index outside 0..size before any flag
        // work.
        mChatMessagesList.add(index, object);
        computingTime(index, object);
    }

    @Override
    public boolean add(BaseChatMessage chatMessage) {
        // ArrayList.add always returns true, so each append reaches the flag check.
        boolean flag = mChatMessagesList.add(chatMessage);
        if (flag) {
            computingTime(-1, chatMessage);
        }
        return flag;
    }

    @Override
    public boolean addAll(int index, Collection<? extends BaseChatMessage> collection) {
        boolean result = mChatMessagesList.addAll(index, collection);
        if (result) {
            // ArrayList rejects a negative index, so the -1 append path, the only one that reads
            // the message, is never reached with this null.
            computingTime(index, null);
        }
        return result;
    }

    public boolean addAllWithCount(List<BaseChatMessage> list) {
        // Sorts the caller's list in place by BaseChatMessage's natural order and puts it at the
        // front, so older history goes before what is loaded. With no baseline yet, the full pass
        // also sets one.
        Collections.sort(list);
        boolean result = mChatMessagesList.addAll(0, list);
        if (null == mLastMessage) {
            firstComputingTime();
        } else {
            specialComputingTime();
        }
        return result;
    }

    @Override
    public boolean addAll(Collection<? extends BaseChatMessage> collection) {
        // The old size is the index of the first new message, so only the appended block is
        // rechecked; on an empty list it is 0 and the whole list is recomputed.
        int index = mChatMessagesList.size();
        boolean result = mChatMessagesList.addAll(collection);
        if (result) {
            computingTime(index);
        }
        return result;
    }

    @Override
    public void clear() {
        mChatMessagesList.clear();
        // Resetting the baseline makes the next add start a fresh pass.
        mLastMessage = null;
    }

    @Override
    public boolean contains(Object object) {
        return mChatMessagesList.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return mChatMessagesList.containsAll(collection);
    }

    @Override
    public BaseChatMessage get(int location) {
        return mChatMessagesList.get(location);
    }

    @Override
    public int indexOf(Object object) {
        return mChatMessagesList.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return mChatMessagesList.isEmpty();
    }

    @Override
    public Iterator<BaseChatMessage> iterator() {
        return mChatMessagesList.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return mChatMessagesList.lastIndexOf(object);
    }

    @Override
    public ListIterator<BaseChatMessage> listIterator() {
        return mChatMessagesList.listIterator();
    }

    @Override
    public ListIterator<BaseChatMessage> listIterator(int location) {
        return mChatMessagesList.listIterator(location);
    }

    @Override
    public BaseChatMessage remove(int location) {
        // Out-of-range positions return null instead of throwing.
        if (location < 0 || location >= mChatMessagesList.size()) {
            return null;
        }
        BaseChatMessage chatMessage = mChatMessagesList.remove(location);
        // Rechecks from the removed position, using the nearest flagged message before it as the
        // baseline.
        computingTime(location, null);
        return chatMessage;
    }

    @Override
    public boolean remove(Object object) {
        boolean flag = mChatMessagesList.remove(object);
        if (flag) {
            // Removal by object does not give a position, so the whole list is recomputed;
            // removeAll and retainAll do the same.
            firstComputingTime();
        }
        return flag;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean flag = mChatMessagesList.removeAll(collection);
        if (flag) {
            firstComputingTime();
        }
        return flag;

    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        boolean flag = mChatMessagesList.retainAll(collection);
        if (flag) {
            firstComputingTime();
        }
        return flag;
    }

    @Override
    public BaseChatMessage set(int index, BaseChatMessage chatMessage) {
        // A negative index returns null, and other out-of-range values throw from ArrayList. Flags
        // are not recomputed, so the new message keeps whatever flag it carries.
        if (index < 0) {
            return null;
        }
        return mChatMessagesList.set(index, chatMessage);
    }

    @Override
    public int size() {
        return mChatMessagesList.size();
    }

    @Override
    public List<BaseChatMessage> subList(int start, int end) {
        return mChatMessagesList.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return mChatMessagesList.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return mChatMessagesList.toArray(array);
    }

    public boolean update(BaseChatMessage baseChatMessage) {
        int size = mChatMessagesList.size();
        if (null != baseChatMessage) {
            // Matches by equals and replaces only the first match, copying the old time flag onto
            // the new object so the stamp layout stays the same. Returns false for null or no
            // match.
            for (int i = 0; i < size; i++) {
                BaseChatMessage chatMessage = mChatMessagesList.get(i);
                if (baseChatMessage.equals(chatMessage)) {
                    baseChatMessage.setTimeFlag(chatMessage.isTimeFlag());
                    mChatMessagesList.set(i, baseChatMessage);
                    return true;
                }
            }
        }
        return false;
    }
}
