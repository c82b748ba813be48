/*
 * Builds a read-only record of an app release from one JSON object by reading six required string
 * keys in declaration order.
 */
package com.ralrorix.wandamovie.bean;

import com.ralrorix.wandamovie.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersion {

  private static final String TAG = AppVersion.class.getSimpleName();

  private String appId;

  private String osType;

  private String revision;

  private String downloadUrl;

  private String changeLogs;

  private String forceUpdate;

  /**
   * A missing or non-string key is logged, and that field and every later one stay null. For
   * example, a failure on "revision" still leaves appId and osType set.
   */
  public AppVersion(JSONObject obj) {
    try {
      appId = obj.getString("app_id");
      osType = obj.getString("os_type");
      revision = obj.getString("revision");
      downloadUrl = obj.getString("download_url");
      changeLogs = obj.getString("change_logs");
      forceUpdate = obj.getString("force_update");
    } catch (JSONException e) {
      LogUtil.error(TAG, "JSONException", e);
    }
  }

  public String getAppId() {
    return appId;
  }

  public String getOsType() {
    return osType;
  }

  public String getRevision() {
    return revision;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public String getChangeLogs() {
    return changeLogs;
  }

  public String getForceUpdate() {
    return forceUpdate;
  }

}
