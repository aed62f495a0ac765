/*
 * Detects screenshots by watching the external MediaStore images collection through a singleton
 * that registers its observer in the constructor. Each media change is throttled, checked for
 * foreground state, and answered by reading the newest image row. A hit needs a screenshot-like
 * path and an image added within 1.5 s. A hit posts the File to a main-looper handler after 100
 * ms. The handler shows a non-touchable warning overlay that remove() takes down after 4 s, and it
 * can delete the file. The handler and remove() share the view and mWindowManager fields.
 */
package com.garnonia.mo.client.commons.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.commutils.CommDensityUtil;
import com.garnonia.lib.commutils.CommScreenUtil;
import com.garnonia.mo.client.R;
import com.pingan.core.im.log.PALog;

import java.io.File;
import java.util.List;

@Instrumented
public class ScreenshotContentObserver
{
    private static final String TAG = "ScreenshotContentObserver";
    private static ScreenshotContentObserver instance;
    private Context mContext;
    /**
     * Used as a regular expression by String.matches and as a plain substring by contains.
     */
    private static final String EXTERNAL_CONTENT_URI_MATCHER = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
    private static final String[] PROJECTION = new String[] {
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED,
    };
    private static final String SORT_ORDER = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
    private Handler handler;
    private ContentResolver mContentResolver;
    private ContentObserver mContentObserver;
    public static boolean isCanScreenShot = true;
    /**
     * These are compared against the lower-cased path, so the Chinese entries match unchanged.
     */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap",
            "截屏", "截图" };
    public WindowManager mWindowManager;
    public View view;
    /**
     * 截屏之后，是否将该截屏文件删除<br>
     * 如果截屏之后需要将截屏文件及时删除，则设置<code>isDeleteScreenShotPicture = true</code>，否则，设置<code>isDeleteScreenShotPicture = false</code><br>
     * 默认<code>isDeleteScreenShotPicture = false</code>
     */
    public boolean isDeleteScreenShotPicture = false;

    /**
     * 记录上次处理截屏的时间，4.2秒内的媒体库变化不再处理
     */
    private long tempTime = 0;
    public void setWindowManager(WindowManager wm){
        this.mWindowManager = wm;
    }
    public View getView(){
        return this.view;
    }
    public void setView(View view){
        this.view = view;
    }
    /**
     * Obtains the window manager from the view's own context and clears view afterward, so a
     * second call does nothing. Exceptions, such as a view that was never attached, are printed
     * rather than thrown.
     */
    public void remove(){
        try {
            if (view!=null)
                {
                WindowManager windowmanage = (WindowManager)view.getContext().getSystemService(Context.WINDOW_SERVICE);
                if (windowmanage !=null){
                    windowmanage.removeViewImmediate(view);
                }
                view = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A synchronized lazy singleton: the first caller's context is kept for the instance's
     * lifetime and later contexts are ignored. Creating the instance also registers the media
     * observer.
     */
    public static synchronized ScreenshotContentObserver getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ScreenshotContentObserver(context);
        }
        return instance;
    }

    private ScreenshotContentObserver(Context context)
    {
        this.mContext = context;
        // Bound to the main looper so the overlay is added on the UI thread. The ContentObserver
        // below uses this handler, so its callbacks run on the main thread too.
        handler = new Handler(Looper.getMainLooper()){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Foreground state is checked again because the message arrives 100 ms
                        // after the check in onChange.
                        if(isForeground(mContext)){
                            mWindowManager  = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                            view = LayoutInflater.from(mContext).inflate(R.layout.layout_screen_capture, null);
                            ((TextView) view.findViewById(R.id.tv_text_show)).setText(mContext.getResources().getString(R.string.screen_capture_tv_warning));
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            params.type = WindowManager.LayoutParams.TYPE_PHONE;
                            params.format = PixelFormat.TRANSLUCENT; //支持透明
                            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE; //焦点
                            // Places the overlay 45 dp below the top of the screen.
                            params.y = CommDensityUtil.dip2px(mContext, 45);
                            params.gravity = Gravity.TOP;
                            try {
                                mWindowManager.addView(view, params);
                            } catch (Exception e) {
                                // If addView fails, view is set to null so the scheduled remove()
                                // skips it.
                                PALog.d(TAG, "Exception" + e.toString());
                                view = null;
                            }
                            setWindowManager(mWindowManager);
                            setView(view);
                            // The overlay is removed after 4000 ms. The 4200 ms throttle exceeds
                            // this plus the 100 ms post delay, so an overlay is normally gone
                            // before the next one can be shown.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    remove();
                                }
                            },4000);
                            // After deleting, a media-scanner broadcast for the same path is sent
                            // so the media store can drop the entry for the now-missing file.
                            if (isDeleteScreenShotPicture)
                            {
                                File f = (File) msg.obj;
                                f.delete();
                                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
                            }
                        }
                    }
        };
        register();
    }

    private void register()
    {
        mContentResolver = mContext.getContentResolver();
        mContentObserver = new ContentObserver(handler){
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // Changes within 4.2 s of the last handled one are ignored. A change at t=10000
                // sets tempTime, a change at 13000 (3000 ms later) is dropped, and one at 14300 is
                // handled. tempTime is set before the foreground check, so background changes also
                // start a quiet window.
                if (System.currentTimeMillis() - tempTime < 4200) {
                    return;
                }
                tempTime = System.currentTimeMillis();
                // 处理媒体数据库的改变
                if (!isForeground(mContext))
                {
                    return;
                }
                // contains also accepts item URIs that extend the collection URI, such as a
                // trailing "/123".
                if (uri.toString().matches(EXTERNAL_CONTENT_URI_MATCHER)
                        || uri.toString().contains(EXTERNAL_CONTENT_URI_MATCHER))
                {
                    Cursor cursor = null;
                    try
                    {
                        // Sorting DATE_ADDED descending makes the first row the newest image when
                        // the URI is the whole collection.
                        cursor = mContentResolver.query(uri, PROJECTION, null, null, SORT_ORDER);
                        if (cursor != null && cursor.moveToFirst())
                        {
                            // A missing column gives index -1, which throws, and the exception is
                            // logged by the catch below.
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                            long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                            if (matchPath(path) && matchAddTime(dateTaken))
                            {
                                File f = new File(path);
                                Message message = Message.obtain();
                                message.obj = f;
                                // A Message from the pool carries the File to handleMessage, which
                                // reads it back only when deletion is enabled.
                                handler.sendMessageDelayed(message,100);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        PALog.d(TAG, "Exception" + e.toString());
                    }
                    finally
                    {
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                    }
                }
            }
        };
        mContentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mContentObserver);
    }


    /**
     * 判断图片是否是在1.5秒内加入媒体库
     *
     * @param dateAdded
     * @return
     */
    private boolean matchAddTime(long dateAdded)
    {
        // DATE_ADDED is in seconds, so it is scaled to milliseconds. With now = 1,000,001,200 ms
        // and dateAdded = 1,000,000 s, the difference is 1200 < 1500, a match.
        long addTime = System.currentTimeMillis() - dateAdded * 1000;
        return addTime < 1000 + 500;
    }

    /**
     * 判断图片尺寸是否接近屏幕尺寸
     *
     * @param path
     * @return
     */
    private boolean matchSize(String path)
    {
        // Decodes only the bounds, so no pixels are loaded. The result is true when the image is
        // no larger than the screen in both width and height.
        int screenWidth = CommScreenUtil.getScreenW();
        int screenHeight = CommScreenUtil.getScreenH();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeFile(path, options);

        return screenWidth >= options.outWidth && screenHeight >= options.outHeight;
    }

    /**
     * 判断图片路径是否含有指定的关键字之一，如果有，则认为当前截屏了
     *
     * @param path
     * @return
     */
    private boolean matchPath(String path)
    {
        if (path != null)
        {
            String lowerPath = path.toLowerCase();
            for (String key : KEYWORDS)
            {
                // The second clause does not depend on key: it tests the original, non-lower-cased
                // path, so any path starting with "S" and containing "-" matches on the first
                // iteration.
                if (lowerPath.contains(key) || (path.startsWith("S") && path.contains("-")))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * 判断app是否在前台
     */
    private static boolean isForeground(Context context) {
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> runningApp = am.getRunningAppProcesses();
                if (runningApp != null) {
                    for (ActivityManager.RunningAppProcessInfo appInfo : runningApp) {
                        if (appInfo.processName.equals(context.getPackageName())) {
                            return appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 截屏之后，是否将该截屏文件删除<br>
     * 如果截屏之后需要将截屏文件及时删除，则设置<code>isDeleteScreenShotPicture = true</code>，否则，设置<code>isDeleteScreenShotPicture = false</code><br>
     * 默认<code>isDeleteScreenShotPicture = false</code>
     */
    public void setDeleteScreenShotPicture(boolean isDeleteScreenShotPicture) {
        this.isDeleteScreenShotPicture = isDeleteScreenShotPicture;
    }

    /*
     * 是否可以截屏
     */
    public void setIsCanScreenShot(boolean isCanScreenShot) {
        // Writes the static flag, so the setting is shared process-wide regardless of which
        // instance sets it.
        ScreenshotContentObserver.isCanScreenShot = isCanScreenShot;
    }
}
