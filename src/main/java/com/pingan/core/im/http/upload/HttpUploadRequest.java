/*
 * Builds a multipart POST that uploads a file path, a byte array or a Bitmap, whichever one the
 * constructor was given. onPreExecute prepares the body: image-type content is decoded, scaled to
 * the mMaxMeasure bounds, rotated and recompressed to a temp file or to bytes, and other types are
 * attached as they are. Each body path goes through initMultipartEntity(String), which fetches the
 * token map, names the file and picks the URL and form fields by whether the "Etc" entry contains
 * "qiniudn" and whether this is a paged upload. writeParam then streams the entity, onDoingExecute
 * turns the JSON reply into an HttpUploadResponse, and onPostExecute drops the bytes and the temp
 * file. mMultipartEntity is null until onPreExecute runs, so writeParam and onPreExecute(conn)
 * must come after it.
 */
package com.pingan.core.im.http.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.listener.HttpWriteParamCallback;
import com.pingan.core.im.http.listener.TokenCallback;
import com.pingan.core.im.http.util.BitmapUtils;
import com.pingan.core.im.http.util.DownloadFileSaveUtil;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.http.util.InputStreamAt;
import com.pingan.core.im.http.util.MultipartEntity;
import com.pingan.core.im.http.util.Tools;
import com.pingan.core.im.log.PALog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * 文件上传请求包装类
 *  
 */
@Instrumented
public class HttpUploadRequest extends HttpRequest implements HttpWriteParamCallback {

	protected MultipartEntity mMultipartEntity = null;

    protected Context mContext;

	/**
	 * Compared with mFileType: only "1" goes through decoding and recompression in onPreExecute,
	 * while "0" has its decoded bounds written into the file name.
	 */
	public static final String FILE_TYPE_GIF = "0";
	public static final String FILE_TYPE_IMAGE = "1";
	public static final String FILE_TYPE_SOUND = "2";
	public static final String FILE_TYPE_VIDEO = "3";
	/**
	 * A biz type of "0" leaves mHostUrl unset in initMultipartEntity, and any other value takes it
	 * from the token's "Etc" entry.
	 */
	public static final String BIZ_TYPE_PRIVATE = "0";
	public static final String BIZ_TYPE_COMM = "1";

	/**
	 * Never null, because every constructor turns a null argument into ""; equals compares both
	 * fields.
	 */
	protected final String mBizType;
	protected final String mFileType;
    protected TokenCallback mTokenCallback;

	/**
	 * Recompressed image written by getCompressImagePath. It is null when no storage had room or
	 * when the type is not an image. If mSmallBitmapSaveFolderPath is set, the path is passed back
	 * in the response; otherwise onPostExecute deletes the file.
	 */
	protected String mTempFilePath;

	protected Bitmap mUploadBitmap;
	protected byte[] mUploadBytes;
	protected String mUploadFilePath;
    protected String mSmallBitmapSaveFolderPath;
	/**
	 * Bounds passed to BitmapUtils when decoding or scaling images. They default to 960 and are
	 * changed by setImgMeasureSize.
	 */
	protected int mMaxMeasureHeight = 960;
	protected int mMaxMeasureWidth = 960;
	private  int mShowPictureWidth = -1;
	private  int mShowPictureHeight = -1;
	private boolean mShowIsNeedCut = false;
	/**
	 * Size of the image being uploaded, -1 until measured. isOutSize fills it from the file's
	 * bounds, the decoded bitmap then overwrites it, and makeFileName writes it as WxH.
	 */
	protected int mUploadPictureWidth = -1;
	protected int mUploadPictureHeight = -1;

	protected String mHostUrl;
	
	private final String TAG = "HttpUploadRequest";
	
	protected String filePath;
	protected String key;
	protected int pageIndex;
	/**
	 * isQiNiu is recomputed in initMultipartEntity only when "Etc" is non-empty, so it otherwise
	 * keeps its last value, false at first.
	 */
	protected boolean isLastPage = false;
	protected boolean isQiNiu = false;
	protected boolean isPageUpload;
	
