/*
 * Writes messages at five levels to logcat and, optionally, appends them to daily log files, all
 * through static methods and static settings. Each level method applies the security switch, the
 * tag override and the position prefix, prints when IS_DEBUG and DEBUG_LEVEL allow, then hands the
 * line to saveLog when that level's save flag is set. saveLog stamps the time, and a five-thread
 * pool finds or creates the day's file under the log directory. printLogLine then buffers the line
 * per path, and one single-thread writer appends each batch. The first write of a new day flushes
 * the buffers, then encrypts the files of the previous two days into .crypt copies. Each plain
 * file is deleted once its encryption returns without throwing.
 */
package com.pingan.core.im.log;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONArrayInstrumentation;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.utils.CommEncryptUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 日志输出类
 * */
@Instrumented
public class PALog {
    /**
     * 日志文件名称
     */
    public  static final String FILE_NAME_DEFAULT=null;
    public  static final String  FILE_NAME_JIEKOU="txt_jiekou";
    public  static final String  FILE_NAME_SOCKET="txt_socket";
    public  static final String  FILE_NAME_SESSION="txt_session";
    /**
     * Because FILE_NAME_DEFAULT is null, the second entry makes saveLog also write the line to the
     * default file chosen by SAVE_MODE, so one call lands in two files.
     */
    public  static final String[] FILE_NAME_SESSION_AND_DEFAULT={FILE_NAME_SESSION,FILE_NAME_DEFAULT};
    public  static final String[] FILE_NAME_SOCKET_AND_DEFAULT={FILE_NAME_SOCKET,FILE_NAME_DEFAULT};

    private static final String TAG      					= PALog.class.getSimpleName();
    public  static String LOG_TAG  							= null;         		//设置输出Log的TAG
    public  static int    SAVE_MODE 						= 1;             		//日志保存模式,1:文件名为 LOG_FILE_NAME_日期;2:文件名为日期
    public  static String LOG_PRE    						= "PALog:";             //日志前缀，默认 PALog:
    public  static boolean IS_SECURITY_LOG 					= true;          //是否安全模式，安全模式下不输出日志 ,默认安全 true
    public  static boolean IS_DEBUG   						= true;              	//是否 Debug 模式，debug模式下才输出日志 ,默认debug ,true
    /**
     * This is compared against the LEVEL_ constants 1 to 5, not against Log's own values; the
     * default Log.DEBUG is 3, equal to LEVEL_I, so by default only I, W and E reach logcat.
     */
    public  static int    DEBUG_LEVEL 						= Log.DEBUG;             //日志输出 级别,默认级别3,只输出3以上
    public  static boolean IS_LOG_POSITION 					= false;           //是否输出log日志位置
    public  static boolean IS_SAVE_LOG_E                    = false;           //是否保存 E  日志到文件,默认false
    public  static boolean IS_SAVE_LOG_W                    = false;           //是否保存 W  日志到文件,默认false
    public  static boolean IS_SAVE_LOG_I                    = false;           //是否保存 I  日志到文件,默认false
    public  static boolean IS_SAVE_LOG_D                    = false;           //是否保存 D  日志到文件,默认false
    public  static boolean IS_SAVE_LOG_V                    = false;           //是否保存 V  日志到文件,默认false
    public  static String  LOG_DIR 						    = "LogDir";         //存放日志的目录默认名称
    public  static String LOG_ABS_PATH_PRE 					= null;             //日志保存绝对路径前缀, 默认null初始化为SD卡目录,
    /**
     * Recomputed by every getLogPath and isEnoughFreeSize call from LOG_ABS_PATH_PRE and LOG_DIR,
     * so assigning it directly has no lasting effect.
     */
    public  static String LOG_ABS_PATH 						= null;             //日志保存绝对路径
    public  static String LOG_FILE_SUFFIX 					= ".log";
    public  static String LOG_FILE_NAME 					= "mo_app_log";

    /**
     * 异步日志输出线程池
     * */
    public static ExecutorService mPAExecutorService        =  Executors.newFixedThreadPool(5);

