/*
 * Menu entry that toggles voice playback between speaker and earpiece. The current mode is a
 * boolean in shared preferences under a per-user key from SpfUtil.getGeneralModeKey; title and
 * icon both read it and name the mode a tap will switch to. click flips the stored flag, switches
 * RecordPlayController and the speakerphone to match, then tells the fragment. It overrides click
 * without calling super, so no tracking event is logged.
 */
package com.garnonia.mo.client.module.mochat.view.newclickmenus;

import android.content.Context;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.util.SpfUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.plugins.voice.RecordPlayController;

public class LongClickMenuChangePlay extends LongClickMenu
{
    @Override
    public String getMenuTitle()
    {
       // True means earpiece mode, so the title offers the speakerphone; an unset key reads as
       // false and the title offers the headphone.
       boolean isAudioModel = (Boolean) SpfUtil.getValue(PMDataManager.getInstance().getContext(),SpfUtil.getGeneralModeKey(((PMDataManager.getInstance().getUsername()))), false);
       if(isAudioModel){
           return PMDataManager.getInstance().getContext().getResources().getString( R.string.convert_to_speakerphone );
       }else{
           return PMDataManager.getInstance().getContext().getResources().getString( R.string.convert_to_headphone );
       }
    }

    @Override
    public void click(BaseChatMessage message,NewAbstractChatFragment fragment)
    {
        Context content = MoEnvironment.getInstance().getContext();
        
        // The old value is read before the negation is written, and the branches below act on that
        // old value.
        boolean isAudioModel = (Boolean) SpfUtil.getValue(content,SpfUtil.getGeneralModeKey(((PMDataManager.getInstance().getUsername()))), false);
        
        SpfUtil.setValue(content,SpfUtil.getGeneralModeKey(((PMDataManager.getInstance().getUsername()))), !isAudioModel);
        
        // Old value true: the flag is stored as false, the player switches to mode 3 and the
        // speakerphone turns on; old value false does the reverse with mode 0.
        if (isAudioModel)
        {
            // 现在是耳机模式，需要切换到扬声器模式
            RecordPlayController.getInstance().switchPlayMode(3);
            CommonUtils.setSpeakerphone(content,true);
        }
        else
        {// 现在是扬声器模式，需要切换到耳机模式
            RecordPlayController.getInstance().switchPlayMode(0);
            CommonUtils.setSpeakerphone(content,false);
        }
        if( fragment instanceof NewAbstractChatFragment )
        {
        	// The fragment receives the mode being left, not the new one.
        	fragment.onAudioModeChanged(isAudioModel);
        }
    }

    @Override
    public int getDrawable()
    {
        boolean isAudioModel = (Boolean) SpfUtil.getValue(PMDataManager.getInstance().getContext(),SpfUtil.getGeneralModeKey(((PMDataManager.getInstance().getUsername()))), false);
        if(isAudioModel){
            return R.drawable.long_pressed_icon_speaker;
        }else{
            return R.drawable.long_pressed_icon_headphone;
        }
    }
    
    @Override
    public int getLabelId()
    {
        // This class's click skips the base logging, so this id is not read there.
        return 0;
    }
    
    @Override
	public int getSortId() {
		return 3;
	}

}
