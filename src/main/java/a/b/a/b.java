package a.b.a;

import android.os.Handler;
import android.os.Looper;

import com.im.imcore.IMBridger;
import com.im.imlogic.DownloadUrlsListener;
import com.im.imlogic.LVIMFileUtils;

/**
 * Download callback: on success the content takes its local path and length.
 * The lintener hears the result on the main looper.
 */
public final class b implements IMBridger.IMDownloadLintener {

    public final DownloadUrlsListener listener;

    public b(DownloadUrlsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    String lPath = LVIMFileUtils.localPathWithFileContent(listener.content);
                    listener.content.setLocalPath(lPath);
                    listener.content.setFileLength(LVIMFileUtils.getFileSize(lPath));
                }
                if (listener.lintener != null) {
                    listener.lintener.onComplete(code);
                }
            }
        });
    }
}
