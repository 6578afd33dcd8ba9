/*
 * Blocking HttpURLConnection helpers. get reads a whole 200 body as UTF-8. upload streams a file
 * by PUT with its MD5 in a header. easyDownload writes a 200 body to a file on a thread of its
 * own. getFileMD5 hashes a file. All transfers go through open, which sets 30-second connect and
 * read timeouts, and through copy, which moves data in 8 KB chunks and can report progress.
 * Failures come back as null or as the code -1, not as exceptions.
 */
package com.im.imhttp;

import com.im.imcore.IMBridger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;

/**
 * SDK - HTTP
 */
public class IMHttpHelper {

    private static HttpURLConnection open(String url, String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        return connection;
    }

    /**
     * Copies until the end of the stream. After each chunk, progress hears the running total; with
     * full reads, a 20000-byte file reports 8192, 16384 and then 20000 against the given total.
     */
    private static void copy(InputStream in, OutputStream out, IMBridger.IMUploadLintener progress, long totalLength) throws Exception {
        byte[] buffer = new byte[8192];
        long sent = 0;
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
            sent += count;
            if (progress != null) {
                progress.onProgress(sent, totalLength);
            }
        }
    }

    /**
     * GET : the body of a 200 reply, else null
     */
    public static String get(String url) {
        try {
            HttpURLConnection connection = open(url, "GET");
            // Any status other than 200, other 2xx codes included, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(connection.getInputStream(), out, null, 0);
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * PUT a file with its MD5 on this thread; the listener hears the bytes sent, then 0 or -1
     */
    public static void upload(String url, String localPath, String md5, IMBridger.IMUploadLintener listener) {
        // code starts at -1, so any exception, including a local file that cannot be opened, still
        // ends with the listener hearing -1.
        int code = -1;
        File file = new File(localPath);
        try (InputStream in = new FileInputStream(file)) {
            HttpURLConnection connection = open(url, "PUT");
            connection.setDoOutput(true);
            // Fixed-length mode sends the size up front and streams the body without holding it in
            // memory. The bytes written must then match file.length().
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("File-MD5", md5);
            try (OutputStream out = connection.getOutputStream()) {
                // Closing out at the end of this inner block finishes the body before the response
                // code is read.
                copy(in, out, listener, file.length());
            }
            code = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? 0 : -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called once per upload, on the uploading thread itself, after the streams are closed.
        listener.onComplete(code);
    }

    /**
     * GET url into localPath off the main thread; the listener hears 0 or -1
     */
    public static void easyDownload(final String url, Map<String, String> headers, final String localPath, final IMBridger.IMDownloadLintener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                File file = new File(localPath);
                try {
                    HttpURLConnection connection = open(url, "GET");
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Creates the cache directory, such as <cache>/imfiles, before writing.
                        // Only a 200 reply ever creates the file.
                        file.getParentFile().mkdirs();
                        try (OutputStream out = new FileOutputStream(file)) {
                            copy(connection.getInputStream(), out, null, 0);
                        }
                        // Set only after the copy and the close both succeed, so a partial write
                        // still ends with -1.
                        code = 0;
                    }
                } catch (Exception e) {
                    // Removes any partly written file, so a failed download leaves nothing at
                    // localPath.
                    file.delete();
                }
                listener.onComplete(code);
            }
        }).start();
    }

    /**
     * MD5 of a file in lowercase hex, null when it can't be read
     */
    public static String getFileMD5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, count);
            }
            // BigInteger drops leading zero bytes, and %032x pads the result back to the full 32
            // hex digits.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return null;
        }
    }
}
