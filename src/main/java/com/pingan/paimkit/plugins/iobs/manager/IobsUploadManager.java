/*
 * Uploads the media files attached to chat messages to the object storage service, and prepares
 * images before they are uploaded. A caller can first pass an image path through
 * onPreExecuteBitmap, which may write a rotated or recompressed copy and stores its width and
 * height in imageConfig under the path it returns. uploadFile then builds an IobsRequest and hands
 * it to the inherited request method. executeAction, the override that receives a token, names the
 * file from the token's jid, a timestamp and, for file type "1", the stored dimensions. It then
 * starts the upload and forwards success, progress or failure to the listener. The singleton's
 * biztype field is shared by every upload and is rewritten on each uploadFile call.
 */
package com.pingan.paimkit.plugins.iobs.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.util.BitmapUtils;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.PATokenManager;
import com.pingan.iobs.NetworkResponse;
import com.pingan.iobs.http.Configuration;
import com.pingan.iobs.http.FileRecorder;
import com.pingan.iobs.http.RequestListener;
import com.pingan.iobs.http.RequestManager;
import com.pingan.iobs.http.Zone;
import com.garnonia.lib.commutils.CommScreenUtil;
import com.pingan.paimkit.module.chat.http.HttpUploadOrDownload;
import com.pingan.paimkit.plugins.iobs.IobsRequest;
import com.pingan.paimkit.plugins.iobs.IobsResponse;
import com.pingan.paimkit.plugins.iobs.listener.IobsResultListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

/**
 * 上传管理器，负责上传图片视频音频等消息附带的多媒体文件管理
 */
@Instrumented
public class IobsUploadManager extends IobsBaseManager {
    /**
     * Volatile so that the double-checked locking in getInstace never hands another thread a
     * partly built instance.
     */
    private static volatile IobsUploadManager uploadManager;
    /**
     * Maps a file path to {width, height}; isOutSize and onPreExecuteBitmap fill it and
     * makeFileName reads it, and no code here removes entries.
     */
    private HashMap<String, int[]> imageConfig;


    public static IobsUploadManager getInstace() {
        if (uploadManager == null) {
            synchronized (IobsUploadManager.class) {
                if (uploadManager == null) {
                    uploadManager = new IobsUploadManager();
                }
            }
        }
        return uploadManager;
    }

    /**
     * opType and biztype are fields of IobsBaseManager; both start as "0".
     */
    private IobsUploadManager() {
        opType = "0";
        biztype = "0";
        imageConfig = new HashMap<>();
    }

    /**
     * 文件上传
     */
    public void uploadFile(String filePath, String fileType, IobsResultListener resultListener, String msgId) {
        // Record type -1 is used when the caller gives none, and the chained overload supplies
        // business type "0".
        uploadFile(-1, filePath, fileType, resultListener, msgId);
    }

    public void uploadFile(String filePath, String fileType, String bizType, IobsResultListener resultListener, String msgId) {
        // Each upload sets the shared value; the overloads without a business type use "0".
        uploadFile(-1, filePath, fileType, bizType, resultListener, msgId);
    }

    public void uploadFile(int recordType, String filePath, String fileType, IobsResultListener resultListener, String msgId) {
        uploadFile(recordType, filePath, fileType, "0", resultListener, msgId);
    }

    /**
     * The business type is written to the shared field first, and executeAction copies it into a
     * local when it runs.
     */
    private void uploadFile(int recordType, String filePath, String fileType, String bizType, IobsResultListener resultListener, String msgId) {
        this.biztype = bizType;
        IobsRequest iobsRequest = new IobsRequest();
        iobsRequest.setRecordType(recordType);
        iobsRequest.setFileType(fileType);
        iobsRequest.setMsgId(msgId);
        iobsRequest.setFilePath(filePath);
        request(resultListener, iobsRequest);
    }

