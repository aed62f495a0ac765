/*
 * Base holder for chat items that are laid out centred rather than as side bubbles. It inflates
 * the subclass content layout into a shared frame container, finds the time label and reports
 * itself as a centred message. It also wires the container's touch, click and long-click events to
 * the parent's listeners.
 */
package com.garnonia.mo.client.module.mochat.holder.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;

public abstract class CenterMessageViewHolder extends MessageViewHolder{

	public CenterMessageViewHolder(Context context, View list, ChatSessionDecorator decorator) {
		super(context,list,decorator);
	}

	@Override
    protected void initMessageParentView(View convertView){
        message_container = (FrameLayout)convertView.findViewById(R.id.framelayout_container);
        // Subclasses only supply a layout id through getContentView(). Passing the container as
        // root attaches the inflated content to it.
        LayoutInflater.from(mContext).inflate(getContentView(), message_container);
        msgShowTime = (TextView)convertView.findViewById(R.id.tv_show_time);
    }

    @Override
    protected boolean isCenterMessage(){
        return true;
    }
	
    @Override
    protected void initMessageParentListener() {
      message_container.setOnTouchListener(new View.OnTouchListener() {

          @Override
          public boolean onTouch(View v, MotionEvent event) {
              switch (event.getAction()) {
                  case MotionEvent.ACTION_DOWN:
                      // A copy of the press event is kept, because the framework reuses the
                      // original object after dispatch. Returning false leaves the event
                      // unconsumed, so click and long-click still fire.
                      pressEvent = MotionEvent.obtain(event);
                      break;
              }
              return false;
          }
      });
      
      message_container.setOnLongClickListener(mFuntionLongClickListener);
      message_container.setOnClickListener(mFuntionClickListener);
    }
}
