package com.fenmefen.yhtp.bean;

/**
 * 第三方登录后注册用的用户信息（OnLoginListener.onSignUp 的参数）。
 * 现有代码只传递这个类型，不读写它的成员，所以这里没有字段。
 */
public class UserInfo {

}
