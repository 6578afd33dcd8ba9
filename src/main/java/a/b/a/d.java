package a.b.a;

import com.im.imcore.IMBridger;
import com.im.imhttp.IMHttpHelper;
import com.im.imlogic.UploadUrlsListener;
import com.im.imlogic.uploader.IMUploaderContext;

/**
 * Uploads one file on LVIMFileContent.threadPoolExecutor, telling c of the bytes sent and the result
 */
public final class d implements Runnable, IMBridger.IMUploadLintener {

    public final UploadUrlsListener a;

    public final IMUploaderContext b;

    public final c c;

    private long e;

    public d(UploadUrlsListener listener, IMUploaderContext context, c callback) {
        this.a = listener;
        this.b = context;
        this.c = callback;
    }

    @Override
    public void run() {
        IMHttpHelper.upload(b.mUploadModel.data.ful, b.mLocalFileName, b.mLocalFileMD5, this);
    }

    @Override
    public void onProgress(long sentLength, long totalLength) {
        c.a(sentLength - e);
        e = sentLength;
    }

    @Override
    public void onComplete(int code) {
        c.a(b, code);
    }
}
