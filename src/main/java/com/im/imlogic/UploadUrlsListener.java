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

/**
 * Receives one upload URL per requested file and queues each upload on
 * LVIMFileContent.threadPoolExecutor.
 */
public final class UploadUrlsListener implements IMBridger.IMGroupListener {

    public final List contents;
    public final IMBridger.IMUploadLintener lintener;
    public final long totalLength;
    public final int serviceType;

    public UploadUrlsListener(List contents, IMBridger.IMUploadLintener lintener, long totalLength, int serviceType) {
        super();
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
            IMBridger.IMUploadLintener uploadLintener = lintener;
            if (uploadLintener != null) {
                uploadLintener.onComplete(-1);
            }
            return;
        }

        LinkedList<LVIMFileData> objects = new LinkedList<LVIMFileData>(filesArray);

        // Request Uuri Task
        c uuriCallback = new c(this);

        // Find & Check
        for (Iterator iterator = contents.iterator(); iterator.hasNext(); ) {
            LVIMFileContent fileContent = (LVIMFileContent) iterator.next();
            // Each reply entry is removed once claimed, so two files with the same extension take
            // different entries in list order. A file with no match fails the batch.
            final LVIMFileData objectData = findObjectData(fileContent, objects);
            if (objectData == null) {
                uuriCallback.onComplete(null, -1);
                continue;
            }
            objects.remove(objectData);

            // 获取上传参数
            final IMConfig conf = LVIMSDK.sharedInstance().getConfig();
            if (null == conf || conf.invalid()) {
                uuriCallback.onComplete(null, -1);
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
            uploaderContext.mListener = uuriCallback;

            // 开始上传开始时间
            uploaderContext.mBeginQueryTokenTimestamp = System.currentTimeMillis();

            // 本地文件路径
            uploaderContext.mLocalFileName = fileContent.getLocalPath();
            if (uploaderContext.mLocalFileName == null || uploaderContext.mLocalFileName.isEmpty()) {
                uuriCallback.onComplete(uploaderContext, -1);
                continue;
            }

            // 本地文件MD5
            final String fileMd5 = IMHttpHelper.getFileMD5(uploaderContext.mLocalFileName);
            uploaderContext.mLocalFileMD5 = fileMd5;
            if (fileMd5 == null || fileMd5.isEmpty() || uploaderContext.invalid()) {
                uuriCallback.onComplete(uploaderContext, -1);
                continue;
            }

            // mUploadModel
            final IMUploadTokenModel cacheToken = new IMUploadTokenModel();
            cacheToken.data = new IMUploadTokenModel.IMUploadTokenDataModel();
            cacheToken.data.ful = objectData.getFileupurl();
            uploaderContext.mUploadModel = cacheToken;

            // 异步执行上传过程
            final d uuriTask = new d(this, uploaderContext, uuriCallback);
            // The pool runs one thread until 100 tasks are queued, then grows to 3 threads. Beyond
            // that, execute throws RejectedExecutionException.
            LVIMFileContent.threadPoolExecutor.execute(uuriTask);
        }
    }

    // Find File the url suffix is local path pathExtension
    private LVIMFileData findObjectData(LVIMFileContent fileContent, LinkedList<LVIMFileData> fileObjectList) {
        LVIMFileData lObject = null;
        for (Iterator iterator1 = fileObjectList.iterator(); iterator1.hasNext(); ) {
            LVIMFileData fObject = (LVIMFileData) iterator1.next();
            String lUrl = fObject.getFileupurl();
            Uri lUri = Uri.parse(lUrl);
            String lPath = lUri.getPath();
            // Find pathExtension in LURL
            String fPath = null;
            // Only the URL path is used, so a URL whose path is /x/a.jpg followed by a query gives
            // jpg. The comparison is case-sensitive, so JPG and jpg do not match.
            int len = lPath.lastIndexOf('.');
            if (len == -1) {
                continue;
            }
            try {
                fPath = lPath.substring(len + 1);
            } catch (Exception e) {
            }
            if (fPath == null) {
                continue;
            }
            // Compare
            if (fileContent.pathExtension.equals(fPath)) {
                // Use The Object Go !!!
                lObject = fObject;
                break;
            }
        }
        return lObject;
    }
}
