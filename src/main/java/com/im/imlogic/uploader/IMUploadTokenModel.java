package com.im.imlogic.uploader;

/**
 * SDK - Upload Token
 */
public class IMUploadTokenModel {

    public IMUploadTokenDataModel data;

    public static class IMUploadTokenDataModel {

        /**
         * file upload url
         */
        public String ful;
    }
}
