/*
 * Holds the latest version reported by the server: a version string, an address kept in message,
 * and a forced-upgrade flag.
 */
package com.fenmefen.yhtp.bean;

/**
 * 服务器上的最新版本
 */
public class Version {
	//版本号，与 versionName 同一格式
	private String version;
	//下载地址
	private String message;
	//是否强制升级 1强制
	private String forceUpgrade;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * All three fields are strings, so the flag is compared as text such as "1", not as a number.
	 */
	public String getForceUpgrade() {
		return forceUpgrade;
	}

	public void setForceUpgrade(String forceUpgrade) {
		this.forceUpgrade = forceUpgrade;
	}

}
