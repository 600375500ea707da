/*
 * Wraps the text of one received message; unlike most beans here, it is not Serializable.
 */
package com.fenmefen.yhtp.bean;

/**
 * 推送收到的一条消息
 */
public class MqttMessageObject {
	//消息内容
	private String message;

	public MqttMessageObject(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
