/*
 * A RecyclerView for chat messages that reports vertical swipes to a MessageListListener. Every
 * touch reaching onTouchEvent is forwarded to the listener's onTouch first. dispatchTouchEvent
 * records the raw y on ACTION_DOWN and, when the gesture ends, calls onUp or onDown if the finger
 * moved more than 20 pixels. The adapter overload installs a vertical LinearLayoutManager and
 * shares it with the adapter.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garnonia.mo.client.module.mochat.adapter.NewChatMsgAdapter;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;

public class MessageList extends RecyclerView {

    /**
     * -10000 marks that no ACTION_DOWN has been recorded; any start above -9999 counts as a real
     * position.
     */
    float mStartY = -10000f;
    float mEndY = -1f;

    public MessageList(Context context) {
        super(context);
    }

    public MessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Disabling change animations makes item updates redraw in place instead of cross-fading. The
     * layout manager is set on both the view and the adapter before the adapter is attached.
     */
    public <MESSAGE extends BaseChatMessage> void setAdapter(NewChatMsgAdapter<MESSAGE> adapter) {
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        setItemAnimator(itemAnimator);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        setLayoutManager(llm);
        adapter.setLayoutManager(llm);
        super.setAdapter(adapter);
    }

    private MessageListListener listListener;

    public void setListListener(MessageListListener listListener) {
        this.listListener = listListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (listListener != null) {
            listListener.onTouch(e);
        }
        return super.onTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super runs first, so child views and scrolling get the event whatever the swipe tracking
        // does; its result is returned unchanged.
        boolean handled = super.dispatchTouchEvent(ev);
        float moveLength;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mEndY = ev.getRawY();
                mStartY = mEndY;
                break;
            case MotionEvent.ACTION_MOVE:   //手指在屏幕上面滑动时一直产生该事件
                // 特意不处理 ！
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Extra fingers neither end the swipe nor move its start point.
                break;
            // This covers ACTION_UP, ACTION_CANCEL and every other action not handled above. From
            // raw y 500 to 470 the length is -30, which gives onUp; from 500 to 530 it is +30,
            // which gives onDown.
            default:  //手指离开屏幕时
                mEndY = ev.getRawY();
                // Without a recorded start the length is 0, so neither callback fires; a move of
                // exactly 20 pixels also fires nothing.
                moveLength = mStartY > -9999 ? (mEndY - mStartY) : 0;
                if (moveLength < -20) {
                    //手指向上滑动，超过指定距离
                    if (listListener != null) {
                        listListener.onUp();
                    }
                } else if (moveLength > 20) {
                    if (listListener != null) {
                        listListener.onDown();
                    }
                }

                //滑动完毕，重置起点
                mStartY = -10000;
                break;
        }
        return handled;
    }

    public interface MessageListListener {
        void onTouch(MotionEvent e);

        void onUp();

        void onDown();
    }
}
