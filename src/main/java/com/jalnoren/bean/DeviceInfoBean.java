package com.jalnoren.bean;

/** A device of the parent-center account (handed through the "ParentCenter" service). */
public class DeviceInfoBean {
}
