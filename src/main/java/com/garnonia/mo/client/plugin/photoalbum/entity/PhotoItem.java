/*
 * Carries one picture through the album screens: its id and file path, whether it is selected and
 * its place in the selection order, plus quality and size values and an upload-original flag.
 * Equality and hashing use only the id and the path, so an item still matches itself after any of
 * its other fields change. Instances are Serializable.
 */
package com.garnonia.mo.client.plugin.photoalbum.entity;

import java.io.Serializable;

public class PhotoItem implements Serializable{
	private static final long serialVersionUID = 8682674788506891598L;
	private int photoID;
	private boolean select;
	private String photoPath;
	/**
	 * Set to -1 by the (id, path) constructor. The other two constructors leave it at 0.
	 */
	private int selectedSerialNumber;
	//图片质量大小
	private int quality;
	//图片文件大小
	private long fileLength;
	//原图文件大小
	private long srcFileSize;
	//是否上传原图
	private boolean isUploadSrc;
	
	

	
	

	public boolean isUploadSrc() {
		return isUploadSrc;
	}

	public void setIsUploadSrc(boolean isUploadSrc) {
		this.isUploadSrc = isUploadSrc;
	}

	public long getSrcFileSize() {
		return srcFileSize;
	}

	public void setSrcFileSize(long srcFileSize) {
		this.srcFileSize = srcFileSize;
	}
	
	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	/**
	 * Starts unselected with serial number -1.
	 */
	public PhotoItem(int photoID, String photoPath) {
		super();
		this.photoID = photoID;
		this.select = false;
		this.photoPath = photoPath;
		this.selectedSerialNumber = -1;
	}

	/**
	 * Leaves every field at its default: id 0, a null path, unselected and serial number 0.
	 */
	public PhotoItem(){
	
	}
	/**
	 * Leaves the path null, so such an item only equals another with the same id and a null path.
	 */
	public PhotoItem(int photoID, boolean select) {
		super();
		this.photoID = photoID;
		this.select = select;
	}
	public int getPhotoID() {
		return photoID;
	}
	public void setPhotoID(int photoID) {
		this.photoID = photoID;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		PhotoItem photoItem = (PhotoItem) o;

		if (photoID != photoItem.photoID)
			return false;
		// Paths match when both are null or when they are equal strings. For example (7, "/a.jpg")
		// equals another (7, "/a.jpg") whatever their select states.
		return !(photoPath != null ? !photoPath.equals(photoItem.photoPath) : photoItem.photoPath != null);

	}

	@Override
	public int hashCode() {
		int result = photoID;
		// Mixes the same two fields that equals compares, with a null path counting as 0, which
		// keeps hashCode consistent with equals.
		result = 31 * result + (photoPath != null ? photoPath.hashCode() : 0);
		return result;
	}

	/**
	 * Prints only the id and the select flag; the path and sizes are left out.
	 */
	public String toString() {
		final StringBuilder sb = new StringBuilder(50);
		sb.append("PhotoItem [photoID=").append(photoID);
		sb.append(", select=").append(select).append("]");
		return sb.toString();
	}

    public int getSelectedSerialNumber() {
        return selectedSerialNumber;
    }

    public void setSelectedSerialNumber(int selectedSerialNumber) {
        this.selectedSerialNumber = selectedSerialNumber;
    }
}
