/*
 * Keeps a shared record's image list; setImages stores the caller's own list, not a copy, and
 * getImages returns null until it is set.
 */
package com.fenmefen.yhtp.bean;

import java.util.List;

/**
 * 医生圈里分享的一条病历和它的图片
 */
public class ShareRecordModel {
	//图片
	private List<ShareRecordImageModel> images;

	public List<ShareRecordImageModel> getImages() {
		return images;
	}

	public void setImages(List<ShareRecordImageModel> images) {
		this.images = images;
	}

}