    /**
     * 日志时间格式
     * */
    private static SimpleDateFormat LOG_TIME_FORMAT 		= new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    /**
     * Day stamp used in file names, both for today's file and for the yesterday and day-before
     * names built by getYestDayTime and getBeforeYestDayTime.
     */
    public static SimpleDateFormat LOG_FILE_FORMAT 		    = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * Separates the position prefix from the message, and the tag from the message in saved lines.
     */
    private static final String LOG_SPLIT = "  \t<||>  ";  //　日志分隔符
    public final static int LEVEL_V = 1;                  //日志保存级别 V
    public final static int LEVEL_D = 2;                  //日志保存级别 D
    public final static int LEVEL_I = 3;                  //日志保存级别 I
    public final static int LEVEL_W = 4;                  //日志保存级别 W
    public final static int LEVEL_E = 5;                  //日志保存级别 E

    public final static int SAVE_MODE_1 = 1;               //日志保存模式,1:文件名为 LOG_FILE_NAME_日期
    public final static int SAVE_MODE_2 = 2;               //日志保存模式,2:文件名为日期

    /**
     * 写日志分离 控制器
     * */
    private static final ArrayMap<String,StringBuffer> mPrintLogMap=new ArrayMap<>();
    /**
     * One thread performs every file append, so batches for the same path are written in the order
     * they were handed off.
     */
    private static final ExecutorService mSingleTaskExecutor=Executors.newSingleThreadExecutor();
    /**
     * Lines buffered since the last hand-off; guarded by the mPrintLogMap lock and checked by
     * PrintRunnable to decide whether another batch is due.
     */
    private static int mCurCacheLogCount=0;
    /**
     * The batch currently being written; replaced only by handOffLines while workerIsRun is false,
     * so the writer thread can read it outside the lock.
     */
    private static ArrayMap<String,StringBuffer> cacheLogMap;
    /**
     * 5*1024*1024 = 5,242,880 bytes; an existing day file larger than this is passed to
     * FileUtil.clearInfoForFile before the next line goes in.
     */
    private static long MAX_SINGLE_LOG_LENGTH  = 5*1024*1024;  //单个日志最大，超过清理数据

    /**
     * 初始化日志保存路径
     * @param appContext 上下文,用于确定日志存放目录
     * */
    public static void initLog(Context appContext) {
        // Until this runs, LOG_ABS_PATH_PRE stays null and the log directory is placed under the
        // writable storage root with the most free space, found by getSDCardDir.
        LOG_ABS_PATH_PRE = getAppStorageDir(appContext);

        i(TAG,"日志保存路径："+LOG_ABS_PATH_PRE);
    }

    /**
     * 输出错误信息
     * */
    public static void e(String tag, String msg) {
        // A null array sends the line to the default file only.
        e(tag, msg, (String[]) null);
    }

    /**
     * 输出错误信息
     * @param fileNames 日志保存的文件名(不含后缀),可传多个
     * */
    public static void e(String tag, String msg, String... fileNames) {
        // Security mode returns before anything is printed or saved, whatever the other flags say.
        if (IS_SECURITY_LOG) {
            return;
        }

        // A global LOG_TAG replaces the caller's tag both in logcat and in saved lines.
        if (LOG_TAG != null) {
            tag = LOG_TAG;
        }

        if (msg == null) {
            msg = "";
        }

        // The position is computed here, on the caller's thread, so the stack still holds the
        // caller's frame.
        if (IS_LOG_POSITION) {
            msg = getPositionInfo() + LOG_SPLIT + msg;
        }

        // Logcat output needs both IS_DEBUG and a level at or above DEBUG_LEVEL; with DEBUG_LEVEL
        // 5 only e prints.
        if (IS_DEBUG && DEBUG_LEVEL <= LEVEL_E) {
            Log.e(LOG_PRE + tag, msg);
        }

        // Saving is decided only by IS_SAVE_LOG_E, so lines can go to file even when nothing is
        // printed to logcat.
        if (IS_SAVE_LOG_E) {
            saveLog(tag, msg, "E",fileNames);
        }
    }

    /**
     * 输出警告信息
     * */
    public static void w(String tag, String msg) {
        w(tag, msg, (String[]) null);
    }

