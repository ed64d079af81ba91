/*
 * Starts a local HTTP server that answers every path with the five bytes of hello and counts
 * requests, then downloads two items with FileDownloadManager into new subfolders of a temporary
 * folder. The listener records each callback in order and releases a latch at either finish
 * callback, so the test thread waits for the background download to end. The item whose checksum
 * matches lands in place. The other is tried three times, reported as an error, and leaves neither
 * its file nor its temporary file behind.
 */
package com.zenmeren.commons.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileDownloadManagerTest {

    private static final String MD5_OF_HELLO = "5d41402abc4b2a76b9719d911017c592";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rightChecksumLandsInPlaceAndWrongOneIsRetriedThenReportedAsError() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back below for the base URL; backlog 0
        // takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                byte[] body = "hello".getBytes("UTF-8");
                // Declares a fixed length of five, matching the sizes set on both items.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            final File good = new File(folder.getRoot(), "a/good.txt");
            final File bad = new File(folder.getRoot(), "b/bad.txt");
            final ArrayList<String> events = new ArrayList<String>();
            // Released by whichever finish callback the manager calls, so the wait ends on success
            // or on errors.
            final CountDownLatch end = new CountDownLatch(1);

            FileDownloadManager manager = new FileDownloadManager(new AbstractFileDownloadManagerListener() {
                @Override
                public void downloadItemSuccess(FileDownloadItem item) {
                    events.add("success " + item.getLocalFile().getName());
                }

                @Override
                public void downloadItemError(FileDownloadItem item) {
                    events.add("error " + item.getLocalFile().getName());
                }

                @Override
                public void downloadFinished() {
                    events.add("finished");
                    end.countDown();
                }

                @Override
                public void downloadFinishedWithNumErrors(int numErrors) {
                    events.add("finished with errors " + numErrors);
                    end.countDown();
                }
            });
            // Two retries plus the first try give three requests for an item that keeps failing;
            // 10 ms between them keeps the test quick.
            manager.setNumRetries(2);
            manager.setWaitTimeRetriesMilis(10);
            // Its target is in folder a, which does not exist yet, so the manager must create
            // parent folders for the file to land.
            FileDownloadItem goodItem = new FileDownloadItem(base + "/good.txt", good);
            goodItem.setChecksum(MD5_OF_HELLO);
            // With sizes set, no request is made to learn them.
            goodItem.setSize(5L);
            manager.addDownloadItem(goodItem);
            FileDownloadItem badItem = new FileDownloadItem(base + "/bad.txt", bad);
            // The test expects this checksum to fail verification for the served body on every
            // try.
            badItem.setChecksum("00000000000000000000000000000000");
            badItem.setSize(5L);
            manager.addDownloadItem(badItem);
            manager.startDownload();

            // Fails if neither finish callback fires within 20 s.
            assertTrue(end.await(20, TimeUnit.SECONDS));
            // Items are reported in the order added, and with one error the run ends with the
            // error-count callback, not the plain finish.
            assertEquals("[success good.txt, error bad.txt, finished with errors 1]", events.toString());
            assertEquals("hello", new String(Files.readAllBytes(good.toPath()), "UTF-8"));
            assertFalse(bad.exists());
            assertFalse(badItem.getTmpFile().exists());
            // One request for the good file, then the first try and two retries for the bad one.
            assertEquals(4, requests.get());
        } finally {
            // Stops with no delay, also when an assertion has failed.
            server.stop(0);
        }
    }

}
