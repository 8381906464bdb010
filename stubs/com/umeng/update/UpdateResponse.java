/*
 * Stand-in for Umeng's update answer (com.umeng.update.UpdateResponse), which is not served here:
 * the fields of the update server's JSON answer; a null answer leaves them empty.
 */
package com.umeng.update;

import org.json.JSONObject;

public class UpdateResponse {

    public boolean hasUpdate;
    public String version;
    public String path;
    public String updateLog;

    public UpdateResponse(JSONObject json) {
        if (json != null) {
            hasUpdate = "Yes".equals(json.optString("update"));
            version = json.optString("version", null);
            path = json.optString("path", null);
            updateLog = json.optString("update_log", null);
        }
    }

    @Override
    public String toString() {
        return "UpdateResponse{version=" + version + ", path=" + path + "}";
    }
}
