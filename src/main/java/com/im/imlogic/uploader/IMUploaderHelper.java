package com.im.imlogic.uploader;

/**
 * SDK - Upload Names
 */
public class IMUploaderHelper {

    /**
     * Upload services: 2 serves file types 1-4, 3 serves file types 5-8
     */
    public static final String[] IM_UPLOAD_SERVICE_TYPES = {"default", "avatar", "message", "secret"};

    /**
     * Upload file types, by LVIMFileContent.fTypesFromContent; 0 is no type
     */
    public static final String[] IM_UPLOAD_FILE_TYPES = {"", "image", "audio", "video", "file"};
}
