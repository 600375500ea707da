package com.fenmefen.yhtp.bean;

/**
 * 聊天参与者的简要信息（ChatMsgViewAdapter 的 chatUsers 列表元素）。
 * 现有代码只声明这个类型的列表，不读写它的成员，所以这里没有字段。
 */
public class SimplePersonInfo {

}
