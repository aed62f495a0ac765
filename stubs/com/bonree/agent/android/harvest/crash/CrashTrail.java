// Stand-in for Bonree APM's user-action trail (com.bonree.agent.android.harvest.crash.CrashTrail):
// the inserted calls record clicks for crash reports; nothing is collected here.
package com.bonree.agent.android.harvest.crash;

import android.view.MenuItem;
import android.view.View;

public class CrashTrail {
    private static final CrashTrail INSTANCE = new CrashTrail();

    public static CrashTrail getInstance() {
        return INSTANCE;
    }

    public void onClickEventEnter(View view, Object owner) {}

    public void onItemClickEnter(View view, int position, Object owner) {}

    public void onPageSelectedEnter(int position, Object owner) {}

    public void onOptionsItemSelectedEnter(MenuItem item, Object owner) {}
}
