/*
 * Describes one photo album as a Serializable value: its name, its picture count, the cover
 * image's MediaStore id and path, and its PhotoItems. bitList starts as an empty ArrayList and is
 * returned directly, so callers add items through getBitList, since there is no setter.
 */
package com.garnonia.mo.client.plugin.photoalbum.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：名称、图片数、封面（首张图片的id和路径）及其全部图片
 */
public class PhotoAlbum implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * A String set separately, so this class does not keep it in step with bitList's size.
	 */
	private String count;
	private int bitmap;
	private String bmLocalPath;
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * MediaStore id of the cover image.
	 */
	public void setBitmap(int bitmap) {
		this.bitmap = bitmap;
	}

	public void setBmLocalPath(String bmLocalPath) {
		this.bmLocalPath = bmLocalPath;
	}

	public String getBMLocalPath() {
		return bmLocalPath;
	}

	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
