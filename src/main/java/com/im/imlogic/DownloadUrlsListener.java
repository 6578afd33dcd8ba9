/*
 * Handles the reply to a download-URL request made for one file content. The reply is read as a
 * list of file data, and only the first entry's download URL is used; it is fetched to the local
 * path derived from the content. An empty reply reports -1 to the download listener instead.
 */
package com.im.imlogic;

import a.b.a.b;

import com.im.imcore.IMBridger;
import com.im.imhttp.IMHttpHelper;

import java.util.List;

public class DownloadUrlsListener implements IMBridger.IMGroupListener {

    public final LVIMFileContent content;
    public final IMBridger.IMDownloadLintener lintener;

    public DownloadUrlsListener(LVIMFileContent content, IMBridger.IMDownloadLintener lintener) {
        this.content = content;
        this.lintener = lintener;
    }

    @Override
    public void onGroupOprationCallback(int task, int tid, Object response) {
        List<LVIMFileData> filesArray = (List<LVIMFileData>) response;
        if (filesArray.size() > 0) {
            // Entries after the first are ignored, since the request asks for a single key.
            LVIMFileData data = filesArray.get(0);
            // 下载回调
            b fileListener = new b(this);
            // 下载连接
            String filedownloadurl = data.getFiledownloadurl();
            // 本地连接
            String localPath = LVIMFileUtils.localPathWithFileContent(content);
            // 开始下载
            IMHttpHelper.easyDownload(filedownloadurl, null, localPath, fileListener);
        } else {
            if (lintener != null) {
                lintener.onComplete(-1);
            }
        }
    }
}
