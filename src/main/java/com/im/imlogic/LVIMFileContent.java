/*
 * Describes one file, either by its cloud key, type and extension or by a local path, and drives
 * its transfer. A download asks the core for a URL for the key and hands the reply to
 * DownloadUrlsListener, which fetches the file to the path LVIMFileUtils derives from the content.
 * A local copy that already exists skips the request. An upload collects each content's upload
 * type and extension, requests one upload URL per file for a service index, and lets
 * UploadUrlsListener match URLs to files and run the uploads on the shared thread pool. Both
 * requests are sent only while the SDK config is valid and the app user is logged in.
 */
package com.im.imlogic;

import a.b.a.a_2;

import android.os.Handler;
import android.os.Looper;

import com.im.imcore.IMBridger;
import com.im.imcore.IMCore;
import com.im.imlogic.uploader.IMUploaderHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * SDK - Defined - File Content
 */
public class LVIMFileContent {

    /**
     * Cloud File Key
     */
    public String key;

    /**
     * Local File Path
     */
    public String localPath;

    /**
     * File Length
     */
    public long fileLength;

    /**
     * File Extension
     */
    public String pathExtension;

    /**
     * File Type
     */
    public int filetype;

    /**
     * Init with Cloud File Attribute
     *
     * @param key  : Cloud File Key
     * @param type : Cloud File Type
     * @param pathExtension: Cloud File Extension ( like : jpg aac mp4 txt doc ect...)
     */
    public LVIMFileContent(String key, int type, String pathExtension) {
        // A null key or extension leaves every field at its default, so getKey stays null and
        // downloadFile reports -1.
        if (key == null) {
            return;
        }
        if (pathExtension == null) {
            return;
        }
        this.key = key;
        this.filetype = type;
        this.pathExtension = pathExtension;

        // Use the local copy if it has already been downloaded
        String lPath = LVIMFileUtils.localPathWithFileContent(this);
        File lFile = new File(lPath);
        // localPath and fileLength stay unset when nothing exists at the derived path, and that is
        // what makes downloadFile fetch the file instead of reporting success at once.
        if (lFile.exists() && !lFile.isDirectory()) {
            this.localPath = lPath;
            this.fileLength = LVIMFileUtils.getFileSize(lPath);
        }
    }

    /**
     * Init with Local File
     *
     * @param localPath: Local File Path  ( like : /sdcard/file/xxxx.jpg )
     * @param type : Local File Type
     */
    public LVIMFileContent(String localPath, int type) {
        // A null, missing or directory path, or an oversized file, returns with every field at its
        // default.
        if (localPath == null) {
            return;
        }

        // Files larger than 200 MB are rejected
        File lFile = new File(localPath);
        long lFileLength;
        if (lFile.exists() && !lFile.isDirectory()) {
            lFileLength = LVIMFileUtils.getFileSize(localPath);
            // 209715200 is 200 × 1024 × 1024 bytes; a larger file leaves localPath, filetype and
            // extension unset.
            if (lFileLength > 209715200L) {
                return;
            }
            this.localPath = localPath;
            this.filetype = type;
        } else {
            return;
        }

        // Extension is the part after the last dot of the file name
        String fileName = lFile.getName();
        int dotIndex = fileName.lastIndexOf('.');
        // A name with no dot keeps localPath and filetype but leaves pathExtension null and
        // fileLength 0, so uploadFileWithContents rejects this content with -1.
        if (dotIndex == -1) {
            return;
        }
        String extension = null;
        try {
            // For "photo.jpg" dotIndex is 5 and the extension is "jpg"; a trailing dot, as in
            // "photo.", gives an empty string, not null.
            extension = fileName.substring(dotIndex + 1);
        } catch (Exception e) {
        }
        this.pathExtension = extension;
        this.fileLength = lFileLength;
    }

    /**
     * Get Key
     */
    public String getKey() {
        return key;
    }

    /**
     * Set Key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Get Local Path
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * Set Local Path
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Get FileLength
     */
    public long getFileLength() {
        return fileLength;
    }

