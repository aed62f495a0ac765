package com.pingan.core.im.http.util;

import java.io.Serializable;

/**
 * 图片显示尺寸, 以及是否裁剪, 是否大图
 */
public class BitmapSize implements Serializable {

	private int width;
	private int height;
	private boolean isCut;
	private boolean isBigPic;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isCut() {
		return isCut;
	}

	public void setCut(boolean isCut) {
		this.isCut = isCut;
	}

	public boolean isBigPic() {
		return isBigPic;
	}

	public void setIsBigPic(boolean isBigPic) {
		this.isBigPic = isBigPic;
	}
}
