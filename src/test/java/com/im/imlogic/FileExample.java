/*
 * Runs a manual round trip, uploading and then downloading, against a server named by a system
 * property. It prints progress, result codes, keys, JSON forms, cache paths and MD5 sums instead
 * of asserting anything.
 */
package com.im.imlogic;

import com.im.imhttp.IMHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example, with the stand-in running (run only when named):
 * mvn -q test -Dtest=FileExample -Dserver=http://127.0.0.1:PORT -Dfiles=PATH:TYPE,PATH:TYPE
 */
@RunWith(RobolectricTestRunner.class)
public class FileExample {

    @Test
    public void run() throws Exception {
        LVIMSDK.sharedInstance().init(RuntimeEnvironment.getApplication(), "example", "examplekey", System.getProperty("server"));
        IMServerTest.signIn("example-user");

        List<LVIMFileContent> contents = new ArrayList<>();
        // -Dfiles lists PATH:TYPE pairs. Splitting at the last colon keeps any colons inside the
        // path, so /tmp/a:b.jpg:1 gives the path /tmp/a:b.jpg and the type 1.
        for (String file : System.getProperty("files").split(",")) {
            int colon = file.lastIndexOf(':');
            contents.add(new LVIMFileContent(file.substring(0, colon), Integer.parseInt(file.substring(colon + 1))));
        }
        IMServerTest.Heard heard = new IMServerTest.Heard() {
            @Override
            public void onProgress(long sentLength, long totalLength) {
                System.out.println("sent " + sentLength + " of " + totalLength);
            }
        };
        // Picks service 3 when the first file's type is above 4 and service 2 otherwise, matching
        // the service note in IMUploaderHelper. The whole batch uses the choice made for the first
        // file.
        LVIMFileContent.uploadFileWithContents(contents, heard, contents.get(0).filetype > 4 ? 3 : 2);
        // await runs the main looper, which is where the upload result is delivered.
        IMServerTest.await(() -> !heard.codes.isEmpty());
        System.out.println("upload: " + heard.codes.get(0));

        for (LVIMFileContent sent : contents) {
            System.out.println(sent.key + " " + sent.jsonObject());
            LVIMFileContent received = new LVIMFileContent(sent.key, sent.filetype, sent.pathExtension);
            // Printing each received file's MD5 lets it be compared by hand with the source file
            // to confirm the round trip.
            System.out.println("download: " + IMServerTest.download(received) + " " + received.localPath + " " + received.fileLength
                    + " " + IMHttpHelper.getFileMD5(received.localPath));
        }
    }
}
