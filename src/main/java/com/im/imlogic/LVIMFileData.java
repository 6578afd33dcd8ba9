/*
 * Holds the values a file-URL reply carries for one file: the upload URL, the download URL, its
 * expiry text and the file key. UploadUrlsListener pairs entries with files by the extension
 * ending fileupurl and takes filekey from them, while DownloadUrlsListener reads filedownloadurl.
 */
package com.im.imlogic;

public class LVIMFileData {

    /**
     * file upload path
     */
    public String fileupurl;

    /**
     * file download path
     */
    public String filedownloadurl;

    /**
     * file download invalid time
     */
    public String fdlexpire;

    /**
     * file key
     */
    public String filekey;


    // Getter && Setter

    public String getFileupurl() {
        return fileupurl;
    }

    public void setFileupurl(String fileupurl) {
        this.fileupurl = fileupurl;
    }

    public String getFiledownloadurl() {
        return filedownloadurl;
    }

    public void setFiledownloadurl(String filedownloadurl) {
        this.filedownloadurl = filedownloadurl;
    }

    public String getFdlexpire() {
        return fdlexpire;
    }

    public void setFdlexpire(String fdlexpire) {
        this.fdlexpire = fdlexpire;
    }

    public String getFilekey() {
        return filekey;
    }

    public void setFilekey(String filekey) {
        this.filekey = filekey;
    }

}
