/*
 * Checks downloads against the local test server. An uploaded file comes back byte for byte into
 * the cache, a second request for the same key is served from that cache, and an unknown key or a
 * null key fails.
 */
package com.im.imlogic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends IMServerTest {

    @Test
    public void downloadsByKeyIntoTheCache() throws Exception {
        signIn("bob");
        LVIMFileContent sent = file("g.mp4", 40000, 3);
        upload(sent);

        // A new content built from the key alone has no local file yet, so downloadFile has to
        // fetch it.
        LVIMFileContent received = new LVIMFileContent(sent.key, 3, "mp4");
        assertEquals(null, received.localPath);
        assertEquals(0, download(received));
        assertEquals(LVIMFileUtils.localPathWithFileContent(received), received.localPath);
        assertEquals(40000, received.fileLength);
        assertArrayEquals(Files.readAllBytes(Paths.get(sent.localPath)), Files.readAllBytes(Paths.get(received.localPath)));

        // Once the cache file exists, a new content for the same key already points at it, and
        // downloadFile completes with 0 without any request reaching the server.
        LVIMFileContent cached = new LVIMFileContent(sent.key, 3, "mp4");
        assertEquals(received.localPath, cached.localPath);
        // 1 is never sent by a callback, so a 0 here proves that the callback ran.
        int[] code = {1};
        assertTrue(requestsDuring(() -> cached.downloadFile(c -> code[0] = c)).isEmpty());
        assertEquals(0, code[0]);
    }

    @Test
    public void failsForAnUnknownKeyOrNone() throws Exception {
        signIn("bob");
        assertEquals(-1, download(new LVIMFileContent("unknown", 1, "jpg")));
        assertEquals(-1, download(new LVIMFileContent(null, 1, "jpg")));
    }
}
