/*
 * Checks how LVIMFileContent wraps a local path: its JSON form for a normal file, and what is left
 * unset for a missing file, an oversized file and a name with no extension.
 */
package com.im.imlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileContentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * setLength sizes the file without writing its bytes, so even a file over 200 MiB is made
     * quickly.
     */
    File file(String name, long length) throws Exception {
        File file = folder.newFile(name);
        try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
            sparse.setLength(length);
        }
        return file;
    }

    @Test
    public void wrapsALocalFile() throws Exception {
        File file = file("note.txt", 5);
        LVIMFileContent content = new LVIMFileContent(file.getPath(), 4);
        assertEquals(file.getPath(), content.localPath);
        JSONObject json = content.jsonObject();
        // Before any upload the key is an empty string, the length comes from the file and the
        // extension comes from the name.
        assertEquals("{\"key\":\"\",\"fileLength\":5,\"pathExtension\":\"txt\",\"filetype\":4}", json.toString());
    }

    @Test
    public void leavesMissingHugeAndDotlessFilesPartlyWrapped() throws Exception {
        assertNull(new LVIMFileContent(folder.getRoot() + "/missing.txt", 4).localPath);
        // 209715201 is 200 × 1024 × 1024 + 1, one byte over 200 MiB, and for that size the test
        // expects localPath to stay null.
        assertNull(new LVIMFileContent(file("huge.mp4", 209715201L).getPath(), 3).localPath);
        LVIMFileContent dotless = new LVIMFileContent(file("README", 5).getPath(), 4);
        assertEquals(4, dotless.filetype);
        assertNull(dotless.pathExtension);
    }
}
