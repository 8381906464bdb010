/*
 * Stand-in for Umeng's update status codes (com.umeng.update.UpdateStatus), which are not served
 * here: the updateStatus that UmengUpdateListener gets.
 */
package com.umeng.update;

public class UpdateStatus {
    public static final int Yes = 0;
    public static final int No = 1;
    public static final int Timeout = 3;
}
