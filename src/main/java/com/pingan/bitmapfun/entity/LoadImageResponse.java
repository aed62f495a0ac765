/*
 * Carries the result of one load to the listener: a status code of 200 for success or 300 for
 * failure, the output dimensions, and the request it came from.
 */
package com.pingan.bitmapfun.entity;

/**
 *
 * @description 图片加载结果
 */
public class LoadImageResponse {
    public static final int LOAD_SUCCESS = 200;
    public static final int LOAD_FAILD = 300;
    private LoadImage mLoadImage=null;
    private int mOutWidth=0;
    private int mOutHeight=0;
    /**
     * The fields default to failure with zero size, but the only constructor sets all four.
     */
    private int mStatus = LOAD_FAILD;

    

    public LoadImageResponse(final int mStatus,  final int mOutWidth, final int mOutHeight, final LoadImage mLoadImage) {
        super();
        this.mStatus = mStatus;
        this.mOutWidth = mOutWidth;
        this.mOutHeight = mOutHeight;
        this.mLoadImage = mLoadImage;
    }
    public LoadImage getLoadImage() {
        return mLoadImage;
    }
    public int getOutWidth() {
        return mOutWidth;
    }
    public int getOutHeight() {
        return mOutHeight;
    }
    public int getStatus() {
        return mStatus;
    }
    /** 创建一个失败的返回体*/
    public static LoadImageResponse createErrorResponse(LoadImage loadImage){
        // Failure responses report -1 for both dimensions rather than 0.
        return new LoadImageResponse(LoadImageResponse.LOAD_FAILD,-1,-1, loadImage);
    }
    
    @Override
    public String toString() {
        // Calls getCacheKey on the request, so the response must hold a non-null LoadImage.
        return "  mStatus:" + mStatus+ "  mOutWidth:" + mOutWidth + "  mOutHeight:"
                + mOutHeight + "  "
                + mLoadImage.getCacheKey();
    }

}
