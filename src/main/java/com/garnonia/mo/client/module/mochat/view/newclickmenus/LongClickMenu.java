/*
 * Base for long-press menu entries on chat messages. Subclasses supply the title, icon, tracking
 * label and sort position; the default click only logs a tracking event when the message is
 * non-null, and subclasses call super.click to keep that logging. compareTo orders entries by
 * getSortId, so sorting puts lower ids first.
 */
package com.garnonia.mo.client.module.mochat.view.newclickmenus;

import android.content.Context;

import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.garnonia.mo.client.module.mochat.util.ChatTDUtils;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;

public abstract class LongClickMenu implements Comparable<LongClickMenu>
{
    public abstract String getMenuTitle();

    public abstract int getDrawable();

    public abstract int getLabelId();
    
    public void click(BaseChatMessage message,NewAbstractChatFragment fragment)
    {
        if (message != null)
        {
            dealSkyEye(fragment);
        }
    }
    
    protected void dealSkyEye(NewAbstractChatFragment fragment)
    {
        try
        {
            Context context = fragment.getActivity();
            // The event category comes from the chat type and the label text from the getLabelId
            // resource; any exception here, such as a missing resource, is swallowed so it does
            // not reach the caller.
            MoTCAgent.onEvent(context, ChatTDUtils.getType(context,fragment.getChatType()),context.getString( getLabelId()));
        }
        catch( Exception e )
        {
            
        }
    }

    @Override
    public int compareTo(LongClickMenu arg0)
    {
        // Only 1 or -1 is returned: sort ids 2 and 5 give -1, 5 and 2 give 1.
        return (this.getSortId() - arg0.getSortId())>0?1:-1;
    }

    public abstract int getSortId();
    
    
}