	/**
	 * Paged-upload constructor. bytes hold one page, and filePath names the whole file, which
	 * supplies the extension and, on the last page, the total length. mUploadFilePath stays null,
	 * so onPreExecute takes the byte branch, and key and pageIndex feed setPageUrl.
	 */
	public HttpUploadRequest(Context context, String filePath,byte[] bytes,String fileType,String bizType,String key,
							 int pageIndex,boolean isLastPage,boolean isPageUpload,TokenCallback tokenCallback) {
		super(null, "POST");
		this.filePath = filePath;
		this.mUploadBytes = bytes;
		this.mFileType = fileType == null ? "" : fileType;
		this.mBizType = bizType == null ? "" : bizType;
		this.mTokenCallback = tokenCallback;
        this.mContext = context;
        this.isLastPage = isLastPage;
        this.isPageUpload = isPageUpload;
        this.key = key;
        this.pageIndex = pageIndex;
	}

	public HttpUploadRequest(Context context, String smallBitmapSaveFolderPath, Bitmap uploadBitmap,String fileType,String bizType,TokenCallback tokenCallback) {
		super(null, "POST");
        mSmallBitmapSaveFolderPath = smallBitmapSaveFolderPath;
		this.mUploadBitmap = uploadBitmap;
		this.mFileType =fileType == null ? "" : fileType;
		this.mBizType =  bizType == null ? "" : bizType;
		this.mTokenCallback = tokenCallback;
        this.mContext = context;
	}
	
	public HttpUploadRequest(Context context,String smallBitmapSaveFolderPath, String filePath,String fileType,String bizType,TokenCallback tokenCallback) {
		super(null, "POST");
		this.mUploadFilePath = filePath == null ? "" : filePath ;
        this.mSmallBitmapSaveFolderPath = smallBitmapSaveFolderPath;
		this.mFileType = fileType == null ? "" : fileType;
		this.mBizType = bizType == null ? "" : bizType;
		this.mTokenCallback = tokenCallback;
        this.mContext = context;
	}
	
	/**
	 * Unlike the folder-taking constructors, this one leaves mSmallBitmapSaveFolderPath null, so a
	 * recompressed temp file is always deleted after execution.
	 */
	public HttpUploadRequest(Context context,String filePath,String fileType,String bizType,TokenCallback tokenCallback) {
		super(null, "POST");
		this.mUploadFilePath = filePath == null ? "" : filePath ;;
		this.mFileType = fileType == null ? "" : fileType;;
		this.mBizType = bizType == null ? "" : bizType;
		this.mTokenCallback = tokenCallback;
        this.mContext = context;
	}
	
	public HttpUploadRequest(Context context,String smallBitmapSaveFolderPath, byte[] uploadBytes,String fileType,String bizType,TokenCallback tokenCallback) {
		super(null, "POST");
        mSmallBitmapSaveFolderPath = smallBitmapSaveFolderPath;
		this.mUploadBytes = uploadBytes;
		this.mFileType = ((fileType == null) ? "" : fileType) ;
		this.mBizType = ((bizType ==  null) ? "" : bizType);
		this.mTokenCallback = tokenCallback;
        this.mContext = context;
	}
	
	/**
	 * 设置显示图片的大小 及是否是裁切处理图片
	 * 
	 * @param width 图片显示的宽度
	 * @param height  图片显示的高度
	 * @param isCutting 是否裁切
	 */
	public void setShowPictureSize(int width, int height , boolean isCutting){
		mShowPictureHeight = height;
		mShowPictureWidth = width;
		mShowIsNeedCut = isCutting;
	}

	@Override
	public int getFirstLevel() {
		return mFirstLevel;
	}

	@Override
	public long getReadTimeout() {
		// Read and connect timeouts are both fixed at 60000 ms, one minute each.
		return 60000L;
	}

	@Override
	public long getConnectTimeout() {
		return 60000L;
	}

	@Override
	public Object getParamData() throws Exception {
		//  参数由writeParam(HttpURLConnection conn)写入
		return this;
	}

