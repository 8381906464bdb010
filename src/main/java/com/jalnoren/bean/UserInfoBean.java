package com.jalnoren.bean;

/** The parent-center account's user (handed through the "ParentCenter" service). */
public class UserInfoBean {
}
