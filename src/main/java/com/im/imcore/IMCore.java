/*
 * Sends GET requests to the configured IM server, starting a new thread for each call, and hands
 * the parsed reply to IMBridger.callback. Each public call adds its own query parameters, and
 * request then appends the app ID, the app key and the user ID. Because request reads sConfig,
 * setConfig must run before any request. Login replies become 0 or -1. File-URL replies become a
 * list of LVIMFileData, and the list is empty when the reply is missing, cannot be parsed or has a
 * code other than 0.
 */
package com.im.imcore;

import android.net.Uri;
import android.text.TextUtils;

import com.im.imhttp.IMHttpHelper;
import com.im.imlogic.IMBaseHelper;
import com.im.imlogic.IMConfig;
import com.im.imlogic.LVIMFileData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK - Core : requests to the IM server off the main thread; it replies {"code":0, "files":[...]}
 */
public class IMCore {

    public static final int TASK_LOGIN = 1;
    public static final int TASK_FILE_UPLOAD_URLS = 2;
    public static final int TASK_FILE_DOWNLOAD_URLS = 3;

    /**
     * The field is volatile, so a config set on one thread is visible to callers on other threads.
     * request reads it once into a local, so a single URL never mixes two configs.
     */
    private static volatile IMConfig sConfig;

    public static void setConfig(IMConfig config) {
        sConfig = config;
    }

    /**
     * Sign In : the reply is 0 or -1
     */
    public static void login(IMBridger.IMGroupContext groupContext) {
        request(TASK_LOGIN, "/login", new Uri.Builder(), groupContext);
    }

    /**
     * The reply is a List<LVIMFileData>, one per file, or empty on failure
     */
    public static void getFileUploadUrls(String serviceName, String[] fileTypes, String[] pathExtensions, IMBridger.IMGroupContext groupContext) {
        // Each array is joined with commas into one query parameter, so {"image","audio"} becomes
        // the single value image,audio.
        Uri.Builder params = new Uri.Builder()
                .appendQueryParameter("service", serviceName)
                .appendQueryParameter("filetypes", TextUtils.join(",", fileTypes))
                .appendQueryParameter("extensions", TextUtils.join(",", pathExtensions));
        request(TASK_FILE_UPLOAD_URLS, "/upload/urls", params, groupContext);
    }

    /**
     * The reply is a List<LVIMFileData>, one per key the server holds
     */
    public static void getFileDownloadUrls(String[] keys, IMBridger.IMGroupContext groupContext) {
        Uri.Builder params = new Uri.Builder().appendQueryParameter("keys", TextUtils.join(",", keys));
        request(TASK_FILE_DOWNLOAD_URLS, "/download/urls", params, groupContext);
    }

    private static void request(final int task, String path, Uri.Builder params, final IMBridger.IMGroupContext groupContext) {
        IMConfig config = sConfig;
        // A Uri built from query parameters alone prints as ?name=value&..., so concatenating it
        // after the server address and the path gives the full URL.
        final String url = config.mServerAddress + path + params
                .appendQueryParameter("appid", IMBaseHelper.getInstance().getAppID())
                .appendQueryParameter("appkey", IMBaseHelper.getInstance().getAppKEY())
                .appendQueryParameter("user", config.mAppUserID)
                .build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    // get returns null on any failure, so a failed fetch or a failed parse both
                    // leave reply null.
                    reply = new JSONObject(IMHttpHelper.get(url));
                } catch (Exception e) {
                }
                // A reply with no code field counts as -1, so only an explicit "code":0 counts as
                // success.
                boolean ok = reply != null && reply.optInt("code", -1) == 0;
                // Login gets the boxed Integer 0 or -1, which LVIMSDK casts. The other tasks pass
                // null when the reply is not ok, so a failed reply yields an empty list rather
                // than a partial one.
                Object response = task == TASK_LOGIN ? (ok ? 0 : -1) : filesFromReply(ok ? reply : null);
                IMBridger.callback(task, groupContext, response);
            }
        }).start();
    }

    private static List<LVIMFileData> filesFromReply(JSONObject reply) {
        List<LVIMFileData> files = new ArrayList<>();
        JSONArray array = reply == null ? null : reply.optJSONArray("files");
        // The null check on array in the loop condition covers both a null reply and a reply
        // without a files array.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            LVIMFileData data = new LVIMFileData();
            // Because the fallback is null, an absent field stays null rather than becoming an
            // empty string.
            data.setFilekey(item.optString("filekey", null));
            data.setFileupurl(item.optString("fileupurl", null));
            data.setFiledownloadurl(item.optString("filedownloadurl", null));
            files.add(data);
        }
        return files;
    }
}
