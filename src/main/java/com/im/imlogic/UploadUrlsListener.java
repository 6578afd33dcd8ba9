/*
 * Handles the reply to an upload-URL request. It checks that one entry came back per file, then
 * pairs each file with an entry whose upload URL path ends in the file's extension. For each pair
 * it builds an uploader context from the SDK config, the app credentials, the entry's key and URL
 * and the file's MD5, and queues the upload on LVIMFileContent's shared thread pool. Every
 * per-file failure and every queued task reports through one callback object built from this
 * listener. Files are handled in list order, and a failing file does not stop the files after it.
 */
package com.im.imlogic;

import a.b.a.c;
import a.b.a.d;

import android.net.Uri;

import com.im.imcore.IMBridger;
import com.im.imhttp.IMHttpHelper;
import com.im.imlogic.uploader.IMUploadTokenModel;
import com.im.imlogic.uploader.IMUploaderContext;
import com.im.imlogic.uploader.IMUploaderHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class UploadUrlsListener implements IMBridger.IMGroupListener {

    public final List<LVIMFileContent> contents;
    public final IMBridger.IMUploadLintener lintener;
    public final long totalLength;
    public final int serviceType;

    public UploadUrlsListener(List<LVIMFileContent> contents, IMBridger.IMUploadLintener lintener, long totalLength, int serviceType) {
        this.contents = contents;
        this.totalLength = totalLength;
        this.lintener = lintener;
        this.serviceType = serviceType;
    }

    @Override
    public void onGroupOprationCallback(int task, int tid, Object response) {
        List<LVIMFileData> filesArray = (List<LVIMFileData>) response;
        // Check
        if (filesArray == null || filesArray.size() != contents.size()) {
            if (lintener != null) {
                lintener.onComplete(-1);
            }
            return;
        }

        // A mutable copy, so that claimed entries can be removed without changing the reply list.
        LinkedList<LVIMFileData> objects = new LinkedList<LVIMFileData>(filesArray);

        // Upload Callback
        c uploadCallback = new c(this);

        // Find & Check
        for (Iterator<LVIMFileContent> iterator = contents.iterator(); iterator.hasNext(); ) {
            LVIMFileContent fileContent = iterator.next();
            // Each reply entry is removed once claimed, so two files with the same extension take
            // different entries in list order. A file with no match fails the batch.
            final LVIMFileData objectData = findObjectData(fileContent, objects);
            if (objectData == null) {
                uploadCallback.onComplete(null, -1);
                continue;
            }
            objects.remove(objectData);

            // 获取上传参数
            final IMConfig conf = LVIMSDK.sharedInstance().getConfig();
            if (null == conf || conf.invalid()) {
                uploadCallback.onComplete(null, -1);
                continue;
            }
            // 上传上下文
            IMUploaderContext uploaderContext = new IMUploaderContext();

            // 用户ID
            uploaderContext.mUserID = conf.mAppUserID;

            // 应用ID
            uploaderContext.mAppID = IMBaseHelper.getInstance().getAppID();

            // 应用KEY
            uploaderContext.mAppKey = IMBaseHelper.getInstance().getAppKEY();

            // 上传服务
            uploaderContext.mServiceName = IMUploaderHelper.IM_UPLOAD_SERVICE_TYPES[serviceType];

            // 文件类型
            uploaderContext.mFileType = IMUploaderHelper.IM_UPLOAD_FILE_TYPES[LVIMFileContent.fTypesFromContent(fileContent)];

            // 文件后缀
            uploaderContext.mFileSuffix = fileContent.getPathExtension();

            // 文件内容
            uploaderContext.fileContent = fileContent;

            // 文件KEY
            uploaderContext.fileKey = objectData.getFilekey();

            // 文件大小
            uploaderContext.mFileSize = LVIMFileUtils.getFileSize(fileContent.getLocalPath());

            // 回调监听
            uploaderContext.mListener = uploadCallback;

            // 开始上传开始时间
            uploaderContext.mBeginQueryTokenTimestamp = System.currentTimeMillis();

            // 本地文件路径
            uploaderContext.mLocalFileName = fileContent.getLocalPath();
            // A content built from a cloud key with no local copy has an extension but no path, so
            // it passes the earlier checks and fails here.
            if (uploaderContext.mLocalFileName == null || uploaderContext.mLocalFileName.isEmpty()) {
                uploadCallback.onComplete(uploaderContext, -1);
                continue;
            }

            // 本地文件MD5
            final String fileMd5 = IMHttpHelper.getFileMD5(uploaderContext.mLocalFileName);
            uploaderContext.mLocalFileMD5 = fileMd5;
            // Fails when the file can't be read for an MD5 or when the context reports itself
            // invalid.
            if (fileMd5 == null || fileMd5.isEmpty() || uploaderContext.invalid()) {
                uploadCallback.onComplete(uploaderContext, -1);
                continue;
            }

            // mUploadModel
            final IMUploadTokenModel cacheToken = new IMUploadTokenModel();
            cacheToken.data = new IMUploadTokenModel.IMUploadTokenDataModel();
            // The upload URL from the matched entry is carried to the task inside the token
            // model's data.
            cacheToken.data.ful = objectData.getFileupurl();
            uploaderContext.mUploadModel = cacheToken;

            // 异步执行上传过程
            final d uploadTask = new d(this, uploaderContext, uploadCallback);
            // With three threads busy and 100 tasks queued, execute throws
            // RejectedExecutionException, and the files after this one in the loop are not
            // started.
            LVIMFileContent.threadPoolExecutor.execute(uploadTask);
        }
    }

    // Find File the url suffix is local path pathExtension
    private LVIMFileData findObjectData(LVIMFileContent fileContent, LinkedList<LVIMFileData> fileObjectList) {
        LVIMFileData lObject = null;
        for (Iterator<LVIMFileData> iterator = fileObjectList.iterator(); iterator.hasNext(); ) {
            LVIMFileData fObject = iterator.next();
            String lUrl = fObject.getFileupurl();
            Uri lUri = Uri.parse(lUrl);
            String lPath = lUri.getPath();
            // Find pathExtension in LURL
            String fExtension = null;
            int dotIndex = lPath.lastIndexOf('.');
            if (dotIndex == -1) {
                continue;
            }
            try {
                fExtension = lPath.substring(dotIndex + 1);
            } catch (Exception e) {
            }
            if (fExtension == null) {
                continue;
            }
            // Compare
            if (fileContent.pathExtension.equals(fExtension)) {
                // Use The Object Go !!!
                lObject = fObject;
                break;
            }
        }
        return lObject;
    }
}