    /**
     * Set FileLength
     */
    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    /**
     * Get Path Extension
     */
    public String getPathExtension() {
        return pathExtension;
    }

    /**
     * Set Path Extension
     */
    public void setPathExtension(String pathExtension) {
        this.pathExtension = pathExtension;
    }

    /**
     * Get FileType
     */
    public int getFiletype() {
        return filetype;
    }

    /**
     * Set FileType
     */
    public void setFiletype(int filetype) {
        this.filetype = filetype;
    }

    /**
     * Get Json Object
     *
     * @return JSONObject
     */
    public JSONObject jsonObject() {
        // Only key, length, extension and type are written, never localPath, and a null key is
        // written as an empty string. Any exception from put is swallowed, and the fields added so
        // far are returned.
        JSONObject content = new JSONObject();
        try {
            if (this.getKey() != null) {
                content.put("key", this.getKey());
            } else {
                content.put("key", "");
            }
            content.put("fileLength", this.fileLength);
            content.put("pathExtension", this.getPathExtension());
            content.put("filetype", this.getFiletype());
        } catch (Throwable ex) {
        }
        return content;
    }

    // ---------------- Download File ---------------- //

    /**
     * Download File
     * @param downloadLintener
     */
    public void downloadFile(final IMBridger.IMDownloadLintener downloadLintener) {
        // Without a key there is nothing to resolve, so the listener hears -1 at once.
        if (getKey() == null) {
            if (downloadLintener != null) {
                downloadLintener.onComplete(-1);
            }
            return;
        }

        a_2 lLocalLogic = LVIMSDK.sharedInstance().mLogic;
        // With no logic object the call returns and the listener is never called.
        if (null == lLocalLogic) {
            return;
        }

        // 文件已经下载
        if (downloadLintener != null && localPath != null) {
            File file = new File(localPath);
            if (file.exists()) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        downloadLintener.onComplete(0);
                    }
                };
                // Posting to the main looper delivers the success asynchronously on the UI thread,
                // like the network path, which sets isRunOnUIThread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(task);
                return;
            }
        }

        // 获取下载连接
        String[] keys = {this.getKey()};
        IMBridger.IMGroupListener remoteBridgerListener = new DownloadUrlsListener(this, downloadLintener);
        IMConfig lConfig = lLocalLogic.a;
        // When the config is missing or invalid, or the user is not logged in, nothing is sent and
        // the listener is never called.
        if (lConfig != null && !lConfig.invalid() && lConfig.isAppUserLoginSuccessed()) {
            lLocalLogic.a();
            IMBridger.IMGroupContext groupContext = new IMBridger.IMGroupContext<>();
            groupContext.tid = "";
            // The content itself rides along as the context, and the reply goes to
            // DownloadUrlsListener with this content and the caller's listener.
            groupContext.context = this;
            groupContext.isRunOnUIThread = true;
            groupContext.listener = remoteBridgerListener;
            IMCore.getFileDownloadUrls(keys, groupContext);
        }
    }

    // ---------------- Upload File ---------------- //

    /**
     * Get Upload Type: index into IMUploaderHelper.IM_UPLOAD_FILE_TYPES,
     * 0 when the file type is not one of 1-8
     *
     * @param content
     */
    public static int fTypesFromContent(LVIMFileContent content) {
        int lUploadType = 0;
        // A type t and the type t + 4 share index t, so filetype 7 gives index 3. Any value
        // outside 1-8 falls through to 0.
        if (content.filetype == 1 || content.filetype == 5) {
            lUploadType = 1;
        }
        if (content.filetype == 2 || content.filetype == 6) {
            lUploadType = 2;
        }
        if (content.filetype == 3 || content.filetype == 7) {
            lUploadType = 3;
        }
        if (content.filetype == 4 || content.filetype == 8) {
            lUploadType = 4;
        }
        return lUploadType;
    }

    /**
     * Requests one upload URL per content for the given service index. Every content is checked
     * first, and the first one with no extension or no file-type entry aborts the whole batch with
     * -1 before anything is sent.
     */
    public static void uploadFileWithContents(List<LVIMFileContent> contentList, IMBridger.IMUploadLintener uploadLintener, int serviceType) {
        // An empty list is reported as a failure, not as an upload that has finished.
        if (contentList.size() == 0) {
            if (uploadLintener != null) {
                uploadLintener.onComplete(-1);
            }
            return;
        }

        long totalLength = 0;
        int filesindex = 0;
        // Parallel arrays in list order, so entry i of each describes contentList.get(i); the
        // request relies on that order.
        String filetypes[] = new String[contentList.size()];
        String pathExtension[] = new String[contentList.size()];
        for (Iterator<LVIMFileContent> iterator = contentList.iterator(); iterator.hasNext(); ) {
            LVIMFileContent fileContent = iterator.next();
            int uploadType = fTypesFromContent(fileContent);

            if (fileContent.pathExtension == null) {
                if (uploadLintener != null) {
                    uploadLintener.onComplete(-1);
                }
                return;
            }

            // 计算文件类型
            String lFileType = IMUploaderHelper.IM_UPLOAD_FILE_TYPES[uploadType];
            // An unmapped type reads table index 0, so that table entry decides whether such files
            // are rejected here.
            if (lFileType == null || lFileType.isEmpty()) {
                if (uploadLintener != null) {
                    uploadLintener.onComplete(-1);
                }
                return;
            }

            // 构建参数列表
            filetypes[filesindex] = lFileType;
            pathExtension[filesindex] = fileContent.pathExtension;
            totalLength = totalLength + fileContent.getFileLength();
            filesindex++;
        }

        // 获取Logic
        a_2 lLocalLogic = LVIMSDK.sharedInstance().mLogic;
        LVIMSDK lLogicContext = LVIMSDK.sharedInstance();
        IMBridger.IMGroupListener groupListener = new UploadUrlsListener(contentList, uploadLintener, totalLength, serviceType);
        // Unlike downloadFile, a missing logic object throws here, and only after every content
        // has passed its checks.
        if (null == lLocalLogic) {
            throw new NullPointerException();
        }

        // 获取URls列表
        if (serviceType >= 0 && serviceType < IMUploaderHelper.IM_UPLOAD_SERVICE_TYPES.length) {
            String lServiceName = IMUploaderHelper.IM_UPLOAD_SERVICE_TYPES[serviceType];
            IMConfig lConfig = lLocalLogic.a;
            // Same login gate as downloadFile: if it fails, nothing is requested and the listener
            // stays silent.
            if (lConfig != null && !lConfig.invalid() && lConfig.isAppUserLoginSuccessed()) {
                lLocalLogic.a();
                IMBridger.IMGroupContext groupContext = new IMBridger.IMGroupContext<>();
                groupContext.tid = "";
                groupContext.context = lLogicContext;
                groupContext.isRunOnUIThread = true;
                groupContext.listener = groupListener;
                IMCore.getFileUploadUrls(lServiceName, filetypes, pathExtension, groupContext);
            }
        }
    }

    // File types 5-8 use service 3, file types 1-4 use service 2
    public void uploadFileWithProgress(final IMBridger.IMUploadLintener uploadLintener) {
        final int serviceType;
        if (this.filetype >= 5 &&
            this.filetype <= 8) {
            serviceType = 3;
        } else if (this.filetype >= 1 &&
            this.filetype <= 4) {
            serviceType = 2;
        } else {
            // Any other file type returns without calling the listener.
            return;
        }

        // A single file goes through the batch path as a one-element list.
        List<LVIMFileContent> contentList = new ArrayList<>();
        contentList.add(this);
        LVIMFileContent.uploadFileWithContents(contentList, uploadLintener, serviceType);
    }

    /**
     * Config File ThreadPoolExecutor : 1 --- 3
     */
    public static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 3, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(100));
}
