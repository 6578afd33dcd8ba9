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

    public final DownloadUrlsListener a;

    public b(DownloadUrlsListener listener) {
        this.a = listener;
    }

    @Override
    public void onComplete(final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    String lPath = LVIMFileUtils.localPathWithFileContent(a.content);
                    a.content.setLocalPath(lPath);
                    a.content.setFileLength(LVIMFileUtils.getFileSize(lPath));
                }
                if (a.lintener != null) {
                    a.lintener.onComplete(code);
                }
            }
        });
    }
}
