package com.im.imcore;

import android.os.Handler;
import android.os.Looper;

/**
 * SDK - Bridger : listeners, and the hand-over of a server reply to its listener
 */
public class IMBridger {

    public interface IMGroupListener {
        void onGroupOprationCallback(int task, int tid, Object response);
    }

    public interface IMLoginLintener {
        void onComplete(int code);
    }

    public interface IMDownloadLintener {
        void onComplete(int code);
    }

    public interface IMUploadLintener {
        /**
         * @param sentLength  : bytes sent so far
         * @param totalLength : bytes to send
         */
        void onProgress(long sentLength, long totalLength);

        void onComplete(int code);
    }

    public static class IMGroupContext<T> {
        public String tid;
        public T context;
        public boolean isRunOnUIThread;
        public IMGroupListener listener;
    }

    /**
     * Hand a reply to the context's listener, on the main looper when isRunOnUIThread
     */
    public static void callback(final int task, final IMGroupContext groupContext, final Object response) {
        final IMGroupListener listener = groupContext.listener;
        if (listener == null) {
            return;
        }
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                listener.onGroupOprationCallback(task, 0, response);
            }
        };
        if (groupContext.isRunOnUIThread) {
            new Handler(Looper.getMainLooper()).post(deliver);
        } else {
            deliver.run();
        }
    }
}
