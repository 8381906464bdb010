/*
 * Stand-in for Umeng's update callback (com.umeng.update.UmengUpdateListener), which is not served
 * here. updateStatus (UpdateStatus): 0 an update is answered, 1 none, 3 the server could not be
 * asked (no answer).
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