    @Override
    protected void executeAction(PATokenManager.Token token, final IobsResultListener resultListener,
                                  final IobsRequest iobsRequest) {
        // The token map, looked up by the current username, supplies "bucket", "jid", "Etc" and
        // "uploadUrl" to the steps below.
        final HashMap<String, String> tokenHashMap = token.getTokenMap(IMClientConfig.getInstance().getUsername());
        final String filePath = iobsRequest.getFilePath();
        final String uploadBizType = biztype;
        final String fileName = makeFileName(FileUtil.getExtensionName(filePath), tokenHashMap,
                iobsRequest.getFileType(), filePath);
        try {
            Configuration config = getConfiguration(tokenHashMap);
            // The returned tag is registered under the message id with HttpUploadOrDownload, so
            // the running upload can be found by its message.
            String requestTag = RequestManager.getInstance().uploadFile(tokenHashMap.get("bucket"), fileName, filePath, token.getToken(), "", config,
                    new RequestListener() {
                        // Last percentage passed to the listener; it starts at 0.
                        private int temprogress;

                        @Override
                        public void onSuccess(int responseCode, String response) {
                            // The business type is taken before the upload is sent, so a later
                            // call does not change what this callback reports. With "1", the
                            // result is the token's "Etc" value, a slash, then the file name.
                            if ("1".equals(uploadBizType)) {
                                resultListener.onSucess(tokenHashMap.get("Etc") + "/" + fileName);
                            } else {
                                resultListener.onSucess(fileName);
                            }
                            PALog.i("IobsUploadManager", "   上传完成   " + fileName + "  上传路径   " + filePath);
                        }

                        @Override
                        public void onProgress(double total, double now) {
                            // A report goes out only when progress exceeds the last reported value
                            // by more than 5 points; e.g. 130 of 2000 gives 6, which is reported,
                            // and the next report needs 12 or more; from a last report of 95, the
                            // final 100 differs by exactly 5 and is not reported.
                            int progress = (int) ((now / total) * 100);
                            if (progress - temprogress > 5) {
                                temprogress = progress;
                                resultListener.onProgress(progress);
                            }
                        }

                        @Override
                        public void onError(String message, NetworkResponse networkResponse) {
                            IobsResponse response;
                            // With no network response there is no status code, so the same -10005
                            // used for exceptions is reported.
                            if (networkResponse == null) {
                                response = new IobsResponse(-10005);
                            } else {
                                response = new IobsResponse(networkResponse.statusCode);
                            }
                            resultListener.onError(message, response);
                            PALog.i("IobsUploadManager", "   上传失败   " + fileName + " response:" + response);
                        }
                    });
            HttpUploadOrDownload.addRequestTag(iobsRequest.getMsgId(), requestTag);
        } catch (Exception e) {
            // Any exception while configuring or starting the upload (for example a missing
            // "uploadUrl" or a URL that cannot be parsed) reaches the listener as -10005 with an
            // empty message.
            resultListener.onError("", new IobsResponse(-10005));
        }
    }

    @Override
    protected Configuration getConfiguration(HashMap<String, String> map) throws Exception {
        String uploadUrl = map.get("uploadUrl");
        String url = (uploadUrl.startsWith("http") ? uploadUrl : ("http://" + uploadUrl));//自己拼接http,urlhost会截掉
        URL uriUpload = new URL(url);
        // The upload host (with its port, if the URL names one) replaces the first backup host before the zone is built.
        backupHosts[0] = uriUpload.getAuthority();
        Zone zone = new Zone(backupHosts);
        Configuration config;
        // Hosts containing "stg" keep the builder's default scheme, while all others set
        // useHttps(true); both use a FileRecorder in the JVM temp directory.
        if (!TextUtils.isEmpty(uriUpload.getHost()) && uriUpload.getHost().contains("stg")) {
            config = new Configuration.Builder().zone(zone).recorder(new FileRecorder(System.getProperty("java.io.tmpdir"))).build();
        } else {
            config = new Configuration.Builder().zone(zone).useHttps(true).recorder(new FileRecorder(System.getProperty("java.io.tmpdir"))).build();
        }
        return config;
    }

    /**
     * The name is "pa_" + jid + "_" + timestamp name, then "_WxH" when known, then "_mo_." + ext;
     * e.g. jid "u1", 800x600 and "jpg" give "pa_u1_<time>_800x600_mo_.jpg". The size part appears
     * only for file type "1" and only when imageConfig holds exactly this path, which is the path
     * returned by onPreExecuteBitmap.
     */
    private String makeFileName(String ext, HashMap<String, String> map, String fileType, String filePath) {
        String jid = map.get("jid");
        String fileName;
        if ("1".equals(fileType)) {
            int[] ints = imageConfig.get(filePath);
            if (ints != null) {
                fileName = "pa_" + jid + "_" + FileUtil.getTimeMillisFileName() + "_" + ints[0] + "x" + ints[1] + "_mo_." + ext;
            } else {
                fileName = "pa_" + jid + "_" + FileUtil.getTimeMillisFileName() + "_mo_." + ext;
            }
        } else {
            fileName = "pa_" + jid + "_" + FileUtil.getTimeMillisFileName() + "_mo_." + ext;
        }
        return fileName;
    }