    /**
     * 输出警告信息
     * @param fileNames 日志保存的文件名(不含后缀),可传多个
     * */
    public static void w(String tag, String msg, String... fileNames) {
        if (IS_SECURITY_LOG) {
            return;
        }

        if (LOG_TAG != null) {
            tag = LOG_TAG;
        }

        if (msg == null) {
            msg = "";
        }

        if (IS_LOG_POSITION) {
            msg = getPositionInfo() + LOG_SPLIT + msg;
        }

        if (IS_DEBUG && DEBUG_LEVEL <= LEVEL_W) {
            Log.w(LOG_PRE + tag, msg);
        }

        if (IS_SAVE_LOG_W) {
            saveLog(tag, msg, "W",fileNames);
        }
    }

    /**
     * 输出信息
     * */
    public static void i(String tag, String msg) {
        i(tag, msg, (String[]) null);
    }

    /**
     * 输出信息
     * @param fileNames 日志保存的文件名(不含后缀),可传多个
     * */
    public static void i(String tag, String msg, String... fileNames) {
        if (IS_SECURITY_LOG) {
            return;
        }

        if (LOG_TAG != null) {
            tag = LOG_TAG;
        }

        if (msg == null) {
            msg = "";
        }

        if (IS_LOG_POSITION) {
            msg = getPositionInfo() + LOG_SPLIT + msg;
        }

        if (IS_DEBUG && DEBUG_LEVEL <= LEVEL_I) {
            Log.i(LOG_PRE + tag, msg);
        }

        if (IS_SAVE_LOG_I) {
            saveLog(tag, msg, "I",fileNames);
        }
    }

    /**
     * 输出调试信息
     * */
    public static void d(String tag, String msg) {
        d(tag, msg, (String[]) null);
    }

    /**
     * 输出调试信息
     * @param fileNames 日志保存的文件名(不含后缀),可传多个
     * */
    public static void d(String tag, String msg, String... fileNames) {
        if (IS_SECURITY_LOG) {
            return;
        }

        if (LOG_TAG != null) {
            tag = LOG_TAG;
        }

        // 原始内容用于 JSON 格式化输出, msg 用于普通输出和保存
        final String rawMsg = msg;
        if (msg == null) {
            msg = "";
        }

        if (IS_LOG_POSITION) {
            msg = getPositionInfo() + LOG_SPLIT + msg;
        }

        if (IS_DEBUG && DEBUG_LEVEL <= LEVEL_D) {
            // The JSON test uses rawMsg, the message before the position prefix was added, since
            // the prefix would stop it starting with a brace or bracket.
            if (rawMsg != null && isJson(rawMsg)) {
                String newMsg = "";
                if (TextUtils.isEmpty(rawMsg)) return;
                try {
                    // isJson has already required one of these two opening characters, so exactly
                    // one branch runs.
                    if ( rawMsg.startsWith("{") ) {
                        JSONObject jsonObject = new JSONObject(rawMsg);
                        newMsg = JSONObjectInstrumentation.toString(jsonObject, 4);
                    } else if ( rawMsg.startsWith("[")) {
                        JSONArray jsonArray = new JSONArray(rawMsg);
                        newMsg = JSONArrayInstrumentation.toString(jsonArray, 4);
                    }
                    String printMsg;
                    // The position is taken again here and placed on its own line above the
                    // indented JSON.
                    if (IS_LOG_POSITION) {
                        printMsg = getPositionInfo() + LOG_SPLIT + "\n"+newMsg;
                    }else {
                        printMsg = newMsg;
                    }
                    // If the full parse throws, the catch below skips logcat output for this call,
                    // but saving further down still runs.
                    Log.d(LOG_PRE + tag, printMsg);
                } catch (JSONException e) {
                    // 解析失败时不输出
                }
            } else {
                Log.d(LOG_PRE + tag, msg);
            }
        }

        // The file gets the one-line msg with its position prefix, not the indented JSON shown in
        // logcat.
        if (IS_SAVE_LOG_D) {
            saveLog(tag, msg, "D",fileNames);
        }
    }

