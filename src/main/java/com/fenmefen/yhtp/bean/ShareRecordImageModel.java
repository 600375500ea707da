/*
 * Holds the thumbnail address of one shared image behind a plain getter and setter.
 */
package com.fenmefen.yhtp.bean;

/**
 * 分享病历中的一张图片
 */
public class ShareRecordImageModel {
	//缩略图地址
	private String smallUrl;

	public String getSmallUrl() {
		return smallUrl;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

}
