/*
 * Base class for tests that talk to a real local server process. Once per test class, it starts
 * the server, reads the server's address from its first output line and records every later line
 * as a request. Before each test, it inits the SDK against that address. The static helpers start
 * an SDK call and then spin the Robolectric main looper until a result arrives, since results are
 * posted to that looper and nothing else runs it in a test.
 */
package com.im.imlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.im.imcore.IMBridger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts stubs/IMServer.java for a test class, keeps the requests it logs, and inits the SDK against it.
 */
public abstract class IMServerTest {

    static Process server;
    static String address;
    /**
     * Synchronized because the reader thread appends to the list while tests clear and copy it.
     */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/IMServer.java", "0").start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // The first line ends with " on " followed by the address, and everything up to and
        // including " on " is dropped.
        address = out.readLine().replaceFirst(".* on ", "");
        // Each later line counts as one logged request. Reading on a background thread keeps the
        // process's output pipe drained.
        new Thread(() -> out.lines().forEach(requests::add)).start();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void initSDK() {
        LVIMSDK.sharedInstance().init(RuntimeEnvironment.getApplication(), "app", "appkey", address);
    }

    /**
     * Runs the main looper, as an app's main loop would, until done
     */
    public static void await(Callable<Boolean> done) throws Exception {
        // Fails the test after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runnables posted to the main looper only run when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * The requests that the server got during action and the looper's next 300 ms
     */
    static List<String> requestsDuring(Runnable action) throws Exception {
        // Cleared first, so the returned list holds only requests logged from this point on.
        requests.clear();
        action.run();
        long end = System.currentTimeMillis() + 300;
        // Keeps the looper running for 300 ms, so requests started from posted callbacks are also
        // caught.
        await(() -> System.currentTimeMillis() > end);
        return new ArrayList<>(requests);
    }

    static void signIn(String userID) throws Exception {
        // 1 is neither 0 nor -1, so it marks a listener that has not been called yet.
        int[] code = {1};
        LVIMSDK.sharedInstance().login(userID, c -> code[0] = c);
        await(() -> code[0] != 1);
        assertEquals(0, code[0]);
    }

    static int download(LVIMFileContent content) throws Exception {
        int[] code = {1};
        content.downloadFile(c -> code[0] = c);
        await(() -> code[0] != 1);
        return code[0];
    }

    LVIMFileContent file(String name, int size, int type) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding the Random with the size makes a file's contents repeat for the same size.
        new Random(size).nextBytes(bytes);
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes);
        return new LVIMFileContent(file.getPath(), type);
    }

    /** What an upload lintener heard */
    static class Heard implements IMBridger.IMUploadLintener {
        final List<Integer> codes = new ArrayList<>();
        long sent;
        long total;

        @Override
        public void onProgress(long sentLength, long totalLength) {
            sent = sentLength;
            total = totalLength;
        }

        @Override
        public void onComplete(int code) {
            codes.add(code);
        }
    }

    static Heard upload(LVIMFileContent content) throws Exception {
        Heard heard = new Heard();
        content.uploadFileWithProgress(heard);
        await(() -> !heard.codes.isEmpty());
        return heard;
    }
}
