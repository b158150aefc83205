/*
 * Runs DownloadManager against a loopback HTTP server with one path that serves a small body and
 * one that answers 404. The listener records which callback fired in a shared array that the test
 * polls. A download given a local path is expected to land in that file and be reported with null
 * data, and the 404 to end in onDownloadFailed.
 */
package com.lanmetra.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Test
    public void mediaDownloadIsWrittenToItsPathAndMissingFileFails() throws Exception {
        // Port 0 lets the system choose a free port, read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/media/talk.mp3", exchange -> {
            byte[] bytes = "mp3 bytes".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.createContext("/media/gone.mp3", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // Slot 0 names the callback that fired; slot 1 holds the local path when the data came
            // as a file, or "bytes" when it came in memory.
            final String[] outcome = new String[2];
            DownloadManager.DownloadListener listener = new DownloadManager.DownloadListener() {
                public boolean shouldBeginDownload(String url, String localPath, Object userData) { return true; }
                public void onDownloadComplete(byte[] data, String url, String localPath, Object userData) {
                    outcome[0] = "complete";
                    outcome[1] = data == null ? localPath : "bytes";
                }
                public void onDownloadFailed(String url, String localPath, Object userData) { outcome[0] = "failed"; }
                public void onDownloadCancelled(String url, String localPath, Object userData) { outcome[0] = "cancelled"; }
                public void onProgressChanged(String url, Object userData, long done, long total, long remaining) { }
            };

            String url = base + "/media/talk.mp3";
            String path = DownloadManager.getDownloadFolderPath("AudioTrack", url);
            assertTrue(path.endsWith(".mp3"));
            DownloadManager.download(url, "item", listener, path);
            await(outcome);
            assertEquals("complete", outcome[0]);
            assertEquals(path, outcome[1]);
            assertEquals("mp3 bytes", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
            assertFalse(DownloadManager.isDownloading(url));

            outcome[0] = null;
            DownloadManager.download(base + "/media/gone.mp3", "item", listener);
            await(outcome);
            assertEquals("failed", outcome[0]);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Polls for up to ten seconds until slot 0 is set, idling the main looper each round so
     * callbacks posted to it can run; on timeout it returns quietly and the caller's assertion
     * fails.
     */
    private static void await(String[] outcome) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
