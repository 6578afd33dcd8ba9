/*
 * Uploads one file by PUT on whatever thread runs it, and forwards its progress and its result
 * code, together with its context, to the batch callback c that all files of the batch share.
 */
package a.b.a;

import com.im.imcore.IMBridger;
import com.im.imhttp.IMHttpHelper;
import com.im.imlogic.UploadUrlsListener;
import com.im.imlogic.uploader.IMUploaderContext;

/**
 * Uploads one file on LVIMFileContent.threadPoolExecutor, telling c of the bytes sent and the result
 */
public final class d implements Runnable, IMBridger.IMUploadLintener {

    public final UploadUrlsListener listener;

    public final IMUploaderContext context;

    public final c callback;

    private long sent;

    public d(UploadUrlsListener listener, IMUploaderContext context, c callback) {
        this.listener = listener;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        IMHttpHelper.upload(context.mUploadModel.data.ful, context.mLocalFileName, context.mLocalFileMD5, this);
    }

    @Override
    public void onProgress(long sentLength, long totalLength) {
        // Each report is a running total for this one file, so only the difference is passed on
        // (8192 and then 16384 passes 8192 twice), which lets c sum the bytes across files.
        callback.onSent(sentLength - sent);
        sent = sentLength;
    }

    @Override
    public void onComplete(int code) {
        callback.onComplete(context, code);
    }
}
