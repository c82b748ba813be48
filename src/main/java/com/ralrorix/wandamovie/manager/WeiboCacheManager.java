/*
 * Saves raw timeline JSON strings to two files under an app folder on external storage, and later
 * parses one of them back into an in-memory list of WeiboStatus. The set methods only write files.
 * initWeiboCache or initWeiboHotCache must run before getWeiboCacheList returns anything but null
 * or getSinceId returns anything but "0". Both init methods fill the same list, so whichever is
 * called last decides what the list holds.
 */
package com.ralrorix.wandamovie.manager;

import android.os.Environment;
import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.bean.WeiboStatus;
import com.ralrorix.wandamovie.utils.FileUtil;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboCacheManager {
    private static final String TAG = WeiboCacheManager.class.getSimpleName();
    /**
     * Resolved once when the class loads, like the paths in the static block below.
     */
    private static final String sdCard = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    public static final String FOLDER_NAME;
    public static final String CACHE_PATH;
    public static final String WEIBO_FILE_NAME;
    public static final String WEIBO_HOT_FILE_NAME;
    static {
        // Uses the last package segment as the folder name, e.g. "com.ralrorix.wandamovie"
        // gives "/sdcard/wandamovie/cache/weibo.cache".
        String name = WeiboTopicApp.APP.getApplicationInfo().packageName;
        // The static block reads WeiboTopicApp.APP, so this class must not be loaded before that
        // field is set.
        int dot = name.lastIndexOf(".");
        FOLDER_NAME = name.substring(dot + 1);
        CACHE_PATH = sdCard + "/" + FOLDER_NAME + "/cache";
        WEIBO_FILE_NAME = CACHE_PATH + "/weibo.cache";
        WEIBO_HOT_FILE_NAME = CACHE_PATH + "/weibo_hot.cache";
    }
    private ArrayList<WeiboStatus> mArrayList;

    public ArrayList<WeiboStatus> getWeiboCacheList() {
        return mArrayList;
    }

    public void setWeiboCache(String jsonStr) {
        // Creates the cache folder first so the write has a directory to go into on a fresh
        // install.
        FileUtil.makeDir(CACHE_PATH);
        FileUtil.writeFileSdcard(WEIBO_FILE_NAME, jsonStr, false);
    }

    public void setWeiboHotCache(String jsonStr) {
        FileUtil.makeDir(CACHE_PATH);
        FileUtil.writeFileSdcard(WEIBO_HOT_FILE_NAME, jsonStr, false);
    }

    public void initWeiboCache() {
        initCache(WEIBO_FILE_NAME);
    }

    public void initWeiboHotCache() {
        initCache(WEIBO_HOT_FILE_NAME);
    }

    private void initCache(String fileName) {
        // A missing file or empty content leaves mArrayList untouched, so a list loaded earlier
        // survives.
        if (FileUtil.checkFileExist(fileName)) {
            String jsonStr = FileUtil.readFileSdcard(fileName);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    LogUtil.error(TAG, e.getMessage());
                }
                mArrayList = WeiboStatus.constructWeiboStatus(jsonObject);
            }
        }
    }

    public String getSinceId() {
        String sinceId = "0";
        // Uses the id of the first element, for example 123 gives "123". A null or empty list
        // gives "0".
        if (mArrayList != null && mArrayList.size() != 0) {
            sinceId = String.valueOf(mArrayList.get(0).getId());
        }
        return sinceId;
    }
}
