/*
 * Holds a WeChat user's profile: open id, union id, nickname, sex and avatar address.
 */
package com.fenmefen.yhtp.bean;

/**
 * 微信用户信息，字段名与微信接口返回的一致
 */
public class WxUserInfo {
	//用户在本应用下的唯一标识
	private String openid;
	//同一开放平台下的统一标识
	private String unionid;
	//昵称
	private String nickname;
	//性别 1男 2女
	private int sex;
	//头像地址
	private String headimgurl;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Returns an int, so it is 0 when the value was never set, which is neither 1 nor 2.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

}