    /**
     * 输出详细信息
     * */
    public static void v(String tag, String msg) {
        v(tag, msg, (String[]) null);
    }


    /**
     * 输出详细信息
     * @param fileNames 日志保存的文件名(不含后缀),可传多个
     * */
    public static void v(String tag, String msg, String... fileNames) {
        if (IS_SECURITY_LOG) {
            return;
        }

        if (LOG_TAG != null) {
            tag = LOG_TAG;
        }

        if (msg == null) {
            msg = "";
        }

        if (IS_LOG_POSITION) {
            msg = getPositionInfo() + LOG_SPLIT + msg;
        }

        if (IS_DEBUG && DEBUG_LEVEL<= LEVEL_V) {
            Log.v(LOG_PRE + tag, msg);
        }

        if (IS_SAVE_LOG_V) {
            saveLog(tag, msg, "V",fileNames);
        }
    }

    /**
     * 获取代码位置
     * */
    private static String getPositionInfo() {
        // Produces text such as "(MainActivity.java:42)" from the frame that called into this
        // class.
        StackTraceElement targetStackTraceElement = getTargetStackTraceElement();
        String result = "(" + targetStackTraceElement.getFileName() + ":"
                + targetStackTraceElement.getLineNumber()
                + ")";
        return result;
    }

    /**
     * @see #getPositionInfo
     * */
    private static StackTraceElement getTargetStackTraceElement() {
        StackTraceElement targetStackTrace = null;
        StackTraceElement[] stackTraces = (Thread.currentThread()).getStackTrace();
        boolean isSelfClass = false;
        // Skips frames until the first PALog frame, then returns the first frame after that run.
        // Only the exact class name counts, so a frame in an anonymous inner class such as the
        // saveLog task is treated as a caller.
        for (StackTraceElement stackTrace : stackTraces) {
            boolean isCheckClass = stackTrace.getClassName().equals(PALog.class.getName());
            if (isSelfClass && !isCheckClass) {
                targetStackTrace = stackTrace;
                break;
            }
            isSelfClass = isCheckClass;
        }
        return targetStackTrace;
    }

    /**
     * 输出日志到文件#多个
     * @param fileNames 日志保存的文件名,为null时存到默认文件
     * */
    private static synchronized void saveLog(String tag, String msg,String priority, String[] fileNames) {
        // Each name is saved separately, so a line given two names is written to two files; a null
        // entry means the default file.
        if (fileNames!=null){
            for (int i = 0; i < fileNames.length; i++) {
                saveLog(tag,msg,priority,fileNames[i]);
            }
        } else {
            saveLog(tag,msg,priority,FILE_NAME_DEFAULT);
        }
    }

