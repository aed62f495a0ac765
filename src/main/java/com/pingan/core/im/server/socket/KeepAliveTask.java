/*
 * Runs a repeating heartbeat on a daemon thread. start() creates the thread, which calls the
 * listener's startTask once. It then loops, calling tickTask whenever delay milliseconds have
 * passed since the last tick, and calls stopTask when the loop ends. stop() clears isRunning and
 * wakes the thread from its AlarmWaitUtil wait through releaseLock, so the loop exits without
 * waiting out the interval. Each tick runs while holding the IMSocketClient class monitor, and
 * timing uses elapsedRealtime, which keeps counting while the device sleeps.
 */
package com.pingan.core.im.server.socket;

import android.os.SystemClock;
import android.util.Log;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.AlarmWaitUtil;

/**
 * 该类主要用于心跳检测
 *
 */
public class KeepAliveTask {
	
	/** 任务执行方法 */
	private KeepAliveTaskListener pingListener;
	/**上次执行时间 */
	private long oldTimeMillis = SystemClock.elapsedRealtime(); 
	/** 任务执行时间间隔 */
	private int delay;
	/** 线程执行方法，主要用于心跳检测 */ 
	private volatile Thread thread;
	/** 是否运行 */
	private volatile boolean isRunning = false; 

    /**
     * The wait object the loop thread is currently parked on; stop() notifies it and nulls it so a
     * stopped thread is released at once.
     */
    private AlarmWaitUtil.WaitObject mWaitObjectTask;//同步锁1	
	/**
	 * 构造方法
	 * @param pingListener 任务执行方法
	 * @param delay 任务执行时间间隔 
	 */
	public KeepAliveTask(KeepAliveTaskListener pingListener,int delay){
		this.pingListener = pingListener;
		this.delay = delay;
	}
	
	/**
	 * 构造方法
	 *
	 * @param pingListener 任务执行方法 
	 */
	public KeepAliveTask(KeepAliveTaskListener pingListener) {
		this.pingListener = pingListener;
        // Default interval of one minute; start() keeps it, since only values under 10000 are
        // replaced.
        this.delay = 60000;
	}
	
	/**
	 * 设置任务执行方法
	 * @param pingListener 任务执行方法
	 */
	public void setPingListener(KeepAliveTaskListener pingListener) {
		this.pingListener = pingListener;
	}
	
	/**
	 * 设置间隔时间（当前不生效）
	 * @param delay 
	 */
	public void setDelay(int delay){
		
    }

	/**
	 * 获取间隔时间
	 * @return 间隔时间
	 */
	public int getDelay(){
		return delay;
	}

	/**
	 * 开启任务
	 */
	public void start(){ 
        if(!isRunning){
           
        	PALog.i("PingTask", "start...");
            thread = new Thread(){
            	public void run() { 
            		trun();
            	 }
            };
            
            isRunning = true;
            // Intervals under 10 seconds become 3 minutes, e.g. 5000 becomes 180000; this runs
            // before thread.start(), so the loop only ever sees the adjusted value.
            if (delay < 10000) {
				delay = 3 * 60 * 1000;
			}  
            thread.setName("IMSocketClient Keep Alive");
            thread.setDaemon(true);    
            thread.start();
        }
    }
    
    /**
     * 暂停任务 
     */
    public void stop(){	
    	PALog.i("PingTask", "stop...");
		isRunning = false;
		releaseLock();
	}
    
    private void releaseLock(){
    	 //解锁(唤醒等待锁的线程) 
        if(mWaitObjectTask != null)
        {
        	mWaitObjectTask.notifyLock();
        	mWaitObjectTask = null;
        }
    }
    
    /**
     * 是否运行
     * @return true：运行 false：不运行
     */
    public boolean isRun(){
    	PALog.i("PingTask", "心跳在进行？" + isRunning);
    	return isRunning;
    }
    
	/**
	 * 空实现
	 */
    public void updateTime(){
    }
	
    /**
     * 执行任务
     */
	private void trun(){
		pingListener.startTask();
		long newTimeMillis = SystemClock.elapsedRealtime();
		// The identity check makes an older thread exit if stop() and then start() replaced thread
		// while the old one was still waiting.
		while (isRunning && Thread.currentThread() == thread) {
			long nowTimeMillis = SystemClock.elapsedRealtime();   //获取手机开机时长，即系统启动到现所用的时间
			synchronized (IMSocketClient.class) { //获取对象锁
				// oldTimeMillis starts at construction time, so if the task was built more than
				// delay ago, the first tick fires as soon as the loop starts.
				if (nowTimeMillis - oldTimeMillis >= delay) { 
					oldTimeMillis = nowTimeMillis;
					try {
			            long tickTimeMillis = SystemClock.elapsedRealtime();
						// 传入距上次执行任务的时长
						pingListener.tickTask(tickTimeMillis - newTimeMillis);
						PALog.d("PingTask", "delay:" + delay);
						newTimeMillis = tickTimeMillis;
					} catch (Exception e) {
						PALog.e("PingTask", Log.getStackTraceString(e));
					}
				}	
			}
			// 等待下一次心跳 (stop() 通过 releaseLock() 唤醒)
			AlarmWaitUtil.WaitObject waitObject = mWaitObjectTask = AlarmWaitUtil
					.requestWait(AlarmWaitUtil.WAIT_TYPE_PING_NEXT);
			// Rechecked so a stop() that ran after the tick does not leave the thread waiting; the
			// wait lasts until the next tick is due.
			if (isRunning && Thread.currentThread() == thread)
				waitObject.waitLock(oldTimeMillis + delay - SystemClock.elapsedRealtime());
		}
		// Called on the heartbeat thread itself once it leaves the loop.
		pingListener.stopTask();
	}
  
	/**
	 * 任务执行方法
	 *
	 */
	public static interface KeepAliveTaskListener{
		/**
         * 定时执行任务
		 */
		void tickTask(long downTime);
		/**
         * 开始任务
		 */
		void startTask();
		/**
         * 停止任务
		 */
		void stopTask();
	}
}
