package a.b.a;

import android.os.Handler;
import android.os.Looper;

import com.im.imlogic.UploadUrlsListener;
import com.im.imlogic.uploader.IMUploaderContext;

/**
 * Upload callback of one batch: sums the bytes sent, gives each uploaded file its key, and
 * completes once: 0 when every file is done, -1 at the first failure.
 * The lintener hears it on the main looper.
 */
public final class c {

    public final UploadUrlsListener a;

    private long b;

    private int c;

    private boolean d;

    public c(UploadUrlsListener listener) {
        this.a = listener;
    }

    /**
     * Bytes sent since the last call
     */
    public synchronized void a(long sentLength) {
        b += sentLength;
        final long lSent = b;
        a(new Runnable() {
            @Override
            public void run() {
                a.lintener.onProgress(lSent, a.totalLength);
            }
        });
    }

    /**
     * One file's result
     */
    public synchronized void a(IMUploaderContext context, final int code) {
        if (code == 0) {
            context.fileContent.setKey(context.fileKey);
            if (++c < a.contents.size()) {
                return;
            }
        }
        if (d) {
            return;
        }
        d = true;
        a(new Runnable() {
            @Override
            public void run() {
                a.lintener.onComplete(code);
            }
        });
    }

    private void a(Runnable task) {
        if (a.lintener != null) {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
