/*
 * Carries what one file's upload needs: the caller's identity, the file's naming, the local file
 * and its MD5, the batch callback c, and the token model that holds the upload URL.
 */
package com.im.imlogic.uploader;

import a.b.a.c;

import android.text.TextUtils;

import com.im.imlogic.LVIMFileContent;

/**
 * SDK - Upload Context : one file's upload
 */
public class IMUploaderContext {

    public String mUserID;
    public String mAppID;
    public String mAppKey;
    public String mServiceName;
    public String mFileType;
    public String mFileSuffix;
    public LVIMFileContent fileContent;
    public String fileKey;
    public long mFileSize;
    public c mListener;
    public long mBeginQueryTokenTimestamp;
    public String mLocalFileName;
    public String mLocalFileMD5;
    public IMUploadTokenModel mUploadModel;

    /**
     * Checks what is set before mUploadModel
     */
    public boolean invalid() {
        // Any empty string, or a null content or callback, makes the context invalid. mFileSize,
        // mBeginQueryTokenTimestamp and mUploadModel are not checked, so a context without an
        // upload URL yet can still pass.
        return TextUtils.isEmpty(mUserID) || TextUtils.isEmpty(mAppID) || TextUtils.isEmpty(mAppKey)
                || TextUtils.isEmpty(mServiceName) || TextUtils.isEmpty(mFileType) || TextUtils.isEmpty(mFileSuffix)
                || fileContent == null || TextUtils.isEmpty(fileKey) || mListener == null
                || TextUtils.isEmpty(mLocalFileName) || TextUtils.isEmpty(mLocalFileMD5);
    }
}
