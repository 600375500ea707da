package com.fenmefen.common.utils;

/**
 * 用户状态
 */
public class PatientStatus {
    // 新用户
    public static final int NEW = 0;
    // 未激活
    public static final int NOT_ACTIVATED = 1;
    // 已激活
    public static final int ACTIVATED = 2;
    // 禁用
    public static final int FORBIDDEN = 5;
}
