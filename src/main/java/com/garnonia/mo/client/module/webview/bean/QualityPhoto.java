/*
 * Public holder for the photo size limits, their notes and a comma-separated quality list.
 */
package com.garnonia.mo.client.module.webview.bean;

/**
 * 提取对photo参数的描述的容器
 */
public class QualityPhoto{
	//最小值，默认为0
	public String minSize  = "0";
	//最大值，默认为0
	public String maxSize = "0";
	/**
	 * The only constructor sets all five fields, so the "0" defaults are always replaced, even by
	 * null.
	 */
	public QualityPhoto(String minSize,String minSizeNote,String maxSize,  String maxSizeNote,  String qualityArray){
		this.minSize = minSize;
		this.minSizeNote = minSizeNote;
		this.maxSize = maxSize;
		this.maxSizeNote = maxSizeNote;
		this.qualityArray = qualityArray;
	}
	//最小值的描述
	public String minSizeNote ;
	//最大值的描述
	public String maxSizeNote ;
	//图片质量，由逗号隔开的质量的字符串表示
	public String  qualityArray ;
}