    /**
     * 执行发送文件之前的图片操作
     */
    public String onPreExecuteBitmap(String filePath, boolean isOriginalImage) {

        Bitmap bitmap = null;
        // For original images, only rotated ones are re-encoded, at full quality with no size
        // loop; unrotated originals only have their bounds read.
        if (isOriginalImage) {
            //原图，采样大
            int degree = BitmapUtils.readPictureDegree(filePath);
            if (degree > 0) {
                bitmap = BitmapUtils.getBitmapBySampleSize(filePath, 2000, 2000, null);
                bitmap = BitmapUtils.rotaingImageView(degree, bitmap);
                // A null result (too little free space, or a write error) keeps the source path,
                // but the rotated bitmap's dimensions are still stored under it.
                String path = getCompressImagePath(bitmap, getExtensionName(bitmap, filePath), true);
                if (path != null) {
                    filePath = path;
                }
                imageConfig.put(filePath, new int[]{bitmap.getWidth(), bitmap.getHeight()});
                // The dimensions are read before recycle, because a recycled bitmap can no longer
                // be used.
                bitmap.recycle();
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
                // allocated; Android sets them to -1 when decoding fails.
                BitmapFactoryInstrumentation.decodeFile(filePath, options);
                imageConfig.put(filePath, new int[]{options.outWidth, options.outHeight});
            }
        } else {
            // Images that BitmapUtils reports as oversized, and files that do not decode, are
            // uploaded unchanged. All others are scaled to the screen size, rotated, and
            // compressed toward 150 KB.
            if (!isOutSize(filePath)) {
                // isOutSize has already stored the source file's dimensions under this path, and
                // the put below replaces them only if the path is unchanged.
                if (filePath != null) {
                    bitmap = BitmapUtils.getBitmap(filePath, CommScreenUtil.getScreenW(), CommScreenUtil.getScreenH(), false);
                    int degree = BitmapUtils.readPictureDegree(filePath);
                    if (degree > 0) {
                        bitmap = BitmapUtils.rotaingImageView(degree, bitmap);
                    }
                }
                // A null path or an image that does not decode returns the input path unchanged.
                if (bitmap == null) {
                    return filePath;
                }

                // The bitmap is non-null here only when filePath was non-null, so the extension
                // comes from the path.
                String path = getCompressImagePath(bitmap, getExtensionName(bitmap, filePath), false);
                if (path != null) {
                    filePath = path;
                }

                imageConfig.put(filePath, new int[]{bitmap.getWidth(), bitmap.getHeight()});
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactoryInstrumentation.decodeFile(filePath, options);
                imageConfig.put(filePath, new int[]{options.outWidth, options.outHeight});
            }
        }
        return filePath;
    }

    /**
     * Returns false for an empty path or a missing file, which sends them into the decoding
     * branch, where they end up returned unchanged. For existing files it also stores the bounds
     * in imageConfig as a side effect.
     */
    private boolean isOutSize(String filePath) {
        boolean result = false;
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactoryInstrumentation.decodeFile(filePath, options);
            imageConfig.put(filePath, new int[]{options.outWidth, options.outHeight});
            result = BitmapUtils.isOutSize(options.outWidth, options.outHeight);
        }
        return result;
    }

    /**
     * The bitmap's config decides only when filePath is null: RGB_565 gives "jpg" and any other
     * config gives "png".
     */
    private String getExtensionName(Bitmap bitmap, String filePath) {
        String extensionName;
        if (filePath != null) {
            extensionName = FileUtil.getExtensionName(filePath);
        } else if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
            extensionName = "jpg";
        } else {
            extensionName = "png";
        }
        return extensionName;
    }

    /**
     * The image is written under ROOT_PATH only if its free space is larger than the bitmap's
     * length; otherwise, or on IOException, null is returned and callers keep the source path.
     */
    private String getCompressImagePath(Bitmap bitmap, String ext, boolean isOriginalImage) {
        String filePath = null;
        String dirPath = null;
        try {
            long size = FileUtil.getBitmapLength(bitmap);
            if (FileUtil.getSDFreeSize(FileUtil.ROOT_PATH) > size) {
                dirPath = FileUtil.ROOT_PATH;
            }
            if (dirPath != null) {
                filePath = compressImagePath(bitmap, dirPath, ext, isOriginalImage);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Encodes the bitmap, then writes the bytes into dirPath with the given extension and returns
     * the path that FileUtil.saveFile gives back.
     */
    public static String compressImagePath(Bitmap image, String dirPath, String ext, boolean isOriginalImage) throws IOException {

        byte[] bytes = compressImageByte(image, ext, isOriginalImage);
        return FileUtil.saveFile(dirPath, ext, bytes, true);

    }

    public static byte[] compressImageByte(Bitmap image, String ext, boolean isOriginalImage) throws IOException {
        // Quality for the retry loop below; it starts at 100 and drops by 10 after each retry.
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap.CompressFormat format;
        // "jpg" or "jpeg", in any case, selects JPEG. Any other extension is encoded as PNG, and
        // Android ignores the quality value for PNG.
        if ("jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext)) {
            format = Bitmap.CompressFormat.JPEG;
        } else {
            format = Bitmap.CompressFormat.PNG;
        }
        image.compress(format, 100, baos);
        if (!isOriginalImage) {
            int maxSize = 150;
            while (true) {
                // The size test uses whole kilobytes, so up to 150*1024+1023 bytes passes. Over
                // the limit, the encodes run at 100, 100, 90, 80, 70, 60, 50 and 40 quality,
                // stopping after the 40 pass even if the result is still over 150 KB. For PNG
                // every pass gives the same size, so all seven retries run.
                if (baos.toByteArray().length / 1024 <= maxSize) {
                    break;
                } else {
                    baos.reset();
                    image.compress(format, options, baos);
                    if (options <= 40) {

                        break;
                    }
                    options -= 10;
                }

            }
        }

        // The bytes are copied out before close; closing a ByteArrayOutputStream has no effect on
        // them.
        byte[] bytes = baos.toByteArray();
        baos.flush();
        baos.close();
        // System.gc only asks the VM to collect; it does not force a collection.
        System.gc();
        return bytes;
    }
}