    /**
     * 输出日志到文件
     * @param fileName  日志保存的文件名(不含后缀)
     * */
    private static synchronized void saveLog(final String tag, final String msg, final String priority, final String fileName) {
        // Any message containing this text is dropped from file output, though it was still
        // printed to logcat.
        if(msg.contains("LoadImageResource")) return;

        // Both stamps are taken here, under the class lock, so the line shows the call time and
        // the file date matches it even if the task runs later. The shared formatters are only
        // used while that lock is held.
        Date date = new Date(System.currentTimeMillis());
        final String curTime=LOG_TIME_FORMAT.format(date);
        final String curTime2=LOG_FILE_FORMAT.format(date);

        // Resolving and creating the file runs on the pool, so callers never wait on disk checks.
        mPAExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                File file = getLogFile(curTime2, fileName);
                if (file != null && file.isFile()) {
                    // Example line: a time stamp, then " : D / Chat", then the separator, then the
                    // message, ended with CRLF.
                    String logLine = curTime+ " : " + priority + " / "+ tag+ LOG_SPLIT + msg + "\r\n";
                    printLogLine(file.getPath(),logLine);
                }
            }
        });
    }

    /**
     * @see #saveLog
     * */
    private static synchronized File getLogFile(String logTime, String fileName) {
        File file = null;
        try {
            // Storage must be mounted and have more than 2 MB free; otherwise nothing is written
            // and only a logcat error is printed.
            if (isSDCardEnable() && isEnoughFreeSize()) {
                String path=getLogPath();
                if ( path != null && !"".equals(path.trim()) ) {
                    String logFileName = null;
                    String yestDayTime = null;  //昨天的数据
                    String beforeYestDayTime = null;
                    // A named file is the day stamp followed directly by the name, with no
                    // separator between them, such as a date then "txt_socket.log".
                    if ( fileName != null && !"".equals(fileName.trim()) ) {
                        logFileName = path + File.separator + logTime + fileName + LOG_FILE_SUFFIX;
                        yestDayTime = path + File.separator + getYestDayTime() + fileName + LOG_FILE_SUFFIX;
                        beforeYestDayTime = path + File.separator + getBeforeYestDayTime() + fileName + LOG_FILE_SUFFIX;
                    } else {
                        // With no name, mode 2 uses the bare date, and mode 1 or any other value
                        // uses LOG_FILE_NAME, an underscore, then the date.
                        switch (SAVE_MODE) {
                            case SAVE_MODE_2:
                                logFileName = path + File.separator + logTime + LOG_FILE_SUFFIX;
                                yestDayTime = path + File.separator + getYestDayTime() + LOG_FILE_SUFFIX;
                                beforeYestDayTime = path + File.separator + getBeforeYestDayTime() + LOG_FILE_SUFFIX;
                                break;
                            case SAVE_MODE_1:
                            default:
                            {
                                // An empty LOG_FILE_NAME leaves logFileName null, so the method
                                // returns null and the line is not saved.
                                if ( LOG_FILE_NAME != null && !"".equals(LOG_FILE_NAME.trim()) ) {
                                    logFileName = path + File.separator + LOG_FILE_NAME + "_" + logTime + LOG_FILE_SUFFIX;
                                    yestDayTime = path + File.separator + LOG_FILE_NAME + "_" + getYestDayTime() + LOG_FILE_SUFFIX;
                                    beforeYestDayTime = path + File.separator + LOG_FILE_NAME + "_" + getBeforeYestDayTime() + LOG_FILE_SUFFIX;
                                }
                            }
                            break;
                        }
                    }

                    if ( logFileName != null ) {
                        file = new File(logFileName);
                        // A missing file means the first write of a new day, so this is where the
                        // previous two days' files are queued for encryption, whether or not
                        // creation succeeds.
                        if ( !file.exists() ) {
                            if (  !file.createNewFile() ) {
                                file = null;
                            }
                            encryptLogAfterFlush(yestDayTime, beforeYestDayTime);
                        } else if(file.length()>MAX_SINGLE_LOG_LENGTH) {
                            FileUtil.clearInfoForFile(logFileName);
                            i("log_clean","log 文件过大 开始清理");
                        }

                        // Guards against a directory or other non-file taking the log file's name.
                        if ( file != null && !file.isFile() ) {
                            file = null;
                        }
                    }
                }
            } else {
                Log.e(LOG_PRE + TAG,"SDCard 不可用 或者 SDCard 空间不足2MB");
            }
        } catch (Exception e) {
            Log.e(LOG_PRE + TAG,e.toString());
        }
        return file;
    }

    /**
     * @see #getLogFile
     * */
    public static String getLogPath() {
        String path = null;
        // Same directory rule as isEnoughFreeSize: the prefix from initLog, or else the largest
        // writable storage root, followed by LOG_DIR.
        if ( LOG_ABS_PATH_PRE == null ) {
            LOG_ABS_PATH = getSDCardDir() + File.separator + LOG_DIR;
        } else {
            LOG_ABS_PATH = LOG_ABS_PATH_PRE + File.separator + LOG_DIR;
        }
        path = LOG_ABS_PATH;
        File dir = new File(path);
        // A plain file with the directory's name is removed, and the directory is created in its
        // place.
        if ( dir.exists() && !dir.isDirectory() ) {  //存在文件删 除
            dir.delete();
            if ( !new File(path).mkdirs() ) {
                path = null;
            }
        } else if ( dir != null && !dir.exists() ) {
            if ( !dir.mkdirs() ) {
                path = null;
            }
        }

        return path;
    }

    private static boolean isSDCardEnable() {
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            i(TAG,"getExternalStorageState error!");
        }

        // Only a state equal to MEDIA_MOUNTED counts; a read-only mount or a failed query leaves
        // file logging off.
        return !TextUtils.isEmpty(state) && Environment.MEDIA_MOUNTED.equalsIgnoreCase(state);
    }

    private static String getAppStorageDir(Context context) {
        // The app-specific external directory is preferred. When it is unavailable, the storage
        // root plus the package name is used if that root is writable.
        File appFile=context.getExternalFilesDir(null);
        String resultStr = null;
        if(appFile==null){
            //获取SD卡文件外部目录
            String sdCardPath = Environment.getExternalStorageDirectory().toString();
            File filePath = new File(sdCardPath);
            if( ! filePath.canWrite() ) {
                //若SD卡文件不可写,尝试去获取除SD卡外可写的目录
                String dir = getSDCardDir();
                if ( dir != null ) {
                    resultStr = dir + File.separator + context.getApplicationInfo().packageName;
                } else {
                    resultStr = context.getCacheDir().toString();
                }
            } else {
                resultStr = sdCardPath + File.separator + context.getApplicationInfo().packageName;
            }
        }else{
            resultStr = appFile.getAbsolutePath();
        }
        return resultStr;
    }

    private static String getSDCardDir() {
        String sdCardDir = null;
        // Lists the parent of the external storage directory and measures each writable child.
        File sdCardFile = Environment.getExternalStorageDirectory().getParentFile();
        File[] files = sdCardFile.listFiles();
        if( files==null ) return sdCardDir;
        long maxSize = 0L;
        for (File file : files ) {
            if (file.canWrite()) {
                String curPath = file.getAbsolutePath();
                long curSize = getSDFreeSize(curPath);
                // Strict comparison: a child with zero free bytes is never chosen, so the result
                // is null when no child has space.
                if( curSize > maxSize ) {
                    maxSize = curSize;
                    sdCardDir = curPath;
                }
            }
        }
        return sdCardDir;
    }

    private static long getSDFreeSize(String sdCardDir) {
        StatFs fs = new StatFs(sdCardDir);
        long blockSize = fs.getBlockSize();
        long availableBlocks = fs.getAvailableBlocks();
        // Free bytes are block size times available blocks; for example 4096 × 1000 = 4,096,000.
        return blockSize * availableBlocks;
    }

    private static boolean isEnoughFreeSize() {
        boolean result = true;
        // This runs before getLogPath creates the directory, so the path measured may not exist
        // yet.
        if ( LOG_ABS_PATH_PRE == null ) {
            LOG_ABS_PATH = getSDCardDir() + File.separator + LOG_DIR;
        } else {
            LOG_ABS_PATH = LOG_ABS_PATH_PRE + File.separator + LOG_DIR;
        }
        try {
            // The limit is 2*1024*1024 = 2,097,152 bytes; exactly that much free space already
            // counts as too little.
            if (getSDFreeSize(LOG_ABS_PATH) <= 2 * 1024 * 1024) {
                result = false;
            }
        } catch (Exception e) {
            result = true;
        }
        return result;
    }

    /**
     * 日志保存级别设置
     * @param logSaveLevel 日志保存级别 PALog.LEVEL_V PALog.LEVEL_D PALog.LEVEL_I PALog.LEVEL_W PALog.LEVEL_E
     * */
    public  static void setLogSaveLevel(int logSaveLevel){
        // A level turns on saving for itself and every higher level; for example LEVEL_I saves I,
        // W and E. These flags do not affect logcat output.
        if(logSaveLevel==PALog.LEVEL_V){
            IS_SAVE_LOG_V=true;
            IS_SAVE_LOG_D=true;
            IS_SAVE_LOG_I=true;
            IS_SAVE_LOG_W=true;
            IS_SAVE_LOG_E=true;
        }else if(logSaveLevel==PALog.LEVEL_D){
            IS_SAVE_LOG_V=false;
            IS_SAVE_LOG_D=true;
            IS_SAVE_LOG_I=true;
            IS_SAVE_LOG_W=true;
            IS_SAVE_LOG_E=true;
        }else if(logSaveLevel==PALog.LEVEL_I){
            IS_SAVE_LOG_V=false;
            IS_SAVE_LOG_D=false;
            IS_SAVE_LOG_I=true;
            IS_SAVE_LOG_W=true;
            IS_SAVE_LOG_E=true;
        }else if(logSaveLevel==PALog.LEVEL_W){
            IS_SAVE_LOG_V=false;
            IS_SAVE_LOG_D=false;
            IS_SAVE_LOG_I=false;
            IS_SAVE_LOG_W=true;
            IS_SAVE_LOG_E=true;
        }else if(logSaveLevel==PALog.LEVEL_E){
            IS_SAVE_LOG_V=false;
            IS_SAVE_LOG_D=false;
            IS_SAVE_LOG_I=false;
            IS_SAVE_LOG_W=false;
            IS_SAVE_LOG_E=true;
        }else{
            // Any value outside 1 to 5, such as 0, turns off all file saving.
            IS_SAVE_LOG_V=false;
            IS_SAVE_LOG_D=false;
            IS_SAVE_LOG_I=false;
            IS_SAVE_LOG_W=false;
            IS_SAVE_LOG_E=false;
        }
    }

    /**
     * 获取异常信息全称
     * */
    public static String getExceptionAllinformation(Exception exception) {
        // Builds the exception's toString line followed by one tab-indented "at" line per stack
        // frame; the cause chain is not included.
        String message = exception.toString() + "\n";
        StackTraceElement[] stackElements = exception.getStackTrace();
        for (int i = 0, leng = stackElements.length; i < leng; i++) {
            message += "\tat " + stackElements[i] + "\r\n";
        }
        return message;
    }

    private static void printLogLine(String path,String line){
        synchronized (mPrintLogMap){
            StringBuffer line1=mPrintLogMap.get(path);
            if(line1==null){
                line1=new StringBuffer();
                mPrintLogMap.put(path,line1);
            }
            line1.append(line);
            // The count tells a finishing writer that more lines arrived while it was working.
            mCurCacheLogCount++;
            // A line is handed off at once when no flush is running. While one runs, lines pile up
            // here, and that flush hands them off when it ends.
            if(!workerIsRun)   {
                handOffLines();
            }
        }
    }

    /** Hands the buffered lines to the writer as one batch; called under the mPrintLogMap lock. */
    private static void handOffLines(){
        // Copies the buffered lines and clears the shared map, so producers keep appending to
        // fresh buffers while the copy is written.
        cacheLogMap=new ArrayMap<String,StringBuffer>(mPrintLogMap);
        mPrintLogMap.clear();
        mCurCacheLogCount=0;
        // Set under the lock before submitting, so later printLogLine calls only buffer and do not
        // start a second batch.
        workerIsRun=true;
        mSingleTaskExecutor.execute(new PrintRunnable());
    }

    /**
     * Guarded by the mPrintLogMap lock; it is true from hand-off until the writer finishes its
     * batch.
     */
    private static boolean workerIsRun=false;

    /**
     * Writes one batch outside the lock, so disk I/O never blocks threads that are adding lines.
     */
    private static class PrintRunnable implements Runnable{

        @Override
        public void run() {
            if(cacheLogMap.size()==0)
                return;
            for (Map.Entry<String,StringBuffer> logLines:cacheLogMap.entrySet()){
                printLog(logLines);
            }
            // Clearing the flag and checking the count under the same lock means no line can
            // arrive between the two and be left unwritten.
            synchronized (mPrintLogMap){
                cacheLogMap.clear();
                cacheLogMap=null;
                workerIsRun=false;
                // Lines that came in while this batch was written are the next batch.
                if(mCurCacheLogCount>0){
                    handOffLines();
                }
            }
        }

        /**
         * Appends the whole buffer for one path in a single write. Errors only go to logcat, so
         * that batch's lines are lost.
         */
        private void printLog(Map.Entry<String,StringBuffer> logLines){
            FileWriter out=null;
            File file=new File(logLines.getKey());
            if (file != null){
                try {
                    // A path that is no longer a regular file is skipped rather than recreated.
                    if (file.isFile()){
                        out = new FileWriter(file, true);
                        out.append(logLines.getValue());
                        out.flush();
                    }
                }
                catch (FileNotFoundException e){
                    Log.e(LOG_PRE  + TAG,e.toString());
                }
                catch (IOException e2){
                    Log.e(LOG_PRE  + TAG,e2.toString());
                }
                finally{
                    if (out != null){
                        try{
                            out.close();
                        }
                        catch (IOException e3){
                            Log.e(LOG_PRE + TAG,e3.toString());
                        }
                    }
                }
            }
        }
    }


    /**
     * Takes all buffered lines, for every path, out of the map and writes them on the same
     * single-thread executor. That executor runs tasks in order, so earlier batches and these
     * lines reach the old files before they are encrypted.
     */
    private static void encryptLogAfterFlush(final String yestDayTime, final String beforeYestDayTime){
        final ArrayMap<String,StringBuffer> pending;
        synchronized (mPrintLogMap){
            pending=new ArrayMap<String,StringBuffer>(mPrintLogMap);
            mPrintLogMap.clear();
            mCurCacheLogCount=0;
        }
        // The flag and cacheLogMap are left alone; a running PrintRunnable will see a zero count
        // and stop.
        mSingleTaskExecutor.execute(new Runnable(){
            @Override
            public void run() {
                PrintRunnable writer=new PrintRunnable();
                for (Map.Entry<String,StringBuffer> logLines:pending.entrySet()){
                    writer.printLog(logLines);
                }
                // Encryption starts only after the pending lines for yesterday's file have been
                // appended.
                encryptLog(yestDayTime);
                encryptLog(beforeYestDayTime);
            }
        });
    }

    public static void encryptLog(final String tmpName){
        new Thread(new Runnable(){

            @Override
            public void run() {
                // The encrypted copy sits beside the plain file, with ".crypt" added after ".log".
                String newName=tmpName+".crypt";
                File file=new File(tmpName);
                File newFile=new File(newName);
                // Runs only when the plain file exists and no copy exists yet, so a repeated call
                // for the same day does nothing.
                if(!newFile.exists() && file.exists()){
                    //创建文件
                    if(!newFile.exists()){
                        try {
                            CommEncryptUtil.encryptFile(tmpName, newName);
                            // The plain file is deleted only when encryptFile returns normally; on
                            // an exception both files may remain.
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }).start();
    }

    private static String getYestDayTime(){
        // 24*60*60*1000 = 86,400,000 ms, which fits in an int, is subtracted from now and
        // formatted as yyyy-MM-dd.
        Date date = new Date(System.currentTimeMillis()-24*60*60*1000);
        return LOG_FILE_FORMAT.format(date);
    }

    private static String getBeforeYestDayTime(){
        // 48*60*60*1000 = 172,800,000 ms, also within int range, gives the date two days back.
        Date date = new Date(System.currentTimeMillis()-48*60*60*1000);
        return LOG_FILE_FORMAT.format(date);
    }

    /**
     * Indents XML by two spaces and sends it through d, so the same security, level and save flags
     * apply.
     */
    private void xml(String tag, String xml) {
        if( TextUtils.isEmpty(xml) )
            return;
        try {
            StreamSource xmlInput = new StreamSource(new StringReader(xml));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(xmlInput, xmlOutput);
            // The first '>' is followed by a newline, which puts the XML declaration on a line of
            // its own.
            d(tag, xmlOutput.getWriter().toString().replaceFirst(">", ">\n"));
        } catch (TransformerException e) {
            // On a transform error the error text and the raw XML are logged at E level.
            e(tag, e.toString()+"\n\nxml = "+xml);
        }
    }

    /**
     * Only text starting with '{' or '[' is tried, and only the first value is tokenized, so text
     * after a complete object does not change the result.
     */
    private static boolean isJson(String msg) {
        Object json = null;
        boolean result = false;
        if ( msg.startsWith("{") || msg.startsWith("[") ) {
            try {
                json = new JSONTokener(msg).nextValue();
                if ( json instanceof JSONObject || json instanceof JSONArray ) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
