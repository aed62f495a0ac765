/*
 * Shows the video attached to a chat message, with the header view hidden. The static launchers
 * put the video path, a load flag, the user name and the message's msgId and msgPacketId into
 * intent extras. onCreate reads them back and passes them to a CommonVideoViewFragment placed in
 * the content container. A wake lock made in onCreate is acquired in onResume and released in
 * onPause, so it is held only while the activity is in the foreground.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseActivity;
import com.garnonia.mo.client.module.mochat.fragment.CommonVideoViewFragment;

@Instrumented
public class CommonVideoPlayerActivity extends ImBaseActivity {


    private PowerManager powerManager = null;
    /**
     * Created in onCreate, so it is non-null before onResume and onPause use it.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Same launch as actionLoadStart but with the load flag set to false.
     */
    public static void actionStart(Context c, String path,String userName,String msgId,String msgPacketId) {
        CommonVideoPlayerActivity.actionLoadStart(c, path,userName, msgId,false,msgPacketId);
    }

    /**
     * The extra keys here must match the ones read in onCreate, or the fragment receives null or
     * false values.
     */
    public static void actionLoadStart(Context c, String path,String userName,String msgId, boolean load,String msgPacketId) {
        Intent intent = new Intent(c, CommonVideoPlayerActivity.class);
        intent.putExtra("arg_video_path", path);
        intent.putExtra("arg_video_load", load);
        intent.putExtra("arg_video_username", userName);
        intent.putExtra("arg_video_msg_id",msgId);
        intent.putExtra("arg_video_msg_packet_id",msgPacketId);
        c.startActivity(intent);
    }

    public static void actionLoadStart(Context c, String path,String userName,String msgId,String msgPacketId) {
        CommonVideoPlayerActivity.actionLoadStart(c, path,userName,msgId, true,msgPacketId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(CommonVideoPlayerActivity.this.getClass().getName());
        super.onCreate(savedInstanceState);

        String path = getIntent().getStringExtra("arg_video_path");//视频地址
        boolean isLoad = getIntent().getBooleanExtra("arg_video_load", false);
        String userName = getIntent().getStringExtra("arg_video_username");
        String msgId =getIntent().getStringExtra("arg_video_msg_id");//视频所在的聊天消息msgId
        String msgPacketId =getIntent().getStringExtra("arg_video_msg_packet_id");//视频所在的聊天消息msgPacketId
        setTitle(R.string.video_play_title);

        // After recreation the fragment manager restores the earlier fragment, so this check keeps
        // a second copy from being added on top of it.
        if (getSupportFragmentManager().findFragmentById(getContendId()) == null) {
            showFragment(getContendId(), CommonVideoViewFragment.newInstance(path,isLoad, userName,msgId,msgPacketId));
        }
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Creating the lock does not hold it; onResume takes it.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "TXT video Lock");
        goneHeadView();

        ActivityInfo.endTraceActivity(CommonVideoPlayerActivity.this.getClass().getName());
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(CommonVideoPlayerActivity.this.getClass().getName(), CommonVideoPlayerActivity.this.getClass().getName());
        super.onResume();
        wakeLock.acquire();
        ActivityInfo.endResumeTrace(CommonVideoPlayerActivity.this.getClass().getName());
    }

    @Override
    public void onPause() {
        ActivityInfo.pauseActivity(CommonVideoPlayerActivity.this.getClass().getName());
        super.onPause();
        // Pairs with the acquire in onResume, so each visible period takes and drops the lock
        // once.
        wakeLock.release();
    }

}