	@Override
	public HttpResponse onPreExecute() throws Exception {
		// Nothing assigns checkResult, so onPreExecute returns null; failures surface only as
		// thrown exceptions.
		HttpResponse checkResult = null;
		if(FILE_TYPE_IMAGE.equals(mFileType)){
			onPreExecuteBitmap();
		}else{
			// For non-image types a path wins over bytes. In the byte branch the extension comes
			// from filePath, which only the paged constructor sets.
			if(!TextUtils.isEmpty(mUploadFilePath)){
				String fileMimeType = FileUtil.getExtensionName(mUploadFilePath);
				initMultipartEntity(mUploadFilePath,fileMimeType);
			}else if(mUploadBytes != null){
				String fileMimeType = FileUtil.getExtensionName(filePath);
				initMultipartEntity(mUploadBytes, fileMimeType);
			}
		}
		
		return checkResult;
	}
	
	/**
	 * 处理图片上传的数据
	 */
	private void onPreExecuteBitmap() throws Exception {
		//超出尺寸的图片不做大小处理
        if(isOutSize(mUploadFilePath)){
        	// isOutSize has already stored this file's width and height in mUploadPictureWidth and
        	// mUploadPictureHeight, so makeFileName still gets the real size without a decode.
        	String filePath = mUploadFilePath;
        	String fileMimeType = FileUtil.getExtensionName(filePath);
        	initMultipartEntity(filePath,fileMimeType);
        	return;
        }
        
		Bitmap sourceBitmap = null;
		// Sources are checked in the order bytes, bitmap, path, and a later non-null one replaces
		// the bitmap from an earlier one.
		if(mUploadBytes != null){
			sourceBitmap = BitmapUtils.getBitmap(mUploadBytes,mMaxMeasureWidth,mMaxMeasureHeight,false);
		}
		if(mUploadBitmap != null){
			sourceBitmap = BitmapUtils.changeBitmapSize(mMaxMeasureWidth, mMaxMeasureHeight, mUploadBitmap);
		}
		if(mUploadFilePath != null){
			sourceBitmap  = BitmapUtils.getBitmap(mUploadFilePath,mMaxMeasureWidth,mMaxMeasureHeight,false);
			int degree = BitmapUtils.readPictureDegree(mUploadFilePath);
			// Only a positive degree rotates, so a 0 reading keeps the decoded bitmap as it is.
			if(degree > 0){
				sourceBitmap = BitmapUtils.rotaingImageView(degree, sourceBitmap);
			}
		}
		
		// Width and height are read after scaling and rotation, so the name carries the size
		// actually uploaded, for example 720x960 after a 90-degree turn of a 960x720 decode.
		String fileMimeType = getExtensionName(sourceBitmap);
		mUploadPictureWidth = sourceBitmap.getWidth();
		mUploadPictureHeight = sourceBitmap.getHeight();
		//尝试写入SD卡 压缩图片
		mTempFilePath = getCompressImagePath(sourceBitmap,fileMimeType);

		// When neither folder had room, the image is compressed into memory instead.
		if(mTempFilePath == null){
			//写入字节流
			mUploadBytes =  FileUtil.compressImageByte(sourceBitmap,fileMimeType);
			initMultipartEntity(mUploadBytes,fileMimeType);
			 
		}else{
			//写入文件流
			initMultipartEntity(mTempFilePath,fileMimeType);
		}
	}
	
	/**
	 * inJustDecodeBounds reads only the header, so no pixels are allocated. As a side effect it
	 * stores the size in mUploadPicture fields, and it returns false for a null path or a missing
	 * file.
	 */
	private boolean isOutSize(String filepath){
		boolean isOutSize = false;
    	if(filepath != null){
    		File file = new File(filepath);
    		if(file.exists()){
    			BitmapFactory.Options options = new BitmapFactory.Options();
    			options.inJustDecodeBounds = true;
    			BitmapFactoryInstrumentation.decodeFile(filepath, options);
    			mUploadPictureWidth = options.outWidth;
    			mUploadPictureHeight = options.outHeight;
    			isOutSize= BitmapUtils.isOutSize(mUploadPictureWidth, mUploadPictureHeight);
    		}
    	}
		return isOutSize;
	}
	
