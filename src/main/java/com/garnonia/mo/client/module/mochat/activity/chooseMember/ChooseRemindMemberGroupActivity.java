/*
 * Group version of the mention picker: loadData fills the member list and indexMaps through
 * LoadDataUtil. When that succeeds, it puts the "all members" entry first and shifts every letter
 * index by one so side-bar jumps still land on the right row.
 */
package com.garnonia.mo.client.module.mochat.activity.chooseMember;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.activity.chooseMember.info.MemberInfo;
import com.garnonia.mo.client.module.mochat.activity.chooseMember.util.LoadDataUtil;

import java.util.List;

/**
 * Description：群成员界面
 */
@Instrumented
public class ChooseRemindMemberGroupActivity extends ChooseRemindMemberBaseActivity {


    @Override
    protected void loadData(List<MemberInfo> list) {
        super.loadData(list);
        // 加载群聊成员
        if(new LoadDataUtil().getGroupMember(this, chatId, list, indexMaps, false)){
            // Inserting at 0 moves every member down one row; for example, a letter stored at 0
            // becomes 1, and the sidebar then adds the header offset as well.
            list.add(0, createAllContact());
            for (int i = 0; i < indexMaps.size(); i++) {
                indexMaps.setValueAt(i, indexMaps.valueAt(i) + 1);
            }
        }
    }
    @Override
    protected int getHint() {
        // Returns the same string resource as the base class.
        return R.string.labeild_groupchat_aite_allmember_notify_all;
    }

}
