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

    public final UploadUrlsListener listener;

    private long sent;

    private int uploaded;

    private boolean completed;

    public c(UploadUrlsListener listener) {
        this.listener = listener;
    }

    /**
     * Bytes sent since the last call
     */
    public synchronized void onSent(long sentLength) {
        sent += sentLength;
        final long lSent = sent;
        post(new Runnable() {
            @Override
            public void run() {
                listener.lintener.onProgress(lSent, listener.totalLength);
            }
        });
    }

    /**
     * One file's result
     */
    public synchronized void onComplete(IMUploaderContext context, final int code) {
        if (code == 0) {
            context.fileContent.setKey(context.fileKey);
            if (++uploaded < listener.contents.size()) {
                return;
            }
        }
        if (completed) {
            return;
        }
        completed = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.lintener.onComplete(code);
            }
        });
    }

    private void post(Runnable task) {
        if (listener.lintener != null) {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