	/**
	 * 获取图片的文件类型
	 * 1.如果用户传了文件路径，根据文件的扩展名
	 * 2.图片根据透明的来定
	 * @param bitmap
	 * @return
	 */
	private String getExtensionName(Bitmap bitmap){
		// A path's extension always wins. Without one, an RGB_565 bitmap gives "jpg" and any other
		// config, such as ARGB_8888, gives "png".
		String fileMimeType = null;
		if(mUploadFilePath != null){
			fileMimeType = FileUtil.getExtensionName(mUploadFilePath);
		}else{
			Bitmap.Config config = bitmap.getConfig();
			if (config == Bitmap.Config.RGB_565) {
				fileMimeType = "jpg";
			} else {
				fileMimeType = "png" ;
			}
		}
		return fileMimeType;
	}
	
	/**
	 * 获取图片的存放的本地地址
	 * @param bitmap 压缩的图片
	 * @param fileMimeType 文件扩展名
	 * @return 空间不足时返回空
	 */
	private String getCompressImagePath(Bitmap bitmap, String fileMimeType){
		// Prefers mSmallBitmapSaveFolderPath when its free size is strictly greater than the
		// bitmap's byte length, and otherwise tries FileUtil.ROOT_PATH under the same test. It
		// returns null when neither passes or an IOException is caught.
		String path = null;
		try {
			long bitmapLenght = FileUtil.getBitmapLength(bitmap);
			String storePath = null;
			if(mSmallBitmapSaveFolderPath != null && FileUtil.getSDFreeSize(mSmallBitmapSaveFolderPath) > bitmapLenght){
				storePath = mSmallBitmapSaveFolderPath;
			}else{
				//默认地址  如果判断不了，查看是否有默认地址
				if(FileUtil.getSDFreeSize(FileUtil.ROOT_PATH) > bitmapLenght){
					storePath = FileUtil.ROOT_PATH;
				}
			}
			
			if(storePath != null){
				//写入文件流
				path = FileUtil.compressImagePath(bitmap, storePath, fileMimeType);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return path;
	}
	//采用文件方式
	protected void initMultipartEntity(String filePath,String fileMimeType) throws Exception {
		// The String overload runs first, which sets the token, URL, headers and entity before the
		// file part is added.
		String fileName = initMultipartEntity(fileMimeType);
		
		File file = new File(filePath);
		PALog.i("audio : ", "httpuploadrequest文件的大小，，，，"+file.length());
		// Blocks this thread, re-checking every 10 ms, while the file length is exactly 171 bytes,
		// for at most 100 checks (about a second); the file is then sent as it is.
		int waitCount = 0;
		while (file.length()==171 && waitCount++ < 100){
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
			file = new File(filePath);
		}
		// The part is always named "file" and typed application/octet-stream, whatever the
		// extension. fileName already carries the "pa_" prefix when the non-isQiNiu branch was
		// taken.
		mMultipartEntity.addFile("file", "application/octet-stream", fileName, InputStreamAt.fromFile(file,false));

	}
	//采用二进制方式
	private void initMultipartEntity(byte[] bytes,String fileMimeType) throws Exception {
		String fileName = initMultipartEntity(fileMimeType);
		// Same form as the file variant, but the body is read from the byte array held in memory.
		mMultipartEntity.addFile("file", "application/octet-stream", fileName, InputStreamAt.fromString(bytes));
		   
	}
	
	/**
	 * 获取token，生成文件名并设置上传地址和表单
	 */
	protected String initMultipartEntity(String fileMimeType) throws Exception {
		// getToken throws when a callback returns null, which aborts the upload before any URL or
		// entity is set.
		HashMap<String, String> map = getToken();
		String fileName = makeFileName(fileMimeType,map);
        // When the biz type is "0", mHostUrl is not assigned here and keeps its prior value, null
        // for a new request.
        if(!"0".equals(mBizType)){
            mHostUrl =map.get("Etc") ;
        }
		if(!TextUtils.isEmpty(map.get("Etc"))){
			isQiNiu = isQiNiu(map.get("Etc"));
		}
        // In the isQiNiu branch the file name stays unprefixed and the URL is the fixed
        // HttpUploadUtil.UP_HOST_URL. Otherwise the name gets "pa_". A paged upload uses
        // setPageUrl and an entity built with the extra true flag; a single upload posts to
        // uploadUrl plus "/" plus the name, so uploadUrl "U" and name "j_T__mo_.mp3" give
        // "U/pa_j_T__mo_.mp3".
        if(isQiNiu){
             makeQINIUFormPacket(map,fileName);
             setUrl(HttpUploadUtil.UP_HOST_URL);
         }else{
             fileName = "pa_"+fileName;
			 if(isPageUpload){
				 setPageUrl(map);
				 mMultipartEntity = new MultipartEntity(this,mContext,true);
				 initHeader(mMultipartEntity.getContentType());
				 mMultipartEntity.addField("token", map.get("Token"));
			 }else {
				 makePinganForPacket(map,fileName);
				 setUrl(map.get("uploadUrl") + "/" + fileName);
			 }
         }
		String url = getUrl();
		// 不记录地址中的查询参数（含token）
		if(url != null && url.indexOf('?') >= 0){
			url = url.substring(0, url.indexOf('?'));
		}
		PALog.i("audio : ", "上 传  url。"+url);
		return fileName;
	}

	/**
	 * Each call increments pageIndex and prepends "pa_" to key. For example, key "abc" with
	 * pageIndex 0 becomes durativeUploadUrl?key=pa_abc&index=1&token=T. On the last page it uses
	 * finishUploadUrl and adds length, the byte size of the whole file at filePath.
	 */
	public void setPageUrl(HashMap<String, String> map){
		String token = map.get("Token");
		pageIndex++;
		key = "pa_"+key;
		if(!isQiNiu && !isLastPage){
			setUrl(map.get("durativeUploadUrl") +"?key="+key+
					"&index="+pageIndex+"&token="+token);
		}else if(!isQiNiu && isLastPage){
			File file = new File(filePath);
			long length = file.length();
			setUrl(map.get("finishUploadUrl") +"?key="+key+
					"&index="+pageIndex+"&length="+length+"&token="+token);
		}

	}
	/**
	 * initHeader replaces the header map, so the request carries only the Content-Type reported by
	 * this new entity. The form carries a single "token" field.
	 */
	protected void makePinganForPacket(HashMap<String, String> map, String fileName){
		 mMultipartEntity = new MultipartEntity(this,mContext);
		 initHeader(mMultipartEntity.getContentType());
		 mMultipartEntity.addField("token", map.get("Token"));

	}
	
	/**
	 * Sends the token as "auth". "action" is "/rs-put/", then the
	 * HttpUploadUtil.urlsafeEncodeString form of bucket:fileName, where the bucket comes from
	 * AuthPolicy.getBucketName of "Etc", then "/mimeType/" and the encoded octet-stream type.
	 */
	private void makeQINIUFormPacket( HashMap<String, String> map, String fileName){
		  mMultipartEntity = new MultipartEntity(this,mContext);
		  initHeader(mMultipartEntity.getContentType());
          mMultipartEntity.addField("auth", map.get("Token"));
          String bucket =AuthPolicy.getBucketName(map.get("Etc")) + ":" +  fileName;
          String keyBaseString =  HttpUploadUtil.urlsafeEncodeString(bucket.getBytes());
          String type = HttpUploadUtil.urlsafeEncodeString("application/octet-stream".getBytes());
          mMultipartEntity.addField("action","/rs-put/"+keyBaseString+"/mimeType/"+type);
	}

	/**
	 * Names start with the "jid" entry, and a missing entry becomes the text "null" through string
	 * concatenation. With jid "j", time part "T", size 960x720 and "jpg", an image gives
	 * "j_T_960x720_mo_.jpg". A GIF with readable bounds gives "j_T_WxH.gif", and every other case
	 * gives "j_T__mo_.<ext>".
	 */
	protected String makeFileName( String fileMimeType, HashMap<String, String> map) throws Exception {

		String fileUniqueNo = map.get("jid");
		String filename ;
		if(FILE_TYPE_IMAGE.equals(mFileType)){
			filename = fileUniqueNo +"_"+FileUtil.getTimeMillisFileName()+"_"+mUploadPictureWidth+"x"+mUploadPictureHeight+"_mo_."+ fileMimeType;
		}else if(FILE_TYPE_GIF.equals(mFileType)){
			int width;
			int height;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactoryInstrumentation.decodeFile(mUploadFilePath, options);
			width = options.outWidth;
			height = options.outHeight;
			if(width > 0 && height > 0){
				filename = fileUniqueNo +"_"+FileUtil.getTimeMillisFileName()+"_"+width+ "x"+height+"." + fileMimeType ;
			}else{
				filename = fileUniqueNo +"_"+FileUtil.getTimeMillisFileName()+"__mo_." + fileMimeType ;
			}
		}else{
			filename = fileUniqueNo +"_"+FileUtil.getTimeMillisFileName()+"__mo_."+ fileMimeType ;
		}
		
		return filename;
	}

    /**
     * Returns true only when the URL contains "qiniudn", and false for null or empty input. It
     * does not update the isQiNiu field, which getIsQiniu returns.
     */
    public boolean isQiNiu(String url) {
        boolean isQiNiu = false;
        if(!TextUtils.isEmpty(url)) {
            isQiNiu = url.contains("qiniudn");
        }
        return isQiNiu;
    }

    public boolean getIsQiniu(){
        return isQiNiu;
    }
	
	private void initHeader(String contentType) {
		HashMap<String, Object> headerMap = new HashMap<String, Object>();
		if (contentType != null) {
			headerMap.put("Content-Type", contentType);
		}
		setHeaderMap(headerMap);
	}

	@Override
	public HttpResponse onDoingExecute(HttpURLConnection conn) throws Exception {
        // Reads the whole body and closes the stream even on failure. A body that is not JSON
        // throws. A missing or empty "hash" gives a response with state -1 instead of 200.
        InputStream inputStream = conn.getInputStream();
        String jsonString;
        try {
            jsonString = Tools.inputStream2String(inputStream);
        } finally {
            inputStream.close();
        }
        JSONObject json = new JSONObject(jsonString);
        String hash = json.optString("hash");
        HttpUploadResponse response;
        if (hash == null || hash.length() <= 0) {
            response = new HttpUploadResponse(-1, this);
        } else {
        	if(FILE_TYPE_IMAGE.equals(mFileType)){
        		String imagePath = null;
        		// The local image path is handed back only when a save folder was given, because
        		// otherwise onPostExecute deletes mTempFilePath.
        		if(mSmallBitmapSaveFolderPath != null){
        			imagePath = mTempFilePath;
        		}
				response = new HttpUploadResponse(200, this, imagePath, json, mHostUrl, mUploadPictureWidth, mUploadPictureHeight);
        	}else{
        		response = new HttpUploadResponse(200, this, json, mHostUrl);
        		// For non-image types, DownloadFileSaveUtil.saveFile gets the new download URL
        		// together with the local mUploadFilePath, which is null for byte uploads.
        		DownloadFileSaveUtil.saveFile(mContext, response.getDownloadUrl(),new DownloadFileSaveUtil.DownloadFileSave(mUploadFilePath));
        	}
        }
        return response;
	}

	@Override
	public void onPostExecute(boolean needRetry) {
		// Runs whether or not a retry is needed and releases the byte buffer.
		mUploadBytes = null;
		if(mSmallBitmapSaveFolderPath == null){
			FileUtil.deleteFile(mTempFilePath, true);
		}
	}

	@Override
	public HttpResponse createErrorResponse(int errorCode, HttpRequest oldRequest) {
		return new HttpUploadResponse(errorCode, oldRequest);
	}

	@Override
	public int getRequestType() {
		return REQUEST_TYPE_UPLOAD;
	}

	@Override
	public boolean isComplete() {
		
		// Only the first source present is checked, in the order path, bytes, bitmap. A path must
		// be an existing regular file, bytes must be non-empty and a bitmap must not be recycled;
		// with no source at all it returns false.
		if(!Tools.isEmpty(mUploadFilePath)){
			if(!(new File(mUploadFilePath)).isFile()){
				PALog.e(TAG, "httpFrame isComplete 上传的文件不存在");
				return false;
			}
		} else if(mUploadBytes != null){
			if(mUploadBytes.length <= 0){
				PALog.e(TAG, "httpFrame isComplete 上传的字节数组不能为空");
				return false;
			}
		}else if(mUploadBitmap != null){
			if(mUploadBitmap.isRecycled()){
				PALog.e(TAG, "httpFrame isComplete 上传的图片已经被释放 无法上传");
				return false;
			}
		}else{
			PALog.e(TAG, "httpFrame isComplete 没有可上传的东西");
			return false;
		}
		
		return true;
	}

	protected HashMap<String, String> getToken() throws Exception{
		
		HashMap<String, String> map = null;
			// Without a callback the default token from AuthPolicy is used. With a callback, a
			// null map is logged to the request's log file and thrown.
			if(mTokenCallback == null){
				map = AuthPolicy.getDefaultToken();
			}else{
				map = mTokenCallback.getToken(this);
				if(map == null){
					PALog.e(TAG, "httpFrame  " +getClass().getSimpleName()+"  threadName:"+Thread.currentThread().getName()+ " getToken  token 获取失败",
							PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(this));
					throw new Exception("httpFrame getToken  token 获取失败");
				}
			}
		return map;
	}

	/**
	 * Returns the "Token" entry, or null after logging when getToken yields no map.
	 */
	private String getTokenStr() throws Exception{
		String tokenStr = null;
		HashMap<String, String> map = getToken();
		if(map != null){
			tokenStr = map.get("Token");
		}else{
			PALog.e(TAG, "httpFrame  " +getClass().getSimpleName()+"  threadName:"+Thread.currentThread().getName()+ " getTokenStr  token 获取失败",
					PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(this));
		}
		return tokenStr;
	}
	
	/**
	 * Affects only uploads that reach onPreExecuteBitmap after this call.
	 */
	public void setImgMeasureSize(int width,int height){
		mMaxMeasureWidth = width;
		mMaxMeasureHeight = height;
	}
	
	@Override
	public void writeParam( HttpURLConnection conn) throws Exception{

		// Fixed-length mode makes HttpURLConnection send the body without buffering it. The
		// declared length must equal what writeTo writes.
		conn.setFixedLengthStreamingMode((int) mMultipartEntity.getContentLength());

		conn.setUseCaches(false);
		conn.setAllowUserInteraction(false);
		conn.setRequestProperty("Connection", "close");  //取消长链接
		// This sets a JVM-wide system property, so it affects every HttpURLConnection in the
		// process, not only this request.
		System.setProperty("http.keepAlive", "false");   //取消长链接
		mMultipartEntity.writeTo(conn.getOutputStream());
	}
	
	public String getFileType(){
		return mFileType;
	}

	public String getBizType(){
		return mBizType;
	}
	
	public String getFilePath(){
		return mUploadFilePath;
	}

	@Override
	public boolean equals(Object o) {
		 if(o instanceof  HttpUploadRequest){
			 HttpUploadRequest c = (HttpUploadRequest)o;
			 // Two requests are equal when file type and biz type match and this request's
			 // non-null path, bytes or bitmap matches the same field of the other, compared with
			 // Tools.equals.
			 if((    (mUploadFilePath != null && Tools.equals(mUploadFilePath, c.getFilePath()) )
					 || (mUploadBytes != null && Tools.equals(mUploadBytes,c.mUploadBytes) )
					 || (mUploadBitmap != null && Tools.equals(mUploadBitmap ,c.mUploadBitmap))  ) 
					 && Tools.equals(mFileType, c.getFileType())
					 && Tools.equals(mBizType, c.getBizType())){
				
				 return true;
			 }
		 }
		return false;
	}

	@Override
	public void onPreExecute(HttpURLConnection conn) throws Exception {
		// Gives the connection to the entity before writeParam streams the body. mMultipartEntity
		// must already exist, so this depends on onPreExecute() having run.
		mMultipartEntity.setHttpUrlConnection(conn);
	}

}
