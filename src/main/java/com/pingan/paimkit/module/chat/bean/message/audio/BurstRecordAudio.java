/*
 * Holds one numbered piece of a recording: its raw bytes, a page number and upload file name given
 * at construction or through setters, a flag for whether this piece is uploaded, and a public
 * retry counter.
 */
package com.pingan.paimkit.module.chat.bean.message.audio;

public class BurstRecordAudio {
	
	private byte[] audioData;
	
	// 是否已上传文件
	private boolean isPageUpload;
	// 重试次数
	public int reTryCount = 0;
	
	private int pageNo;
	
	private String uploadFileName;
	
	public boolean isPageUpload() {
		return isPageUpload;
	}

	public void setPageUpload(boolean isPageUpload) {
		this.isPageUpload = isPageUpload;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	
	public BurstRecordAudio() {
	}
	
	public BurstRecordAudio(int pageNo, String uploadFileName) {
		this.pageNo = pageNo;
		this.uploadFileName = uploadFileName;
	}

	public String getUploadFileName() {
		return uploadFileName;
	}

	public void setUploadFileName(String uploadFileName) {
		this.uploadFileName = uploadFileName;
	}

	public byte[] getAudioData() {
		return audioData;
	}

	public void setAudioData(byte[] audioData) {
		this.audioData = audioData;
	}
}
