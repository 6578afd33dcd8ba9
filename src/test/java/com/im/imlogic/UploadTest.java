/*
 * Checks uploads against the local server. A single file and a batch land on the server with keys
 * and complete progress. A deleted file fails the batch while another file still uploads. Empty or
 * untyped batches, and uploads before sign-in, send nothing. c completes a failing batch only
 * once, with -1.
 */
package com.im.imlogic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import a.b.a.c;
import a.b.a.d;

import com.im.imlogic.uploader.IMUploadTokenModel;
import com.im.imlogic.uploader.IMUploaderContext;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends IMServerTest {

    @Test
    public void uploadsOneFile() throws Exception {
        signIn("alice");
        LVIMFileContent content = file("photo.jpg", 20000, 1);
        assertEquals(Collections.singletonList(0), upload(content).codes);
        assertNotNull(content.key);
        // Uploaded files are served back under /files/<key>.<extension>, so their bytes can be
        // read and compared with the source.
        try (InputStream in = new URL(address + "/files/" + content.key + ".jpg").openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get(content.localPath)), in.readAllBytes());
        }
    }

    @Test
    public void uploadsABatch() throws Exception {
        signIn("alice");
        List<LVIMFileContent> batch = Arrays.asList(file("a.txt", 30000, 4), file("b.aac", 5000, 2));
        Heard heard = new Heard();
        LVIMFileContent.uploadFileWithContents(batch, heard, 2);
        await(() -> !heard.codes.isEmpty());
        assertEquals(Collections.singletonList(0), heard.codes);
        assertNotNull(batch.get(0).key);
        assertNotNull(batch.get(1).key);
        assertNotEquals(batch.get(0).key, batch.get(1).key);
        // c sums progress across the whole batch, so 30000 + 5000 gives 35000 bytes sent out of a
        // 35000 total.
        assertEquals(35000, heard.sent);
        assertEquals(35000, heard.total);
    }

    @Test
    public void failsAnUnreadableFileAndUploadsTheRest() throws Exception {
        signIn("alice");
        LVIMFileContent gone = file("g.jpg", 10, 1);
        LVIMFileContent spaced = file("h i.jpg", 10, 1);
        // Deleting the file after wrapping it means its upload fails, while spaced still uploads.
        Files.delete(Paths.get(gone.localPath));
        Heard heard = new Heard();
        LVIMFileContent.uploadFileWithContents(Arrays.asList(gone, spaced), heard, 2);
        // Waits for spaced's key as well as the result, because c reports -1 at the first failure,
        // which can come before spaced finishes.
        await(() -> spaced.key != null && !heard.codes.isEmpty());
        // A single -1 shows that c completed once, even though one file succeeded.
        assertEquals(Collections.singletonList(-1), heard.codes);
    }

    @Test
    public void failsWithoutSendingWhatCannotBeUploaded() throws Exception {
        signIn("alice");
        // Type 9 lies outside the range 1-8 that the service note in IMUploaderHelper covers.
        LVIMFileContent untyped = file("c.jpg", 10, 9);
        Heard empty = new Heard();
        Heard typeless = new Heard();
        List<String> sent = requestsDuring(() -> {
            LVIMFileContent.uploadFileWithContents(new ArrayList<LVIMFileContent>(), empty, 2);
            // Both batches are refused before any request is sent, and each completes with -1.
            LVIMFileContent.uploadFileWithContents(Collections.singletonList(untyped), typeless, 2);
        });
        assertEquals(Collections.singletonList(-1), empty.codes);
        assertEquals(Collections.singletonList(-1), typeless.codes);
        assertTrue(sent.isEmpty());
    }

    @Test
    public void sendsNothingBeforeSignIn() throws Exception {
        LVIMFileContent content = file("d.jpg", 10, 1);
        Heard heard = new Heard();
        // Before sign-in, nothing is sent and the listener is not called during the 300 ms window.
        assertTrue(requestsDuring(() -> content.uploadFileWithProgress(heard)).isEmpty());
        assertTrue(heard.codes.isEmpty());
    }

    @Test
    public void completesOnceWithMinusOneWhenFilesFail() throws Exception {
        List<LVIMFileContent> batch = Arrays.asList(file("e.jpg", 10, 1), file("f.jpg", 10, 1));
        Heard heard = new Heard();
        // Wires c and d by hand, skipping sign-in and the URL lookup, and points every file at the
        // same URL, which the test expects to fail.
        UploadUrlsListener listener = new UploadUrlsListener(batch, heard, 20, 2);
        c callback = new c(listener);
        for (LVIMFileContent content : batch) {
            IMUploaderContext context = new IMUploaderContext();
            context.fileContent = content;
            context.mLocalFileName = content.localPath;
            context.mLocalFileMD5 = "0";
            context.mUploadModel = new IMUploadTokenModel();
            context.mUploadModel.data = new IMUploadTokenModel.IMUploadTokenDataModel();
            context.mUploadModel.data.ful = address + "/files/unknown.jpg";
            // run is called directly, so both uploads complete one after the other on the test
            // thread.
            new d(listener, context, callback).run();
        }
        await(() -> !heard.codes.isEmpty());
        // c's completed flag drops the second failure, so exactly one -1 is heard.
        assertEquals(Collections.singletonList(-1), heard.codes);
    }
}
